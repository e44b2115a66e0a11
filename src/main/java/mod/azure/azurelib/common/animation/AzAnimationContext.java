package mod.azure.azurelib.common.animation;

/**
 * What an animator works on once a model is bound to it.
 *
 * @param boneCache the bound model's bones
 */
public record AzAnimationContext(AzBoneCache boneCache) {}
