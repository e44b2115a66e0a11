package mod.azure.azurelib.common.animation.dispatch.command;

import mod.azure.azurelib.common.animation.AzAnimator;
import mod.azure.azurelib.common.animation.AzAnimatorAccessor;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

/**
 * An instruction for an animator: which controller plays which animation.
 */
public final class AzCommand {

    private final String controller;
    private final String animation;

    private AzCommand(String controller, String animation) {
        this.controller = controller;
        this.animation = animation;
    }

    /**
     * A command for the named controller to play the named animation.
     */
    public static AzCommand create(String controller, String animation) {
        return new AzCommand(controller, animation);
    }

    /**
     * Runs the command on the animator of a stack that {@code entity} holds; a stack never rendered has none.
     */
    public void sendForItem(Entity entity, ItemStack stack) {
        // getOrNull, so a stack without an animator is not given one and the command is dropped.
        AzAnimator<?, ItemStack> animator = AzAnimatorAccessor.getOrNull(stack);
        if (animator != null) {
            // A controller the animator lacks only logs a warning.
            animator.play(controller, animation);
        }
    }
}
