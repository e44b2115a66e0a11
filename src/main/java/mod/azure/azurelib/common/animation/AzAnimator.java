package mod.azure.azurelib.common.animation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import mod.azure.azurelib.AzureLib;
import mod.azure.azurelib.common.animation.pose.AzPoseContext;
import mod.azure.azurelib.common.animation.pose.AzPoseModifier;
import mod.azure.azurelib.common.model.AzBakedModel;
import mod.azure.azurelib.common.model.AzBone;

import org.jetbrains.annotations.Nullable;

/**
 * Animates one animatable: holds its named controllers and the animation each was told to play, and poses the
 * bones of the model it is bound to each frame a renderer animates it.
 *
 * @param <K> the key type that identifies the animatable
 * @param <T> the animatable type
 */
public class AzAnimator<K, T> {

    /**
     * Null until setActiveModel runs; until then animate does nothing.
     */
    @Nullable
    private AzAnimationContext context;
    /** Controller name to the animation it plays, or null while it plays none. */
    private final Map<String, String> controllers = new LinkedHashMap<>();
    /**
     * These run in insertion order. Each slot keeps its own time and state, so adding the same
     * modifier twice gives two independent slots.
     */
    private final List<PoseModifierSlot<T>> poseModifiers = new ArrayList<>();

    /** A pose modifier with the time of its last run and its state. */
    private static final class PoseModifierSlot<T> {
        final AzPoseModifier<T> modifier;
        final AtomicReference<Object> state = new AtomicReference<>();
        /**
         * NaN marks a slot that has never run.
         */
        double lastAnimTime = Double.NaN;

        PoseModifierSlot(AzPoseModifier<T> modifier) {
            this.modifier = modifier;
        }
    }

    /**
     * The context of the bound model, or null until a renderer binds one.
     */
    @Nullable
    public AzAnimationContext context() {
        return context;
    }

    /**
     * Binds the model to animate; binding the model already bound keeps the context.
     */
    public void setActiveModel(AzBakedModel model) {
        // The model is compared by identity. A different instance, even an equal one, gets a fresh
        // context and bone cache.
        if (context == null || context.boneCache().getBakedModel() != model) {
            context = new AzAnimationContext(new AzBoneCache(model));
        }
    }

    /**
     * Adds a named controller and returns this animator.
     */
    public AzAnimator<K, T> addController(String name) {
        // Adding a name again keeps whatever it already plays.
        controllers.putIfAbsent(name, null);
        return this;
    }

    /**
     * Adds a pose modifier, applied each frame after those added before it, and returns this animator.
     */
    public AzAnimator<K, T> addPoseModifier(AzPoseModifier<T> modifier) {
        poseModifiers.add(new PoseModifierSlot<>(modifier));
        return this;
    }

    /**
     * Tells the named controller to play an animation; a controller the animator lacks is warned about.
     */
    public void play(String controller, String animation) {
        if (!controllers.containsKey(controller)) {
            AzureLib.LOGGER.warn("No controller '{}' to play '{}' on", controller, animation);
            return;
        }
        // Replaces the current animation. A null animation then reads back as none.
        controllers.put(controller, animation);
    }

    /**
     * The animation the named controller plays, or null.
     */
    @Nullable
    public String currentAnimation(String controller) {
        // Null both for a controller playing nothing and for one the animator lacks.
        return controllers.get(controller);
    }

    /**
     * Poses the bound model for this frame: every bone starts from its bind rotation, then each pose modifier runs.
     *
     * @param animatable  the animatable being drawn
     * @param animTime    the animation time, in ticks
     * @param partialTick the frame's partial tick
     */
    public void animate(T animatable, double animTime, float partialTick) {
        if (context == null) {
            return;
        }
        AzBakedModel model = context.boneCache().getBakedModel();
        // Resets every bone each frame, so rotate() in a modifier adds to the bind pose instead of
        // piling up across frames.
        for (AzBone bone : model.getBonesByName().values()) {
            bone.setRotation(bone.getBindRotation().x(), bone.getBindRotation().y(), bone.getBindRotation().z());
        }
        for (PoseModifierSlot<T> slot : poseModifiers) {
            // If the last run was at 10 and now is 10.5, the delta is 0.5. If now is 9, the delta
            // is -1, the run counts as discontinuous, and 0 is passed.
            double delta = animTime - slot.lastAnimTime;
            // NaN on the first run compares false, so the first run is discontinuous too.
            boolean discontinuous = !(delta >= 0);
            // Stored even on a jump, so the next frame measures from the new time.
            slot.lastAnimTime = animTime;
            slot.modifier.apply(new AzPoseContext<>(animatable, partialTick, animTime, discontinuous ? 0 : delta,
                    discontinuous, model, slot.state));
        }
    }
}
