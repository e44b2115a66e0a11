package mod.azure.azurelib.common.hitbox;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Public query surface for {@link AzHitboxHolder} entities: state lookup, world-space box queries,
 * raycasts, intersection tests and box growth for culling and interaction.
 *
 * @see AzHitboxHolder
 */
public final class AzHitboxes {

    /** Cap on {@link #maxOverhang}, in blocks. */
    private static final double MAX_OVERHANG = 32.0D;

    /** Running max of how far any hitbox bounds extended past their owner's bounding box. Never shrunk. */
    private static volatile double maxOverhang;

    private AzHitboxes() {

        throw new UnsupportedOperationException();
    }

    // ── State lookup ──────────────────────────────────────────────────────────

    /** The attached geometry state, or {@code null} when there is none or this entity is not a holder. */
    @Nullable
    public static AzHitboxState getState(Entity entity) {

        if (!(entity instanceof AzHitboxHolder)) return null;

        // The caller must have this accessor on every holder; otherwise the cast throws.
        return ((AzHitboxStateAccessor) entity).azurelib$getHitboxState();
    }

    /**
     * The attached geometry state, lazily (re)created for the entity's current set — or {@code null}
     * when there are no hitboxes.
     */
    @Nullable
    public static AzHitboxState getOrCreateState(Entity entity) {

        if (!(entity instanceof AzHitboxHolder hitbox)) return null;

        AzHitboxSet set = hitbox.getHitboxSet();

        if (set == null || set.isEmpty()) return null;

        AzHitboxStateAccessor accessor = (AzHitboxStateAccessor) entity;

        AzHitboxState state = accessor.azurelib$getHitboxState();

        // A change of set replaces the state, so all pose, reporter and hit data is reset with it.
        if (state == null || state.set() != set) {

            state = new AzHitboxState(set);

            accessor.azurelib$setHitboxState(state);
        }

        return state;
    }

    /**
     * Current state, only while it holds a real pose: the state belongs to the entity's current set,
     * a pose was committed within the timeout, and at least one active hitbox is enabled. This is the
     * gate under every query.
     */
    @Nullable
    public static AzHitboxState getLiveState(Entity entity) {

        AzHitboxState state = getState(entity);

        // This skips a state left from an earlier set, without creating a new one as
        // getOrCreateState would.
        if (state == null || state.set() != ((AzHitboxHolder) entity).getHitboxSet()) return null;

        return state.isLive(entity.level().getGameTime()) && state.hasEnabledActive(entity) ? state : null;
    }

    /** {@code true} while {@code entity} has a live hitbox pose. */
    public static boolean hasLivePose(Entity entity) {

        return getLiveState(entity) != null;
    }

    // ── Queries ───────────────────────────────────────────────────────────────

    /** The world-space box for the hitbox named {@code name}, or {@code null} when it doesn't exist or isn't active. */
    @Nullable
    public static AzOrientedBox getWorldBox(Entity entity, String name) {

        AzHitboxState state = getLiveState(entity);

        if (state == null) return null;

        int index = state.set().indexOf(name);

        // The entry is null when the named box is inactive or disabled.
        return index < 0 ? null : state.worldBoxes(entity)[index];
    }

    /** The active hitboxes as hits (centre reported as the location). Empty when the entity has no pose. */
    public static List<AzHitboxHit> getActiveHitboxes(Entity entity) {

        return getActiveHitboxes(entity, hitbox -> true);
    }

    /** As {@link #getActiveHitboxes(Entity)}, restricted to hitboxes matching {@code filter}. */
    public static List<AzHitboxHit> getActiveHitboxes(Entity entity, Predicate<AzHitbox> filter) {

        AzHitboxState state = getLiveState(entity);

        if (state == null) return List.of();

        AzOrientedBox[] boxes = state.worldBoxes(entity);

        ArrayList<AzHitboxHit> hits = new ArrayList<>(boxes.length);

        for (int i = 0; i < boxes.length; i++) {

            if (boxes[i] == null || !filter.test(state.set().get(i))) continue;

            hits.add(new AzHitboxHit(entity, state.set().get(i), i, boxes[i], boxes[i].center()));
        }

        return hits;
    }

    /** The nearest active hitbox along {@code from → to}, or empty. */
    public static Optional<AzHitboxHit> raycast(Entity entity, Vec3 from, Vec3 to) {

        return raycast(entity, from, to, hitbox -> true);
    }

    /** As {@link #raycast(Entity, Vec3, Vec3)}, restricted to hitboxes matching {@code filter}. */
    public static Optional<AzHitboxHit> raycast(Entity entity, Vec3 from, Vec3 to, Predicate<AzHitbox> filter) {

        return raycast(entity, from, to, 0.0D, true, filter);
    }

    /**
     * The nearest matching hitbox along {@code from → to}, with each box inflated by {@code bleed};
     * when {@code hitIfInside} is set, a start inside a box counts as a hit.
     */
    static Optional<AzHitboxHit> raycast(Entity entity, Vec3 from, Vec3 to, double bleed, boolean hitIfInside, Predicate<AzHitbox> filter) {

        AzHitboxState state = getLiveState(entity);

        if (state == null) return Optional.empty();

        AzOrientedBox[] boxes = state.worldBoxes(entity);

        double best = Double.MAX_VALUE;

        int bestIndex = -1;
        AzOrientedBox bestBox = null;

        for (int i = 0; i < boxes.length; i++) {

            if (boxes[i] == null || !filter.test(state.set().get(i))) continue;

            // A bleed of 0 still calls inflate.
            AzOrientedBox box = boxes[i].inflate(bleed);

            double t = box.clipFraction(from, to, hitIfInside);

            // Negative t means a miss; a strict less-than keeps the lowest index when two boxes
            // tie.
            if (t >= 0.0D && t < best) {

                best = t;

                bestIndex = i;

                bestBox = box;
            }
        }

        if (bestIndex < 0) return Optional.empty();

        // The hit point is found by linear interpolation. Example: t of 0.25 gives the point a
        // quarter of the way from "from" to "to".
        Vec3 location = from.add(to.subtract(from).scale(best));

        return Optional.of(new AzHitboxHit(entity, state.set().get(bestIndex), bestIndex, bestBox, location));
    }

