package mod.azure.azurelib.common.animation.pose;

import java.util.List;
import java.util.Objects;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Vector3fc;

/**
 * Stock {@link AzPoseModifier}s. Most of them add rotation deltas onto the
 * bone's current pose, so they stack over the animated pose.
 */
public final class AzPoseModifiers {

    private AzPoseModifiers() {
    }

    /**
     * Head look-at for living mobs: reads the head-body yaw delta and the
     * interpolated pitch, clamps them to the configured limits and adds them
     * as a rotation delta, split evenly across all the given bones.
     */
    public static <T extends LivingEntity> HeadLook<T> headLook(String... boneNames) {
        // List.of rejects null names. An empty list is rejected by the HeadLook constructor.
        return new HeadLook<>(List.of(boneNames));
    }

    /**
     * Self-animated idle sway: a sinusoid on the named bone's delta rotation.
     * {@code periodTicks} is the full cycle in ticks, {@code phase} a fraction
     * of a cycle (de-synchronise stacked sways).
     */
    public static <T> AzPoseModifier<T> sway(String bone, float xRadians, float yRadians, float zRadians,
            double periodTicks, double phase) {
        Objects.requireNonNull(bone, "boneName");
        // A zero period would divide by zero and make the angle infinite or NaN.
        if (periodTicks <= 0D) {
            throw new IllegalArgumentException("periodTicks must be positive");
        }
        return pose -> {
            // TWO_PI is 2π. With periodTicks 40, animTime 10 and phase 0, the angle is
            // sin(π/2) = 1, full amplitude. The angle stays in [-1, 1].
            final float angle = (float) Math.sin(Mth.TWO_PI * (pose.animTime() / periodTicks + phase));
            pose.bone(bone).rotate(xRadians * angle, yRadians * angle, zRadians * angle);
        };
    }

    /**
     * Follow bone: remaps {@code source}'s delta rotation onto {@code target}
     * scaled by {@code factor}. Layers over whatever animation drives each
     * bone; feed head yaw into ears/tail.
     */
    public static <T> AzPoseModifier<T> followRotation(String source, String target, float factor) {
        Objects.requireNonNull(source, "source");
        Objects.requireNonNull(target, "target");
        return pose -> {
            final AzPoseBone from = pose.bone(source);
            // A missing source bone leaves the target untouched.
            if (!from.exists()) {
                return;
            }
            final Vector3fc current = from.currentRotation();
            final Vector3fc bind = from.bindRotation();
            // Only the deflection from the bind pose is copied. With factor 0.5, a source 0.4 rad
            // past bind adds 0.2 rad to the target.
            pose.bone(target).rotate((current.x() - bind.x()) * factor, (current.y() - bind.y()) * factor,
                    (current.z() - bind.z()) * factor);
        };
    }

    /**
     * Spring follow with overshoot: a chase-with-damping toward the bone's
     * animated rotation. Useful for tails, ear tips and hanging bones that
     * should lag and sway instead of tracking exactly. Sub-stepped in steps of
     * at most one tick; snaps when the pose is discontinuous.
     *
     * <p>It sets the bone's absolute rotation, so anything re-posing the same
     * bone afterwards overrides the chase.
     */
    public static <T> AzPoseModifier<T> spring(String bone) {
        return spring(bone, 0.35F, 0.45F);
    }

    /**
     * {@link #spring(String)} with explicit dynamics.
     *
     * @param stiffness 0..1, how fast it chases (per tick sub-step)
     * @param damping   0..1, how quickly the overshoot dies
     */
    public static <T> AzPoseModifier<T> spring(String bone, float stiffness, float damping) {
        Objects.requireNonNull(bone, "boneName");
        // With dt ≤ 1, clamping keeps 1 - c*dt ≥ 0, so damping never flips the velocity's sign.
        final float k = Mth.clamp(stiffness, 0F, 1F);
        final float c = Mth.clamp(damping, 0F, 1F);
        return pose -> {
            final AzPoseBone live = pose.bone(bone);
            // An unwritable bone is skipped and its spring state is not advanced.
            if (!live.isWritable()) {
                return;
            }
            final Vector3fc target = live.currentRotation();
            final SpringState state = pose.state(SpringState::new);
            // On a jump the spring snaps with zero velocity rather than swinging across the gap.
            if (pose.isDiscontinuous()) {
                state.snap(target.x(), target.y(), target.z());
            } else {
                state.step(target.x(), target.y(), target.z(), k, c, pose.deltaTicks());
            }
            // absolute (not +=) on purpose: the whole point is to chase the
            // post-clip absolute pose, not the clip delta
            live.setRotation(state.x, state.y, state.z);
        };
    }

