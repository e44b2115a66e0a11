package mod.azure.azurelib.common.hitbox;

import java.util.Arrays;
import java.util.UUID;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * Mutable geometry for one entity's {@link AzHitboxSet}: the last pose, plus a lazily
 * rebuilt {@link AzOrientedBox} cache keyed by (pose version, enabled mask, entity position, body yaw). Stored on the entity via
 * {@link AzHitboxStateAccessor}.
 *
 * <p>The per-box pose is stored relative to the entity position and posed at {@link #referenceYaw}.
 * The world box is rebuilt by rotating the horizontal centre offset about Y by
 * {@code referenceYaw - bodyYaw} and pre-multiplying the box rotation by the same yaw rotation.
 * A body-yaw change invalidates the cache on the next query.
 */
public final class AzHitboxState {

    /** cx, cy, cz, hx, hy, hz, qx, qy, qz, qw. */
    static final int FLOATS_PER_BOX = 10;

    private final AzHitboxSet set;
    private final int count;
    /** Entity-relative pose: {@link #FLOATS_PER_BOX} floats per box. */
    private final float[] pose;
    private final boolean[] active;
    /** The body yaw {@link #pose} was posed at. */
    private float referenceYaw;
    /** Game time the pose was last committed, or {@link Long#MIN_VALUE} if never. */
    private long poseTime = Long.MIN_VALUE;
    /** Increments on every pose mutation to invalidate the cache. */
    private int version;

    private final AzOrientedBox[] worldCache;
    /**
     * -1 keeps the first query from matching version 0.
     */
    private int cacheVersion = -1;
    private double cacheX;
    private double cacheY;
    private double cacheZ;
    private float cacheYaw;
    /** Cached world-AABB of the enabled active hitboxes. */
    @Nullable
    private AABB cacheBounds;

    @Nullable
    UUID fitModel;
    @Nullable
    float[][] fitCache;

    /** Game time the pose was last reported (the {@code reportIntervalTicks} cadence clock). */
    long lastReportTime = Long.MIN_VALUE;
    long lastRenderCaptureTime = Long.MIN_VALUE;
    /** The client whose pose reports are currently accepted. */
    @Nullable
    UUID reporter;
    /** Reporter's squared distance to the entity at its last accepted report. */
    double reporterDistanceSqr;
    /** Game time of the reporter's last accepted report. */
    long reporterTime = Long.MIN_VALUE;

    @Nullable
    AzHitboxHit lastHit;
    long lastHitTime = Long.MIN_VALUE;
    @Nullable
    AzHitboxHit pendingHit;
    @Nullable
    DamageSource pendingSource;
    private long cacheEnabledMask;

    AzHitboxState(AzHitboxSet set) {

        this.set = set;

        this.count = set.size();

        this.pose = new float[count * FLOATS_PER_BOX];

        this.active = new boolean[count];

        this.worldCache = new AzOrientedBox[count];
    }

    public AzHitboxSet set() {

        return set;
    }

    public int size() {

        return count;
    }

    public boolean isActive(int index) {

        return active[index];
    }

    /** The body yaw the last committed pose was posed at. */
    public float referenceYaw() {

        return referenceYaw;
    }

    public long poseTime() {

        return poseTime;
    }

    /** A recent-enough pose exists and at least one hitbox is active. */
    public boolean isLive(long gameTime) {

        // Long.MIN_VALUE marks a state with no pose; the explicit check avoids the overflow that
        // gameTime - MIN_VALUE would cause.
        if (poseTime == Long.MIN_VALUE || gameTime - poseTime > set.poseTimeoutTicks()) return false;

        for (boolean a : active) if (a) return true;

        return false;
    }

    /** Writes one box: {@code (cx, cy, cz)} entity-relative centre, {@code (hx, hy, hz)} half-extents, {@code (qx, qy, qz, qw)} rotation. */
    void setBox(int index, float cx, float cy, float cz, float hx, float hy, float hz, float qx, float qy, float qz, float qw) {

        int o = index * FLOATS_PER_BOX;

        pose[o] = cx;
        pose[o + 1] = cy;
        pose[o + 2] = cz;

        pose[o + 3] = hx;
        pose[o + 4] = hy;
        pose[o + 5] = hz;

        pose[o + 6] = qx;
        pose[o + 7] = qy;
        pose[o + 8] = qz;
        pose[o + 9] = qw;

        active[index] = true;
    }

    void setInactive(int index) {

        active[index] = false;
    }

    /** Stamps the current pose as posed at body yaw {@code referenceYaw} at {@code gameTime} and rebuilds the world cache. */
    void commit(Entity entity, long gameTime, float referenceYaw) {

        this.poseTime = gameTime;
        this.referenceYaw = referenceYaw;

        // The version must change before worldBoxes runs, or the cache would be treated as current
        // and the new pose would never be seen.
        version++;

        worldBoxes(entity);
    }

    /** Takes the current pose down: every box inactive and no pose time. */
    void invalidate() {

        Arrays.fill(active, false);

        poseTime = Long.MIN_VALUE;

        // Bumping the version makes the next worldBoxes call rebuild, which nulls every cached
        // box.
        version++;
    }

    /** Entity-relative component {@code c} of box {@code index}. */
    float localData(int index, int c) {

        return pose[index * FLOATS_PER_BOX + c];
    }

    /** World-space boxes for {@code entity} (indexed like the set; {@code null} where inactive or entity-disabled). */
    public AzOrientedBox[] worldBoxes(Entity entity) {

        double x = entity.getX();
        double y = entity.getY();
        double z = entity.getZ();

        float bodyYaw = AzHitboxes.bodyYaw(entity);

        long mask = enabledMask(entity);

        // Any change in pose version, enabled mask, position or body yaw forces a rebuild; exact
        // float and double equality is used, so a tiny move still rebuilds.
        if (cacheVersion == version && cacheEnabledMask == mask && cacheX == x && cacheY == y && cacheZ == z && cacheYaw == bodyYaw) return worldCache;

        // Degrees to radians. Example: reference yaw 90 and body yaw 0 give delta 90 degrees, so
        // cos 0 and sin 1.
        double delta = Math.toRadians(referenceYaw - bodyYaw);

        double cos = Math.cos(delta);
        double sin = Math.sin(delta);

        // The quaternion for a rotation about Y by delta is (0, sin(delta/2), 0, cos(delta/2)), so
        // half-angle terms are needed here.
        double halfCos = Math.cos(delta * 0.5);
        double halfSin = Math.sin(delta * 0.5);

        AABB bounds = null;

        for (int i = 0; i < count; i++) {

            // Bit i of the mask gates box i; a long holds 64 bits, so only the first 64 boxes can
            // be told apart by the mask.
            if (!active[i] || (mask & (1L << i)) == 0L) {

                worldCache[i] = null;

                continue;
            }

            int o = i * FLOATS_PER_BOX;

            double lx = pose[o];
            double ly = pose[o + 1];
            double lz = pose[o + 2];

            double qx = pose[o + 6];
            double qy = pose[o + 7];
            double qz = pose[o + 8];
            double qw = pose[o + 9];

            // Centre: rotate the horizontal offset about Y by delta.
            double wx = cos * lx + sin * lz;
            // With delta 90 degrees, a local offset (1, 0, 0) maps to (0, 0, -1); the vertical
            // offset is unchanged.
            double wz = -sin * lx + cos * lz;

            // Rotation: pre-multiply by the yaw rotation of delta about Y.
            double rx = halfCos * qx + halfSin * qz;
            // These are the terms of the quaternion product yaw * q with yaw = (0, halfSin, 0,
            // halfCos); the order matches pre-multiplication, so the yaw applies after the box's
            // own rotation.
            double ry = halfCos * qy + halfSin * qw;
            double rz = halfCos * qz - halfSin * qx;
            double rw = halfCos * qw - halfSin * qy;

            // Half-extents are copied unchanged, since a rotation does not alter box size.
            AzOrientedBox box = AzOrientedBox.of(x + wx, y + ly, z + wz, pose[o + 3], pose[o + 4], pose[o + 5], rx, ry, rz, rw);

            worldCache[i] = box;

            // The bounds are the union of the axis-aligned bounds of every box built in this pass;
            // they stay null when none is built.
            bounds = bounds == null ? box.bounds() : bounds.minmax(box.bounds());
        }

        // The key is stored only after the loop, so worldCache and cacheBounds always match the
        // key they are stored under.
        cacheVersion = version;

        cacheEnabledMask = mask;

        cacheX = x;
        cacheY = y;
        cacheZ = z;

        cacheYaw = bodyYaw;

        cacheBounds = bounds;

        // Only a non-empty rebuild feeds the overhang tracker; a cache hit never reaches this
        // line.
        if (bounds != null) AzHitboxes.noteOverhang(entity.getBoundingBox(), bounds);

        return worldCache;
    }

    /**
     * World-AABB of the entity-enabled active hitboxes, or {@code null} when nothing is active.
     * Cached with {@link #worldBoxes}.
     */
    @Nullable
    public AABB worldBounds(Entity entity) {

        // Ensures the cache is current, then reads the bounds built alongside it.
        worldBoxes(entity);

        return cacheBounds;
    }

    long enabledMask(Entity entity) {

        if (entity instanceof AzHitboxHolder hitbox) {

            long mask = 0L;

            // Bit i is set when hitbox i is enabled. Example: with three boxes and only box 1
            // disabled, the mask is 0b101.
            for (int i = 0; i < count; i++) if (hitbox.isHitboxEnabled(set.get(i))) mask |= 1L << i;

            return mask;
        }

        // Non-holders have every hitbox enabled; callers only read indices below the set's size.
        return -1L;
    }

    /** Whether {@code entity} has hitbox {@code index} enabled ({@code true} for non-{@link AzHitboxHolder} entities). */
    public boolean isEnabled(Entity entity, int index) {

        return !(entity instanceof AzHitboxHolder hitbox) || hitbox.isHitboxEnabled(set.get(index));
    }

    /** Whether {@code entity} currently has a hitbox that is both active and enabled. */
    boolean hasEnabledActive(Entity entity) {

        long mask = enabledMask(entity);

        for (int i = 0; i < count; i++) if (active[i] && (mask & (1L << i)) != 0L) return true;

        return false;
    }
}
