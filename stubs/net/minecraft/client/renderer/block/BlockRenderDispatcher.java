// Stand-in for Minecraft 1.21.1's BlockRenderDispatcher: draws one vertex at the centre of the unit block it
// would fill into the solid buffer, so a run can see where a block went.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.level.block.state.BlockState;

public class BlockRenderDispatcher {

    public void renderSingleBlock(BlockState state, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        bufferSource.getBuffer(RenderType.solid()).addVertex(poseStack.last(), 0.5F, 0.5F, 0.5F);
    }
}
