// Stand-in for Minecraft 1.21.1's ItemRenderer: draws one vertex at the current pose's origin into the cutout
// buffer, so a run can see where an item went.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class ItemRenderer {

    public void renderStatic(@Nullable LivingEntity entity, ItemStack stack, ItemDisplayContext displayContext, boolean leftHand,
            PoseStack poseStack, MultiBufferSource bufferSource, @Nullable Level level, int packedLight, int packedOverlay, int seed) {
        // The entity and leftHand are dropped here, while Minecraft uses them to pick and mirror
        // the model.
        renderStatic(stack, displayContext, packedLight, packedOverlay, poseStack, bufferSource, level, seed);
    }

    public void renderStatic(ItemStack stack, ItemDisplayContext displayContext, int packedLight, int packedOverlay,
            PoseStack poseStack, MultiBufferSource bufferSource, @Nullable Level level, int seed) {
        if (!stack.isEmpty()) {
            bufferSource.getBuffer(RenderType.cutout()).addVertex(poseStack.last(), 0, 0, 0);
        }
    }
}
