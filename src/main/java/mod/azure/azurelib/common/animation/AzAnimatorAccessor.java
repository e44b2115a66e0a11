package mod.azure.azurelib.common.animation;

import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;

/**
 * The animator slot that the library's mixins add to entities and item stacks.
 */
public interface AzAnimatorAccessor {

    /** The attached animator, or null. */
    @Nullable
    AzAnimator<?, ?> azurelib$getAnimator();

    /** Attaches an animator. */
    void azurelib$setAnimator(AzAnimator<?, ?> animator);

    /**
     * The animator attached to {@code animatable}, or null when there is none or it has no slot.
     */
    @Nullable
    @SuppressWarnings("unchecked")
    static <K, T> AzAnimator<K, T> getOrNull(T animatable) {
        // The cast is unchecked. A mismatched K or T is not caught here but surfaces where the
        // animator is used.
        return animatable instanceof AzAnimatorAccessor accessor ? (AzAnimator<K, T>) accessor.azurelib$getAnimator() : null;
    }

    /**
     * The animator attached to {@code animatable}, attaching one from {@code factory} when there is none.
     */
    static <K, T> AzAnimator<K, T> getOrCreate(T animatable, Supplier<? extends AzAnimator<K, T>> factory) {
        AzAnimator<K, T> animator = getOrNull(animatable);
        // The animatable must implement AzAnimatorAccessor. Otherwise the cast below throws
        // ClassCastException after the factory has already run.
        if (animator == null) {
            animator = factory.get();
            ((AzAnimatorAccessor) animatable).azurelib$setAnimator(animator);
        }
        return animator;
    }
}
