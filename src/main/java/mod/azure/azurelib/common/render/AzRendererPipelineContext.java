package mod.azure.azurelib.common.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

/**
 * What one render of one animatable draws with: the animatable, pose stack, buffers, light, overlay, the model's
 * render type and the vertex consumer its geometry goes to.
 *
 * @param <K> the key type that identifies the animatable
 * @param <T> the animatable type
 */
public class AzRendererPipelineContext<K, T> {

    private final T animatable;
    private final PoseStack poseStack;
    private final MultiBufferSource multiBufferSource;
    private final RenderType renderType;
    private final int packedLight;
    private final int packedOverlay;
    /**
     * This is the only mutable field. Swapping it does not change what renderType() reports.
     */
    private VertexConsumer vertexConsumer;

    /**
     * A context whose vertex consumer is the buffer of {@code renderType}.
     */
    public AzRendererPipelineContext(T animatable, PoseStack poseStack, MultiBufferSource multiBufferSource,
            RenderType renderType, int packedLight, int packedOverlay) {
        this.animatable = animatable;
        this.poseStack = poseStack;
        this.multiBufferSource = multiBufferSource;
        this.renderType = renderType;
        this.packedLight = packedLight;
        this.packedOverlay = packedOverlay;
        // The buffer is fetched once, here. After setVertexConsumer, geometry goes to the new
        // consumer until it is set again.
        this.vertexConsumer = multiBufferSource.getBuffer(renderType);
    }

    /** The animatable being drawn. */
    public T animatable() {
        return animatable;
    }

    /** The pose stack. */
    public PoseStack poseStack() {
        return poseStack;
    }

    /** The buffer source. */
    public MultiBufferSource multiBufferSource() {
        return multiBufferSource;
    }

    /** The model's render type. */
    public RenderType renderType() {
        return renderType;
    }

    /** The packed light. */
    public int packedLight() {
        return packedLight;
    }

    /** The packed overlay. */
    public int packedOverlay() {
        return packedOverlay;
    }

    /** Where the model's geometry is drawn. */
    public VertexConsumer vertexConsumer() {
        return vertexConsumer;
    }

    /** Changes where the model's geometry is drawn. */
    public void setVertexConsumer(VertexConsumer vertexConsumer) {
        this.vertexConsumer = vertexConsumer;
    }
}
