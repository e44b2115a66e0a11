package mod.azure.azurelib.common.compat.bettercombat;

import mod.azure.azurelib.common.animation.dispatch.command.AzCommand;
import mod.azure.azurelib.common.render.item.AzItemRendererRegistry;

import net.bettercombat.api.AttackHand;
import net.bettercombat.api.client.BetterCombatClientEvents;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Plays an AzureLib animation when a Better Combat attack starts.
 *
 * <p>Only attacks by the {@link LocalPlayer} are animated.</p>
 */
public final class AzBetterCombatCompat {

    /** The controller the attack animations are sent to. */
    private static final String CONTROLLER = "better_combat";

    /**
     * This is a plain static flag with no synchronization, so init() is idempotent only when it is
     * called from a single thread.
     */
    private static boolean initialized;

    private AzBetterCombatCompat() {
    }

    /**
     * Registers the attack-start listener. Idempotent.
     */
    public static void init() {
        if (initialized)
            return;
        initialized = true;
        BetterCombatClientEvents.ATTACK_START.register(AzBetterCombatCompat::onAttackStart);
    }

    private static void onAttackStart(AbstractClientPlayer player, AttackHand attackHand) {
        // Remote players are skipped, so each client animates only its own attacks.
        if (!(player instanceof LocalPlayer))
            return;
        if (attackHand == null)
            return;
        ItemStack stack = attackHand.itemStack();
        if (stack == null || stack.isEmpty())
            return;
        // Only items with an AzureLib item renderer are animated.
        if (AzItemRendererRegistry.getOrNull(stack.getItem()) == null)
            return;
        String animation = AzBetterCombatAnimations.resolve(attackHand);
        // An empty name is treated like no registration, so no command is sent.
        if (animation == null || animation.isEmpty())
            return;
        // The command goes to the "better_combat" controller, so the item's animator must declare
        // a controller with that name.
        AzCommand.create(CONTROLLER, animation).sendForItem(player, stack);
    }
}
