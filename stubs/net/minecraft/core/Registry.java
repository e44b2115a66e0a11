// Stand-in for Minecraft 1.21.1's Registry: the id of each value, and the values bound to each tag.
package net.minecraft.core;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

import org.jetbrains.annotations.Nullable;

public final class Registry<T> {

    private final Map<T, ResourceLocation> byValue = new HashMap<>();
    private final Map<TagKey<T>, Set<T>> tags = new HashMap<>();

    public static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        registry.byValue.put(value, id);
        return value;
    }

    @Nullable
    public ResourceLocation getKey(T value) {
        // Null when unregistered; Minecraft's item registry gives its default id instead.
        return byValue.get(value);
    }

    /** Stand-in for tag loading: puts {@code value} in {@code tag}. */
    public void bindTag(TagKey<T> tag, T value) {
        tags.computeIfAbsent(tag, key -> new HashSet<>()).add(value);
    }

    /** Whether {@code value} is in {@code tag}. */
    public boolean isInTag(T value, TagKey<T> tag) {
        return tags.getOrDefault(tag, Set.of()).contains(value);
    }
}
