/*
 * Drives AzPoseModifiers through a test client's render and tick calls and reads the resulting
 * bone rotations, in radians, from the animator's baked model. It covers how head look is split
 * and clamped, a sinusoidal sway with a bone that copies part of it, and a spring that lags behind
 * its target.
 */
package mod.azure.azurelib.common.animation.pose;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import mod.azure.azurelib.TestClient;
import mod.azure.azurelib.TestWorld;
import mod.azure.azurelib.common.animation.AzAnimator;
import mod.azure.azurelib.common.model.AzBone;

import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.junit.jupiter.api.Test;

class AzPoseModifiersTest {

    /**
     * Degrees to radians, for expected rotations written in degrees.
     */
    private static final float DEG = (float) Math.PI / 180;

    private final TestClient client = new TestClient();
    private final AzAnimator<UUID, TestWorld.TestMob> animator = new AzAnimator<>();

    AzPoseModifiersTest() {
        client.mob.azurelib$setAnimator(animator);
    }

    /**
     * Copies the rotation so the returned vector does not change on later renders.
     */
    private Vector3fc rotation(String bone) {
        AzBone found = animator.context().boneCache().getBakedModel().getBoneOrNull(bone);
        return new Vector3f(found.getRotation());
    }

    private static void assertRotation(float x, float y, float z, Vector3fc actual) {
        assertTrue(actual.equals(new Vector3f(x, y, z), 1e-4F), () -> "was " + actual);
    }

    @Test
    void headLookSplitsTheClampedLookOverItsBones() {
        // Head yaw 60 and pitch 20, split over the two bones, give 30 and 10 degrees each.
        client.mob.yHeadRot = client.mob.yHeadRotO = 60;
        client.mob.setXRot(20);
        client.mob.xRotO = 20;
        animator.addPoseModifier(AzPoseModifiers.headLook("body", "head"));
        animator.addPoseModifier(AzPoseModifiers.<TestWorld.TestMob>headLook("tail").limits(40, 90));
        client.render();
        client.render();
        assertRotation(10 * DEG, 30 * DEG, 0, rotation("body"));
        assertRotation(10 * DEG, 30 * DEG, 0, rotation("head"));

        AzAnimator<UUID, TestWorld.TestMob> clamped = new AzAnimator<>();
        // Limits 40 and 5 clamp yaw 60 to 40 and pitch 20 to 5, and invertYaw flips the yaw sign,
        // which gives the -40 degrees asserted below.
        clamped.addPoseModifier(AzPoseModifiers.<TestWorld.TestMob>headLook("head").limits(40, 5).invertYaw());
        client.mob.azurelib$setAnimator(clamped);
        client.render();
        assertRotation(5 * DEG, -40 * DEG, 0, new Vector3f(clamped.context().boneCache().getBakedModel().getBoneOrNull("head").getRotation()));
    }

    @Test
    void swayFollowsItsSinusoidAndFollowRotationCopiesTheDeflection() {
        animator.addPoseModifier(AzPoseModifiers.sway("body", 0.4F, 0, 0, 40, 0));
        animator.addPoseModifier(AzPoseModifiers.followRotation("body", "head", 0.5F));
        animator.addPoseModifier(AzPoseModifiers.followRotation("missing", "handle", 1));
        // The renderer animates at game time + partial tick: 9 + 1 is a quarter period.
        client.tick(9);
        client.render();
        // A quarter period with amplitude 0.4 gives the peak, and followRotation at 0.5 copies
        // half of it to head; a missing source bone leaves handle at rest.
        assertRotation(0.4F, 0, 0, rotation("body"));
        assertRotation(0.2F, 0, 0, rotation("head"));
        assertRotation(0, 0, 0, rotation("handle"));
        // Game time 29 plus 1 is three quarters of the 40-tick period, which is the trough.
        client.tick(20);
        client.render();
        assertRotation(-0.4F, 0, 0, rotation("body"));
    }

    @Test
    void springSnapsFirstThenLagsAndConverges() {
        // A one-element array lets the test change the target that the lambda reads between
        // renders; the setter is added before the spring, so the spring reads the value it set.
        float[] target = {1};
        animator.addPoseModifier(pose -> pose.bone("head").setRotation(target[0], 0, 0));
        animator.addPoseModifier(AzPoseModifiers.spring("head"));
        client.render();
        assertRotation(1, 0, 0, rotation("head"));
        target[0] = 0;
        client.tick(1);
        client.render();
        // One tick after the target drops to 0, the spring has moved only part of the way from 1.
        assertEquals(0.8075F, rotation("head").x(), 1e-4);
        for (int i = 0; i < 60; i++) {
            client.tick(1);
            client.render();
        }
        assertEquals(0, rotation("head").x(), 1e-3);
        // Time going back snaps to the target.
        target[0] = 2;
        client.tick(-10);
        client.render();
        assertRotation(2, 0, 0, rotation("head"));
    }
}
