package mod.azure.azurelib.common.render.layer;

import mod.azure.azurelib.common.model.AzBone;
import mod.azure.azurelib.common.render.AzRendererPipelineContext;

/**
 * Extra content a renderer draws with its model.
 *
 * @param <K> the key type that identifies the animatable
 * @param <T> the animatable type
 */
public interface AzRenderLayer<K, T> {

    /** Runs before the model's bones are drawn. */
    void preRender(AzRendererPipelineContext<K, T> context);

    /** Runs after the model's bones are drawn. */
    void render(AzRendererPipelineContext<K, T> context);

    /** Runs for each drawn bone, with the pose stack at the bone's transform. */
    void renderForBone(AzRendererPipelineContext<K, T> context, AzBone bone);
}
