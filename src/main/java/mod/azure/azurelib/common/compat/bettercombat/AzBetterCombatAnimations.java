package mod.azure.azurelib.common.compat.bettercombat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.bettercombat.api.AttackHand;
import net.minecraft.world.item.Item;

import org.jetbrains.annotations.Nullable;

/**
 * Resolves a Better Combat {@link AttackHand} to the AzureLib animation name that should play for it,
 * keyed by the item of the attacking stack.
 */
public final class AzBetterCombatAnimations {

    /**
     * ConcurrentHashMap lets registration and resolution happen from different threads. Keys are
     * Item instances.
     */
    private static final Map<Item, Function<AttackHand, String>> HANDLERS = new ConcurrentHashMap<>();

    private AzBetterCombatAnimations() {
    }

    /**
     * Registers the animation selector for an item. Re-registering an
     * {@link Item} replaces the previous binding.
     *
     * @param item      the item the attack is performed with
     * @param animation returns the animation name to play,
     *                  or {@code null} to play nothing
     */
    public static void register(Item item, Function<AttackHand, String> animation) {
        HANDLERS.put(item, animation);
    }

    /**
     * Registers a fixed animation for every attack performed with the item.
     */
    public static void register(Item item, String animation) {
        // The same name is returned for every hand; a null name means nothing will play.
        register(item, attackHand -> animation);
    }

    /**
     * Resolves the animation name for an attack.
     *
     * @return the animation name, or {@code null}
     * when nothing is registered for the carried stack
     */
    @Nullable
    public static String resolve(AttackHand attackHand) {
        // A null hand or stack resolves to nothing instead of throwing.
        if (attackHand == null || attackHand.itemStack() == null)
            return null;
        Function<AttackHand, String> handler = HANDLERS.get(attackHand.itemStack().getItem());
        // The handler's result is returned unchanged and may be null or empty; callers have to
        // handle both.
        return handler == null ? null : handler.apply(attackHand);
    }
}
