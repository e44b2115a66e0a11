// Stand-in for Minecraft 1.21.1's RenderType: a named render type, one instance per name.
package net.minecraft.client.renderer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public final class RenderType {

    private static final Map<String, RenderType> TYPES = new ConcurrentHashMap<>();

    private final String name;

    private RenderType(String name) {
        this.name = name;
    }

    private static RenderType named(String name) {
        return TYPES.computeIfAbsent(name, RenderType::new);
    }

    public static RenderType lines() {
        return named("lines");
    }

    public static RenderType solid() {
        return named("solid");
    }

    public static RenderType cutout() {
        return named("cutout");
    }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return named("entity_cutout_no_cull[" + texture + "]");
    }

    @Override
    public String toString() {
        return name;
    }
}
