package mod.azure.azurelib.common.render.item;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import mod.azure.azurelib.common.animation.AzAnimator;
import mod.azure.azurelib.common.animation.AzAnimatorAccessor;
import mod.azure.azurelib.common.animation.impl.AzItemAnimatorView;
import mod.azure.azurelib.common.model.AzBakedModel;
import mod.azure.azurelib.common.render.AzModelRenderer;
import mod.azure.azurelib.common.render.AzRendererPipelineContext;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

/**
 * Renders an item stack with a baked model, animating the stack's animator under the view of the display context.
 */
public class AzItemRenderer {

    private final AzBakedModel model;
    private final RenderType renderType;
    private final Supplier<AzAnimator<UUID, ItemStack>> animatorFactory;

    /**
     * A renderer of {@code model} in {@code renderType}; stacks without an animator get one from
     * {@code animatorFactory}.
     */
    public AzItemRenderer(AzBakedModel model, RenderType renderType, Supplier<AzAnimator<UUID, ItemStack>> animatorFactory) {
        this.model = model;
        this.renderType = renderType;
        this.animatorFactory = animatorFactory;
    }

    /**
     * Draws the stack; while it is drawn, {@link AzItemAnimatorView#current()} is the display context's view.
     */
    public void renderByItem(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack, MultiBufferSource bufferSource,
            int packedLight, int packedOverlay) {
        // push returns the view in force before, so a render nested inside another puts back the
        // outer view rather than the default.
        AzItemAnimatorView previous = AzItemAnimatorView.push(AzItemAnimatorView.fromDisplayContext(displayContext));
        try {
            AzAnimator<UUID, ItemStack> animator = AzAnimatorAccessor.getOrCreate(stack, animatorFactory);
            animator.setActiveModel(model);
            var level = Minecraft.getInstance().level;
            // Without a level the animation runs at time 0. A partial tick of 0 means item
            // animation moves only in whole ticks.
            animator.animate(stack, level == null ? 0 : level.getGameTime(), 0);
            var context = new AzRendererPipelineContext<UUID, ItemStack>(stack, poseStack, bufferSource, renderType, packedLight, packedOverlay);
            // Local-space matrices are relative to where the caller placed the item. Items run no
            // render layers.
            AzModelRenderer.renderBones(model, poseStack, new Matrix4f(poseStack.last().pose()).invert(), context, List.of());
        } finally {
            // In finally, so a throwing animator or draw cannot leave this display context's view
            // current for later renders.
            AzItemAnimatorView.restore(previous);
        }
    }
}
