package mod.azure.azurelib.common.render.item;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.item.Item;

import org.jetbrains.annotations.Nullable;

/**
 * The item renderer of each item drawn with a baked model.
 */
public final class AzItemRendererRegistry {

    /**
     * Concurrent so registration and lookup need no outside locking. Keyed by Item, so every stack
     * of an item shares one renderer.
     */
    private static final Map<Item, AzItemRenderer> RENDERERS = new ConcurrentHashMap<>();

    private AzItemRendererRegistry() {
        // Also stops reflective construction of this holder of static state.
        throw new UnsupportedOperationException();
    }

    /**
     * Registers the renderer of an item, replacing any earlier one.
     */
    public static void register(Item item, AzItemRenderer renderer) {
        RENDERERS.put(item, renderer);
    }

    /**
     * The item's renderer, or null when it has none.
     */
    @Nullable
    public static AzItemRenderer getOrNull(Item item) {
        return RENDERERS.get(item);
    }
}
