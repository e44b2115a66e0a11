package mod.azure.azurelib.common.animation.pose;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import mod.azure.azurelib.common.model.AzBakedModel;

/**
 * What one pose modifier sees in one frame: the animatable, the frame's timing, the model's bones and the
 * modifier's own state.
 *
 * @param <T> the animatable type
 */
public final class AzPoseContext<T> {

    private final T animatable;
    private final float partialTick;
    private final double animTime;
    private final double deltaTicks;
    private final boolean discontinuous;
    private final AzBakedModel model;
    private final AtomicReference<Object> state;

    /**
     * A context for one modifier's run.
     *
     * @param deltaTicks    ticks since the modifier's last run
     * @param discontinuous whether this is its first run or time went back
     * @param state         the modifier's state, kept between its runs
     */
    public AzPoseContext(T animatable, float partialTick, double animTime, double deltaTicks, boolean discontinuous,
            AzBakedModel model, AtomicReference<Object> state) {
        this.animatable = animatable;
        this.partialTick = partialTick;
        this.animTime = animTime;
        this.deltaTicks = deltaTicks;
        this.discontinuous = discontinuous;
        this.model = model;
        this.state = state;
    }

    /** The animatable being posed. */
    public T animatable() {
        return animatable;
    }

    /** The frame's partial tick. */
    public float partialTick() {
        return partialTick;
    }

    /** The animation time, in ticks. */
    public double animTime() {
        return animTime;
    }

    /** Ticks since the modifier's last run. */
    public double deltaTicks() {
        return deltaTicks;
    }

    /** Whether the pose jumped: the modifier's first run, or time went back. */
    public boolean isDiscontinuous() {
        return discontinuous;
    }

    /** The named bone; one the model lacks does nothing. */
    public AzPoseBone bone(String name) {
        // Looks the bone up on every call. A missing name gives an inert bone instead of throwing.
        return new AzPoseBone(model.getBoneOrNull(name));
    }

    /** The modifier's state, made by {@code factory} on first use. */
    @SuppressWarnings("unchecked")
    public <S> S state(Supplier<S> factory) {
        // The factory runs only while the state is null. A factory returning null runs again on
        // the next call. Under contention updateAndGet may call it more than once. Asking later
        // for a different S than was stored throws ClassCastException at the caller.
        return (S) state.updateAndGet(current -> current == null ? factory.get() : current);
    }
}
