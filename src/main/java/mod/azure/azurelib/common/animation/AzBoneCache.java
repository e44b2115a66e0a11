package mod.azure.azurelib.common.animation;

import mod.azure.azurelib.common.model.AzBakedModel;

/**
 * The bones an animator poses: those of the model it is bound to.
 */
public final class AzBoneCache {

    private final AzBakedModel bakedModel;

    /**
     * Only this package can build one. AzAnimator makes a new one each time it binds a different
     * model.
     */
    AzBoneCache(AzBakedModel bakedModel) {
        this.bakedModel = bakedModel;
    }

    /** The model whose bones are posed. */
    public AzBakedModel getBakedModel() {
        return bakedModel;
    }
}
