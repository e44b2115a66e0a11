package mod.azure.azurelib.common.hitbox;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;

/**
 * Opt-in behavior contract for entities driven by an {@link AzHitboxSet}. Implement it on an entity to receive
 * per-hit damage routing and hitbox-targeted interaction dispatch. Entities that never implement it keep their
 * vanilla damage path untouched.
 */
public interface AzHitboxHolder {

	/**
	 * The authored hitboxes for this entity.
	 */
	AzHitboxSet getHitboxSet();

	/**
	 * Called when damage was attributed to a hitbox. Returns the (possibly adjusted) amount; the default multiplies
	 * by the struck hitbox's configured multiplier.
	 */
	default float onHitboxHit(AzHitboxHit hit, DamageSource source, float amount) {
		// Example: a multiplier of 1.5 turns 4 damage into 6.
		return amount * hit.hitbox().damageMultiplier();
	}

	/**
	 * Called after damage attributed to a hitbox was applied.
	 */
	default void onHitboxDamaged(AzHitboxHit hit, DamageSource source, float amount) {}

	/**
	 * A player used the entity on a box whose role is INTERACT. Return PASS to leave the interaction to the entity's
	 * own behavior.
	 */
	default InteractionResult onHitboxInteract(AzHitboxHit hit, Player player, InteractionHand hand) {
		// AzHitboxInteractions returns this result as is, so PASS leaves the entity's own
		// interaction to run.
		return InteractionResult.PASS;
	}

	/**
	 * Gate for boxes whose state is owned by entity logic.
	 */
	default boolean isHitboxEnabled(AzHitbox hitbox) {
		return true;
	}
}
