package mod.azure.azurelib.common.animation.pose;

/**
 * A change to a model's pose that an animator applies each frame, after the bones are reset to their bind
 * rotation.
 *
 * @param <T> the animatable type
 */
@FunctionalInterface
public interface AzPoseModifier<T> {

    /**
     * Changes the pose for this frame.
     */
    void apply(AzPoseContext<T> pose);
}
