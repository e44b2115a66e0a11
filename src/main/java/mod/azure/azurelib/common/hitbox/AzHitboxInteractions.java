package mod.azure.azurelib.common.hitbox;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Player-side dispatch of hitbox interactions.
 */
public final class AzHitboxInteractions {

	private AzHitboxInteractions() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Looks up the INTERACT box the player is aiming at, from their eye along the view vector.
	 */
	@Nullable
	public static AzHitboxHit findLookedAt(Player player, Entity target) {
		Vec3 eye = player.getEyePosition();
		// Unlike the server claim, this check adds no extra tolerance to the interaction range.
		Vec3 end = eye.add(player.getViewVector(1.0F).scale(player.entityInteractionRange()));
		// The role is filtered after the raycast, so hitting a pickable box with another role
		// yields null instead of searching further along the ray.
		return AzHitboxes.raycast(target, eye, end, AzHitbox::isPickable)
				.filter(hit -> hit.hitbox().role() == AzHitboxRole.INTERACT)
				.orElse(null);
	}

	/**
	 * Used on an entity: resolves the interact box (the server player's claim, otherwise a look-trace) and
	 * dispatches it to the holder. Returns PASS when the entity is no holder, the player is a spectator, or no box
	 * was resolved.
	 */
	public static InteractionResult interact(Player player, Entity target, InteractionHand hand) {
		if (!(target instanceof AzHitboxHolder holder) || player.isSpectator()) {
			return InteractionResult.PASS;
		}
		// A server player relies only on a prior claim; if there is no claim, the result is PASS
		// with no look-trace fallback.
		AzHitboxHit hit = player instanceof ServerPlayer serverPlayer
				? AzHitboxDamageTracker.takeInteract(serverPlayer, target)
				: findLookedAt(player, target);
		if (hit == null) {
			return InteractionResult.PASS;
		}
		return holder.onHitboxInteract(hit, player, hand);
	}
}
