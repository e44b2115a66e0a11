package mod.azure.azurelib.common.hitbox;

import java.util.UUID;

import mod.azure.azurelib.common.network.packet.AzHitboxPosePacket;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

/**
 * Pose replication via {@link AzHitboxPosePacket}: building outbound reports and accepting client reports.
 *
 * <p>Per entity, only one client's reports are accepted (the reporter). A different sender takes over
 * when there is no reporter, when the reporter has gone silent past the pose timeout, or when the sender's
 * squared distance is below {@value #TAKEOVER_RATIO} of the reporter's.</p>
 *
 * <p>Received reports are bounded: a report whose active mask length differs from the set size, whose
 * sender is out of tracking range, or whose reference yaw is non-finite is ignored; a box with
 * non-finite values or a centre beyond the set's reach is made inactive; half-extents are clamped to
 * {@link AzHitboxSet#maxHalfExtent()}.</p>
 */
public final class AzHitboxSync {

    /** A challenger's squared distance must be below this fraction of the reporter's to take over reporting. */
    private static final double TAKEOVER_RATIO = 0.75;

    private AzHitboxSync() {

        throw new UnsupportedOperationException();
    }

    /** {@code true} when {@code gameTime} is at least one report interval past the last report for {@code state}. */
    public static boolean isReportDue(AzHitboxState state, long gameTime) {

        if (!state.set().serverSync()) return false;

        // Example: with an interval of 5 and a last report at tick 100, a report is due from tick
        // 105.
        return state.lastReportTime == Long.MIN_VALUE || gameTime - state.lastReportTime >= state.set().reportIntervalTicks();
    }

    /**
     * Whether {@code state}'s pose should be reported on this tick, recording the report time when so.
     *
     * @param state    the entity's pose state
     * @param gameTime the current game time, in ticks
     */
    public static boolean shouldReport(AzHitboxState state, long gameTime) {

        if (!state.set().serverSync()) return false;

        // This has the same test as isReportDue, but it also stamps the time, so calling it twice
        // in one tick gives true only once.
        if (state.lastReportTime != Long.MIN_VALUE && gameTime - state.lastReportTime < state.set().reportIntervalTicks()) return false;

        state.lastReportTime = gameTime;

        return true;
    }

    /**
     * Extracts the outbound report — entity id, reference yaw, active mask, data — from {@code state}, or
     * {@code null} when it has no active hitbox.
     *
     * @param entity the entity that owns {@code state}
     * @param state  its pose state
     * @return the packet to send, or {@code null} when there is nothing to report
     */
    @Nullable
    public static AzHitboxPosePacket buildReport(Entity entity, AzHitboxState state) {

        int size = state.size();

        boolean[] active = new boolean[size];

        int count = 0;

        for (int i = 0; i < size; i++) {

            active[i] = state.isActive(i);

            if (active[i]) count++;
        }

        // When there is no active box, no packet is built at all.
        if (count == 0) return null;

        float[] data = new float[count * AzHitboxState.FLOATS_PER_BOX];

        int cursor = 0;

        // Only active boxes are written, in box order.
        for (int i = 0; i < size; i++) {

            if (!active[i]) continue;

            for (int c = 0; c < AzHitboxState.FLOATS_PER_BOX; c++) data[cursor++] = state.localData(i, c);
        }

        return new AzHitboxPosePacket(entity.getId(), state.referenceYaw(), active, data);
    }

