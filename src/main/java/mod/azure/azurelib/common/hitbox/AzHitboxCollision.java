package mod.azure.azurelib.common.hitbox;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Vanilla hit-detection wiring: redirects the standard {@code AABB} clip and contains tests to the entity's
 * hitboxes whenever the entity has live hitboxes matching the current query.
 *
 * <p>Projectiles additionally get the resolved hit location: {@link #finishProjectileQuery} pairs the entity hit
 * with the hitbox hit recorded during the sweep.</p>
 *
 * <p>Threading: the per-query context is per-thread.</p>
 */
public final class AzHitboxCollision {

	/**
	 * Which hitboxes a query considers.
	 */
	public enum Query {
		/**
		 * Entity picking and view raycasts: pickable boxes.
		 */
		PICK(AzHitbox::isPickable),
		/**
		 * Projectile sweeps: only boxes that block projectiles.
		 */
		PROJECTILE(AzHitbox::blocksProjectiles);

		private final Predicate<AzHitbox> filter;

		Query(Predicate<AzHitbox> filter) {
			this.filter = filter;
		}

		public Predicate<AzHitbox> filter() {
			return filter;
		}
	}

	/**
	 * Per-query scratch for one thread: the candidate entity the upcoming check concerns, the query mode, and
	 * per-entity hit metadata recorded while intersecting.
	 */
	private static final class Context {
		/**
		 * PICK applies until begin sets another mode.
		 */
		Query query = Query.PICK;
		@Nullable
		Entity candidate;
		/**
		 * Identity keys, so entities are matched by instance, never by equals.
		 */
		final Map<Entity, AzHitboxHit> hits = new IdentityHashMap<>();
	}

	/**
	 * Per thread, so queries running on different threads never share a candidate or hit records.
	 */
	private static final ThreadLocal<Context> CONTEXT = ThreadLocal.withInitial(Context::new);

	/**
	 * A raw entity query hook (AABB only).
	 */
	@FunctionalInterface
	public interface SearchFunction {
		List<Entity> search(AABB area);
	}

	/**
	 * Starts a per-query scratch so the recorded hit metadata reflects this query only.
	 */
	public static void begin(Query query) {
		Context ctx = CONTEXT.get();
		ctx.query = query;
		ctx.candidate = null;
		// Dropping old hits here means finishProjectileQuery sees only hits recorded during this
		// sweep.
		ctx.hits.clear();
	}

	/**
	 * Candidate gathering with an inflated broadphase: the search runs with the maximum overhang added to its area,
	 * then keeps entities whose bounding box meets the requested area, plus any whose live hitbox bounds do. Without
	 * overhang the plain search is used.
	 */
	public static List<Entity> findCandidates(AABB area, SearchFunction search) {
		double overhang = AzHitboxes.maxOverhang();
		// An overhang of zero or less means no hitbox reaches past its entity box, so the plain
		// search already finds every candidate.
		if (overhang <= 0) {
			return search.search(area);
		}
		// For example, an overhang of 2 grows a 1-block-wide area to 5 blocks. The filter below
		// then drops entities that meet neither the box nor the real area.
		List<Entity> found = search.search(area.inflate(overhang));
		ArrayList<Entity> result = new ArrayList<>(found.size());
		for (Entity entity : found) {
			if (entity.getBoundingBox().intersects(area)) {
				result.add(entity);
				continue;
			}
			AzHitboxState state = AzHitboxes.getLiveState(entity);
			if (state != null) {
				AABB bounds = state.worldBounds(entity);
				if (bounds != null && bounds.intersects(area)) {
					result.add(entity);
				}
			}
		}
		return result;
	}

	/**
	 * Records the candidate about to be tested and passes its bounding box through unchanged.
	 */
	public static AABB captureCandidate(Entity candidate, AABB boundingBox) {
		// This stays set until the next capture, begin or finishProjectileQuery; clip and contains
		// read it.
		CONTEXT.get().candidate = candidate;
		return boundingBox;
	}

	/**
	 * The state to override with, or null when vanilla behavior applies: no captured candidate, no live state, or no
	 * active box matching the query filter.
	 */
	@Nullable
	private static AzHitboxState collidableState(Context ctx) {
		Entity candidate = ctx.candidate;
		if (candidate == null) {
			return null;
		}
		AzHitboxState state = AzHitboxes.getLiveState(candidate);
		if (state != null && AzHitboxes.hasActive(candidate, state, ctx.query.filter())) {
			return state;
		}
		return null;
	}

	/**
	 * Segment clip against the entity's collidable boxes. On a miss the vanilla box test decides, but only for
	 * entities that asked to keep it. On a hit, keepEntityBox entities take whichever hit is closer to the origin.
	 */
	public static Optional<Vec3> clip(AABB inflated, Vec3 from, Vec3 to, Supplier<Optional<Vec3>> vanilla) {
		Context ctx = CONTEXT.get();
		AzHitboxState state = collidableState(ctx);
		if (state == null) {
			return vanilla.get();
		}
		Entity candidate = ctx.candidate;
		double inflate = inflationOf(candidate, inflated);

		Optional<AzHitboxHit> hit = AzHitboxes.raycast(candidate, from, to, inflate, false, ctx.query.filter());
		boolean keepEntityBox = state.set().keepEntityBox();
		if (hit.isEmpty()) {
			// This removes a hit recorded by an earlier clip of the same entity, so a bounding box
			// result is never paired with a stale hitbox location.
			ctx.hits.remove(candidate);
			return keepEntityBox ? vanilla.get() : Optional.empty();
		}
		Vec3 location = hit.get().location();
		if (keepEntityBox) {
			Optional<Vec3> boxHit = vanilla.get();
			// The comparison is strict, so on equal distance the hitbox hit wins.
			if (boxHit.isPresent() && from.distanceToSqr(boxHit.get()) < from.distanceToSqr(location)) {
				// Removing the record keeps the vanilla location when finishProjectileQuery runs.
				ctx.hits.remove(candidate);
				return boxHit;
			}
		}
		ctx.hits.put(candidate, hit.get());
		return Optional.of(location);
	}

	/**
	 * Point containment against the entity's collidable boxes, OR-ed with the vanilla box test when the entity keeps
	 * it (see {@link AzHitboxSet.Builder#keepEntityBox}).
	 */
	public static boolean contains(AABB inflated, Vec3 point, BooleanSupplier vanilla) {
		Context ctx = CONTEXT.get();
		AzHitboxState state = collidableState(ctx);
		if (state == null) {
			return vanilla.getAsBoolean();
		}
		Entity candidate = ctx.candidate;
		double inflate = inflationOf(candidate, inflated);
		AzOrientedBox[] boxes = state.worldBoxes(candidate);
		// The first matching box in set order wins, so on overlap the lower index is recorded.
		for (int i = 0; i < boxes.length; i++) {
			AzHitbox hitbox = state.set().get(i);
			if (boxes[i] != null && ctx.query.filter().test(hitbox)
					&& boxes[i].inflate(inflate).contains(point)) {
				ctx.hits.put(candidate, new AzHitboxHit(candidate, hitbox, i, boxes[i], point));
				return true;
			}
		}
		// Without keepEntityBox, a point inside the bounding box but outside every hitbox is a
		// miss.
		return state.set().keepEntityBox() && vanilla.getAsBoolean();
	}

	/**
	 * Ends a projectile query. When a hitbox hit was recorded for the hit entity, it is recorded for damage
	 * attribution (server side) and the result is replaced by one at the hitbox hit location; otherwise the vanilla
	 * result is kept.
	 */
	@Nullable
	public static EntityHitResult finishProjectileQuery(
			@Nullable EntityHitResult result,
			Entity projectile) {
		Context ctx = CONTEXT.get();
		// Cleared so a stale candidate cannot redirect later vanilla checks on this thread.
		ctx.candidate = null;
		if (result == null) {
			ctx.hits.clear();
			return null;
		}
		AzHitboxHit hit = ctx.hits.get(result.getEntity());
		ctx.hits.clear();
		if (hit == null) {
			return result;
		}
		// Damage attribution is recorded only on the server; the client only gets the relocated
		// result.
		if (!projectile.level().isClientSide()) {
			AzHitboxDamageTracker.recordProjectileHit(projectile, hit);
		}
		return new EntityHitResult(result.getEntity(), hit.location());
	}

	/**
	 * How far the query box extends past the entity's bounding box, measured on the X axis per side, never negative.
	 */
	private static double inflationOf(Entity candidate, AABB inflated) {
		// Only X is measured, which assumes uniform inflation. Example: a query box 1.6 wide
		// around a 0.6-wide entity gives 0.5.
		double inflate = (inflated.getXsize() - candidate.getBoundingBox().getXsize()) * 0.5;
		return Math.max(0.0, inflate);
	}
}
