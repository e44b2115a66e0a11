// Stand-in for Minecraft 1.21.1's EntityRenderDispatcher: the renderer of each entity type and the hitbox
// debug switch (F3+B).
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

import org.jetbrains.annotations.Nullable;

public class EntityRenderDispatcher {

    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private boolean renderHitBoxes;

    /** Stand-in for EntityRenderers.register and the reload that builds each renderer. */
    public <T extends Entity> EntityRenderer<T> register(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
        EntityRenderer<T> renderer = provider.create(new EntityRendererProvider.Context(this));
        renderers.put(type, renderer);
        return renderer;
    }

    @Nullable
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        return (EntityRenderer<? super T>) renderers.get(entity.getType());
    }

    public boolean shouldRenderHitBoxes() {
        return renderHitBoxes;
    }

    public void setRenderHitBoxes(boolean renderHitBoxes) {
        this.renderHitBoxes = renderHitBoxes;
    }
}