    /**
     * See {@link #headLook(String...)}.
     */
    public static final class HeadLook<T extends LivingEntity> implements AzPoseModifier<T> {
        private final String[] boneNames;
        private float maxYaw = 85F;
        private float maxPitch = 90F;
        private float yawSign = 1F;
        private float pitchSign = 1F;

        private HeadLook(List<String> names) {
            if (names.isEmpty()) {
                throw new IllegalArgumentException("headLook needs at least one bone");
            }
            this.boneNames = names.toArray(new String[0]);
        }

        /**
         * Clamp of the look deflection in degrees.
         */
        public HeadLook<T> limits(float maxYawDegrees, float maxPitchDegrees) {
            // Absolute values keep -max ≤ max, so a negative argument still forms a valid clamp
            // range.
            this.maxYaw = Math.abs(maxYawDegrees);
            this.maxPitch = Math.abs(maxPitchDegrees);
            return this;
        }

        /**
         * For models whose head bones turn the wrong way.
         */
        public HeadLook<T> invertYaw() {
            // Each call toggles, so calling twice restores the original direction.
            this.yawSign = -this.yawSign;
            return this;
        }

        /**
         * For models whose head bones pitch the wrong way.
         */
        public HeadLook<T> invertPitch() {
            this.pitchSign = -this.pitchSign;
            return this;
        }

        @Override
        public void apply(AzPoseContext<T> pose) {
            final T entity = pose.animatable();
            final float partialTick = pose.partialTick();
            final float bodyYaw = Mth.rotLerp(partialTick, entity.yBodyRotO, entity.yBodyRot);
            final float headYaw = Mth.rotLerp(partialTick, entity.yHeadRotO, entity.yHeadRot);
            // wrapDegrees folds the delta into [-180, 180) before clamping. Head 350 and body 10
            // give -20, not 340.
            final float yawDelta = Mth.clamp(Mth.wrapDegrees(headYaw - bodyYaw), -this.maxYaw, this.maxYaw);
            final float pitch = Mth.clamp(Mth.lerp(partialTick, entity.xRotO, entity.getXRot()), -this.maxPitch,
                    this.maxPitch);
            // spread the look over the head bones so a neck + head chain bends instead of snapping at the last bone
            final float share = 1F / this.boneNames.length;
            // With two bones and a 60° yaw, each bone gets 30°, and the chain sums to 60°.
            final float pitchRad = pitch * this.pitchSign * share * Mth.DEG_TO_RAD;
            final float yawRad = yawDelta * this.yawSign * share * Mth.DEG_TO_RAD;
            for (final String name : this.boneNames) {
                // Pitch goes on x and yaw on y; roll is never touched.
                pose.bone(name).rotate(pitchRad, yawRad, 0F);
            }
        }
    }

    private static final class SpringState {
        private float x;
        private float y;
        private float z;
        private float vx;
        private float vy;
        private float vz;

        void snap(float tx, float ty, float tz) {
            this.x = tx;
            this.y = ty;
            this.z = tz;
            this.vx = this.vy = this.vz = 0F;
        }

        /**
         * Zero or negative deltaTicks runs no step.
         */
        void step(float tx, float ty, float tz, float k, float c, double deltaTicks) {
            float remaining = (float) deltaTicks;
            // The threshold stops float residue from looping forever. Steps are at most one tick,
            // so 2.5 ticks run as 1, 1 and 0.5.
            while (remaining > 0.0001F) {
                final float dt = Math.min(remaining, 1F);
                // Velocity is updated first and position uses the new velocity. From x 0 toward 1
                // with k 0.35, c 0.45, dt 1: v becomes 0.1925 and x becomes 0.1925. c = 1 with dt
                // = 1 zeroes the velocity each step.
                this.vx = (this.vx + (tx - this.x) * k * dt) * (1F - c * dt);
                this.vy = (this.vy + (ty - this.y) * k * dt) * (1F - c * dt);
                this.vz = (this.vz + (tz - this.z) * k * dt) * (1F - c * dt);
                this.x += this.vx * dt;
                this.y += this.vy * dt;
                this.z += this.vz * dt;
                remaining -= dt;
            }
        }
    }
}
