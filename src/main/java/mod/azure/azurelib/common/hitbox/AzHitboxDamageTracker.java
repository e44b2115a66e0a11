package mod.azure.azurelib.common.hitbox;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Attributes hits to hitboxes: melee and interact claims made by players, and projectile hits recorded by the
 * collision sweep. Player claims are validated against the entity's geometry, and all claims expire one tick after
 * they were made.
 */
public final class AzHitboxDamageTracker {

	/**
	 * Extra reach granted on top of the vanilla entity interaction range.
	 */
	private static final double CLAIM_TOLERANCE = 1.5;

	/**
	 * The target is kept by id; take compares it with the entity the damage lands on.
	 */
	private record Claim(int targetId, int index, Vec3 location, long time) {}

	/**
	 * Weak keys let entries go once the player or projectile is unreferenced. Each key holds one
	 * claim, and a newer claim replaces the older one.
	 */
	private static final Map<ServerPlayer, Claim> MELEE_CLAIMS = new WeakHashMap<>();
	private static final Map<ServerPlayer, Claim> INTERACT_CLAIMS = new WeakHashMap<>();
	private static final Map<Entity, Claim> PROJECTILE_CLAIMS = new WeakHashMap<>();

	private AzHitboxDamageTracker() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Claims a melee hit on the targeted hitbox index. Validates range and that the box is an enabled COMBAT box,
	 * then remembers the hit for the upcoming damage event.
	 */
	public static void claimMelee(ServerPlayer player, Entity target, int index) {
		Claim claim = validateClaim(player, target, index, AzHitboxRole.COMBAT);
		if (claim != null) {
			MELEE_CLAIMS.put(player, claim);
		}
	}

	/**
	 * Claims an interaction on the targeted hitbox index (INTERACT boxes only).
	 */
	public static void claimInteract(ServerPlayer player, Entity target, int index) {
		Claim claim = validateClaim(player, target, index, AzHitboxRole.INTERACT);
		if (claim != null) {
			INTERACT_CLAIMS.put(player, claim);
		}
	}

	@Nullable
	private static Claim validateClaim(ServerPlayer player, Entity target, int index, AzHitboxRole role) {
		AzHitboxState state = AzHitboxes.getOrCreateState(target);
		// Order matters: the range and null checks must pass before set().get(index) is reached.
		if (state == null || index < 0 || index >= state.size()
				|| state.set().get(index).role() != role
				|| !state.isEnabled(target, index)) {
			return null;
		}
		Vec3 eye = player.getEyePosition();
		// Example: a range of 3 gives a reach of 4.5, compared as a squared distance against
		// 20.25.
		double reach = player.entityInteractionRange() + CLAIM_TOLERANCE;
		Vec3 location;
		long now = target.level().getGameTime();
		if (state.isLive(now)) {
			AzOrientedBox box = state.worldBoxes(target)[index];
			if (box == null || box.distanceToSqr(eye) > reach * reach) {
				return null;
			}
			// The point on the box the attacker looked at, or the closest point when the view misses it.
			Vec3 end = eye.add(player.getViewVector(1.0F).scale(reach + 1.0));
			double t = box.clipFraction(eye, end, true);
			// t is the fraction along eye to end; a negative value means the view missed the box.
			location = t >= 0 ? eye.add(end.subtract(eye).scale(t)) : box.closestPoint(eye);
		} else {
			// No live geometry: range check against the bounding box inflated by the reach envelope.
			double maxReach = state.set().resolveMaxReach(target);
			// Example: a reach envelope of 4 grows the bounding box by 4 blocks on every side.
			AzOrientedBox area = AzOrientedBox.of(target.getBoundingBox().inflate(maxReach));
			if (area.distanceToSqr(eye) > reach * reach) {
				return null;
			}
			location = target.getBoundingBox().getCenter();
		}
		return new Claim(target.getId(), index, location, now);
	}

	/**
	 * Records the exact hitbox hit of a projectile against the projectile.
	 */
	public static void recordProjectileHit(Entity projectile, AzHitboxHit hit) {
		PROJECTILE_CLAIMS.put(projectile, new Claim(
				hit.entity().getId(),
				hit.index(),
				hit.location(),
				projectile.level().getGameTime()));
	}