    /**
     * Intakes a client's report: checks the sender is the reporter, validates the boxes, then commits the pose.
     *
     * @param sender       the reporting player
     * @param entity       the target entity
     * @param referenceYaw the body yaw the sender posed its box data at
     * @param active       per-box active mask (length must equal the set size)
     * @param data         entity-relative data for the active boxes, {@link AzHitboxState#FLOATS_PER_BOX} floats each, in box order
     */
    public static void acceptReport(ServerPlayer sender, Entity entity, float referenceYaw, boolean[] active, float[] data) {

        AzHitboxState state = AzHitboxes.getOrCreateState(entity);

        // A mask length that differs from the set size means the report does not match this set,
        // so it is ignored.
        if (state == null || !state.set().serverSync() || active.length != state.size()) return;

        double distance = sender.distanceToSqr(entity);

        // Tracking range is in chunks; multiplying by 16 gives blocks. Example: 10 chunks gives
        // 160 blocks, so the squared limit is 25600.
        double range = Math.max(1, entity.getType().clientTrackingRange()) * 16.0D;

        // Ignore senders outside the entity's tracking range.
        if (distance > range * range) return;

        if (!Float.isFinite(referenceYaw)) return;

        int activeCount = 0;

        for (boolean a : active) if (a) activeCount++;

        // The data must hold exactly one box per active entry.
        if (data.length != activeCount * AzHitboxState.FLOATS_PER_BOX) return;

        long now = entity.level().getGameTime();

        // Reporter ownership is claimed only after the shape checks pass, so a malformed report
        // never takes over reporting.
        if (!isReporter(state, sender, distance, now)) return;

        AzHitboxSet set = state.set();

        double reach = set.resolveMaxReach(entity);

        // The centre is compared using squared lengths, so no square root is needed.
        double budget = reach * reach;

        float maxHalf = set.maxHalfExtent();

        // Boxes with non-finite values or centres beyond reach are dropped; half-extents are clamped.
        int cursor = 0;

        for (int i = 0; i < active.length; i++) {

            if (!active[i]) {

                state.setInactive(i);

                continue;
            }

            float cx = data[cursor];
            float cy = data[cursor + 1];
            float cz = data[cursor + 2];

            float hx = data[cursor + 3];
            float hy = data[cursor + 4];
            float hz = data[cursor + 5];

            float qx = data[cursor + 6];
            float qy = data[cursor + 7];
            float qz = data[cursor + 8];
            float qw = data[cursor + 9];

            cursor += AzHitboxState.FLOATS_PER_BOX;

            if (!allFinite(cx, cy, cz, hx, hy, hz, qx, qy, qz, qw)) {

                state.setInactive(i);

                continue;
            }

            // Doubles are used here so that squaring large finite floats cannot overflow to
            // infinity.
            if ((double) cx * cx + (double) cy * cy + (double) cz * cz > budget) {

                state.setInactive(i);

                continue;
            }

            state.setBox(i, cx, cy, cz, clamp(hx, maxHalf), clamp(hy, maxHalf), clamp(hz, maxHalf), qx, qy, qz, qw);
        }

        // The commit runs even when every box was dropped; the state then has a fresh pose time
        // but no active box, so isLive stays false.
        state.commit(entity, now, referenceYaw);
    }

    /**
     * Decides whether {@code sender} is the reporter for {@code state}: accepted when there is no reporter
     * (or a stale one), when it is the current reporter, or when its squared distance is below
     * {@value #TAKEOVER_RATIO} of the reporter's. Records the sender as reporter when accepted.
     */
    private static boolean isReporter(AzHitboxState state, ServerPlayer sender, double distanceSqr, long now) {

        UUID senderId = sender.getUUID();

        boolean stale = state.reporterTime == Long.MIN_VALUE || now - state.reporterTime > state.set().poseTimeoutTicks();

        // The challenger must be over 25% closer by squared distance. Example: a reporter at 100
        // is replaced only by a sender below 75.
        boolean accept = state.reporter == null || stale || senderId.equals(state.reporter)
                || distanceSqr < state.reporterDistanceSqr * TAKEOVER_RATIO;

        if (!accept) return false;

        state.reporter = senderId;

        // The distance recorded for the current reporter is refreshed on each accepted report, so
        // the takeover threshold follows its latest position.
        state.reporterDistanceSqr = distanceSqr;

        state.reporterTime = now;

        return true;
    }

    private static boolean allFinite(float... values) {

        for (float v : values) if (!Float.isFinite(v)) return false;

        return true;
    }

    private static float clamp(float half, float max) {

        // Negative half-extents keep their size through abs; NaN never reaches this point, because
        // allFinite rejects it earlier.
        return Math.max(0.0F, Math.min(Math.abs(half), max));
    }
}
