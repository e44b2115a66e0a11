package mod.azure.azurelib.common.hitbox;

import org.jetbrains.annotations.Nullable;

/**
 * The hitbox state slot that the library's entity mixin adds to every entity.
 */
public interface AzHitboxStateAccessor {

    /**
     * The entity's hitbox state, or null when none was created.
     */
    @Nullable
    AzHitboxState azurelib$getHitboxState();

    /**
     * Replaces the entity's hitbox state.
     */
    void azurelib$setHitboxState(AzHitboxState state);
}