	/**
	 * Pre-hurt choke point: passes the damage through the holder's per-hit rule and remembers which part was struck,
	 * so the post-hurt step can report it. Non-holders and unattributed damage pass through untouched.
	 */
	public static float applyHurt(LivingEntity target, DamageSource source, float amount) {
		if (target instanceof AzHitboxHolder holder) {
			AzHitboxHit hit = resolveDamage(target, source);
			if (hit == null) {
				return amount;
			}
			AzHitboxState state = AzHitboxes.getState(target);
			// With no state the hit is not remembered, but the amount still goes through the
			// holder.
			if (state != null) {
				state.lastHit = hit;
				state.lastHitTime = target.level().getGameTime();
				// takeAccepted matches this source by identity.
				state.pendingHit = hit;
				state.pendingSource = source;
			}
			return holder.onHitboxHit(hit, source, amount);
		}
		return amount;
	}

	/**
	 * Post-hurt choke point: the pending part struck by this source, or null when there is none or the entity is
	 * invulnerable to the source. A pending record for this source is cleared either way.
	 */
	@Nullable
	public static AzHitboxHit takeAccepted(LivingEntity target, DamageSource source) {
		AzHitboxState state = AzHitboxes.getState(target);
		// An equal but distinct DamageSource instance does not match.
		if (state == null || state.pendingHit == null || state.pendingSource != source) {
			return null;
		}
		AzHitboxHit hit = state.pendingHit;
		state.pendingHit = null;
		state.pendingSource = null;
		// The record is already cleared, so invulnerable damage cannot leave it for later damage
		// to pick up.
		return target.isInvulnerableTo(source) ? null : hit;
	}

	/**
	 * Takes the player's interact claim on the target and resolves it to a hit. Returns null when there is no
	 * timely claim or the claimed box is no longer available.
	 */
	@Nullable
	public static AzHitboxHit takeInteract(ServerPlayer player, Entity target) {
		Claim claim = take(INTERACT_CLAIMS, player, target, target.level().getGameTime());
		return claim == null ? null : toHit(target, claim);
	}

	@Nullable
	private static AzHitboxHit resolveDamage(Entity target, DamageSource source) {
		Entity direct = source.getDirectEntity();
		if (direct == null) {
			return null;
		}
		long now = target.level().getGameTime();
		Claim claim = null;
		// A melee claim applies only when the player is both the direct and the causing entity.
		// Otherwise claims keyed by the direct entity, such as projectiles, are checked.
		if (direct instanceof ServerPlayer player && source.getEntity() == player) {
			claim = take(MELEE_CLAIMS, player, target, now);
		}
		if (claim == null) {
			claim = take(PROJECTILE_CLAIMS, direct, target, now);
		}
		return claim == null ? null : toHit(target, claim);
	}

	@Nullable
	private static AzHitboxHit toHit(Entity target, Claim claim) {
		AzHitboxState state = AzHitboxes.getState(target);
		// The box may have been disabled between the claim and the damage.
		if (state == null || claim.index >= state.size()
				|| !state.isEnabled(target, claim.index)) {
			return null;
		}
		long now = target.level().getGameTime();
		AzOrientedBox box = state.isLive(now) ? state.worldBoxes(target)[claim.index] : null;
		if (box == null) {
			// No live geometry: a degenerate box at the claimed point.
			box = AzOrientedBox.of(claim.location.x, claim.location.y, claim.location.z,
					0, 0, 0, 0, 0, 0, 1);
		}
		return new AzHitboxHit(target, state.set().get(claim.index), claim.index, box, claim.location);
	}

	@Nullable
	private static <K> Claim take(Map<K, Claim> claims, K key, Entity target, long now) {
		Claim claim = claims.get(key);
		// A claim on a different target stays in place.
		if (claim == null || claim.targetId != target.getId()) {
			return null;
		}
		// The claim is removed even when expired, so the first damage to its target consumes it.
		claims.remove(key);
		// Example: a claim made at tick 100 holds at ticks 100 and 101 and is dropped at 102.
		return now - claim.time <= 1 ? claim : null;
	}
}