    /** Active hitboxes whose boxes intersect the world-space {@code area}. */
    public static List<AzHitboxHit> getIntersecting(Entity entity, AABB area) {

        return getIntersecting(entity, area, hitbox -> true);
    }

    /** As {@link #getIntersecting(Entity, AABB)}, restricted to hitboxes matching {@code filter}. */
    public static List<AzHitboxHit> getIntersecting(Entity entity, AABB area, Predicate<AzHitbox> filter) {

        AzHitboxState state = getLiveState(entity);

        if (state == null) return List.of();

        AABB bounds = state.worldBounds(entity);

        // Quick reject on the cached bound of all enabled active boxes.
        if (bounds == null || !bounds.intersects(area)) return List.of();

        AzOrientedBox[] boxes = state.worldBoxes(entity);

        // The query area is turned into an oriented box so it can use the same oriented
        // intersection test as the hitboxes.
        AzOrientedBox box = AzOrientedBox.of(area);

        ArrayList<AzHitboxHit> hits = new ArrayList<>();

        for (int i = 0; i < boxes.length; i++) {

            if (boxes[i] == null || !filter.test(state.set().get(i)) || !boxes[i].intersects(box)) continue;

            hits.add(new AzHitboxHit(entity, state.set().get(i), i, boxes[i], boxes[i].center()));
        }

        return hits;
    }

    /** The entity's render/cull box, grown to cover the hitboxes so rotated extremities are not culled early. */
    public static AABB getCullingBox(Entity entity, AABB original) {

        AzHitboxState state = getLiveState(entity);

        if (state == null) return original;

        AABB bounds = state.worldBounds(entity);

        return bounds == null ? original : original.minmax(bounds);
    }

    /**
     * The interaction box, grown to cover pickable hitboxes. Non-pickable hitboxes are excluded.
     */
    public static AABB getInteractionBox(Entity entity, AABB original) {

        AzHitboxState state = getLiveState(entity);

        if (state == null) return original;

        AzOrientedBox[] boxes = state.worldBoxes(entity);

        AABB result = original;

        for (int i = 0; i < boxes.length; i++) {

            // Only pickable boxes grow this box, whereas the culling box uses the bounds of every
            // box.
            if (boxes[i] == null || !state.set().get(i).role().isPickable()) continue;

            result = result.minmax(boxes[i].bounds());
        }

        return result;
    }

    /** Whether an active, enabled hitbox matching {@code filter} exists. */
    static boolean hasActive(Entity entity, AzHitboxState state, Predicate<AzHitbox> filter) {

        for (int i = 0; i < state.size(); i++) {

            if (!state.isActive(i) || !state.isEnabled(entity, i) || !filter.test(state.set().get(i))) continue;

            return true;
        }

        return false;
    }

    // ── Last hit ──────────────────────────────────────────────────────────────

    /** The last hit recorded for {@code entity}, valid only on the tick it was recorded; else null. */
    @Nullable
    public static AzHitboxHit getLastHit(Entity entity) {

        AzHitboxState state = getState(entity);

        if (state == null || state.lastHit == null) return null;

        // A value of 0 or less means the hit was recorded on this game tick.
        return entity.level().getGameTime() - state.lastHitTime <= 0L ? state.lastHit : null;
    }

    // ── Yaw ───────────────────────────────────────────────────────────────────

    /** The yaw hitbox geometry rotates about — the body yaw for living entities, entity yaw otherwise. */
    public static float bodyYaw(Entity entity) {

        return entity instanceof LivingEntity living ? living.yBodyRot : entity.getYRot();
    }

    // ── Overhang ──────────────────────────────────────────────────────────────

    /**
     * The largest distance any hitbox bounds have extended past their owner's bounding box, in blocks,
     * capped at {@link #MAX_OVERHANG}. Only ever grows.
     */
    public static double maxOverhang() {

        return maxOverhang;
    }

    /** Folds one {@code (entity box, hitbox bounds)} observation into {@link #maxOverhang}. */
    static void noteOverhang(AABB entityBox, AABB hitboxBounds) {

        // This is the largest gap on any axis side by which the hitbox bounds extend past the
        // entity box; it is negative when they fit inside.
        double overhang = Math.max(
                Math.max(entityBox.minX - hitboxBounds.minX,
                        hitboxBounds.maxX - entityBox.maxX),
                Math.max(Math.max(entityBox.minY - hitboxBounds.minY,
                                hitboxBounds.maxY - entityBox.maxY),
                        Math.max(entityBox.minZ - hitboxBounds.minZ,
                                hitboxBounds.maxZ - entityBox.maxZ)));

        // The read and the write are not atomic, so concurrent callers may lose a larger value;
        // the result is capped at 32 blocks.
        if (overhang > maxOverhang) maxOverhang = Math.min(MAX_OVERHANG, overhang);
    }
}
