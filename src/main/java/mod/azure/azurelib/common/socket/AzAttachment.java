package mod.azure.azurelib.common.socket;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Objects;
import java.util.function.Function;

import mod.azure.azurelib.common.model.AzBone;
import mod.azure.azurelib.common.render.AzRendererPipelineContext;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A piece of content that can be rendered at a socket, represents custom content
 * for {@link AzAttachmentLayer}.
 * <p>
 * While rendering a bone the {@link AzAttachmentLayer} moves the pose stack to the
 * socket and then asks the attachment to draw itself there.
 *
 * @param <T> the animatable type
 * @see AzAttachmentLayer
 */
@FunctionalInterface
public interface AzAttachment<T> {
/**
 * Draws this attachment at the socket the pose stack has been moved to.
 *
 * @param context    the render pipeline context with buffers and pose stack
 * @param parentBone the bone the content is being rendered on
 */
void render(AzRendererPipelineContext<?, T> context, AzBone parentBone);

/**
 * An {@link AzAttachment} that renders an {@link ItemStack} at a {@link ItemDisplayContext}.
 * <p>
 * A null or empty stack skips the render.
 *
 * @param stack          the ItemStack to be rendered
 * @param displayContext the context of how the ItemStack is being rendered
 * @param <T>            the animatable type
 * @return the AzAttachment
 */
static <T> AzAttachment<T> item(Function<T, ItemStack> stack, ItemDisplayContext displayContext) {
    // Both suppliers are checked when the attachment is built, so a missing argument fails at
    // setup instead of on the first rendered frame.
    Objects.requireNonNull(stack, "stack");
    Objects.requireNonNull(displayContext, "displayContext");
    return (context, parentBone) -> {
        T animatable = context.animatable();
        // The stack is fetched on every render, so it can change frame to frame; a null or empty
        // result draws nothing for that frame.
        ItemStack itemStack = stack.apply(animatable);
        if (itemStack == null || itemStack.isEmpty())
            return;
        ItemRenderer itemRenderer = Minecraft.getInstance().getItemRenderer();
        // Living entities go through the entity overload so held-item effects and the entity's id
        // seed apply; other animatables use the client level.
        if (animatable instanceof LivingEntity livingEntity) {
            itemRenderer.renderStatic(livingEntity, itemStack, displayContext, false, context.poseStack(), context.multiBufferSource(),
                    livingEntity.level(), context.packedLight(), context.packedOverlay(), livingEntity.getId());
        } else {
            // The animatable's hash code stands in as the render seed, so the same object gets the
            // same seed each frame.
            itemRenderer.renderStatic(itemStack, displayContext, context.packedLight(), context.packedOverlay(), context.poseStack(),
                    context.multiBufferSource(), Minecraft.getInstance().level, animatable.hashCode());
        }
    };
}

/**
 * An {@link AzAttachment} for rendering a {@link BlockState} at a socket
 *
 * @param state the block to render. A null state will skip render
 * @param <T>   the animatable type
 * @return the AzAttachment
 */
static <T> AzAttachment<T> block(Function<T, BlockState> state) {
    Objects.requireNonNull(state, "state");
    return (context, parentBone) -> {
        // The state is looked up per frame; a null state skips the draw and leaves the pose stack
        // untouched.
        BlockState blockState = state.apply(context.animatable());
        if (blockState == null)
            return;
        // draw the block at half size, centred on the socket
        PoseStack poseStack = context.poseStack();
        // The push and pop keep the half-size scale from leaking into later attachments or into
        // the rest of the bone.
        poseStack.pushPose();
        // The shift happens before the scale, so a block spanning 0..1 ends up at -0.25..0.25,
        // centred on the socket.
        poseStack.translate(-0.25f, -0.25f, -0.25f);
        poseStack.scale(0.5f, 0.5f, 0.5f);
        Minecraft.getInstance().getBlockRenderer().renderSingleBlock(blockState, poseStack, context.multiBufferSource(),
                context.packedLight(), OverlayTexture.NO_OVERLAY);
        poseStack.popPose();
    };
}
}
