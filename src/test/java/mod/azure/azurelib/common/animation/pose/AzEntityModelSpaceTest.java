/*
 * Checks that AzEntityModelSpace maps a model point to the world from an entity's interpolated
 * position, body yaw and scale, that worldToModel inverts that mapping, and that an entity scale
 * of zero collapses every point to the origin.
 */
package mod.azure.azurelib.common.animation.pose;

import static org.junit.jupiter.api.Assertions.assertTrue;

import mod.azure.azurelib.TestWorld;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class AzEntityModelSpaceTest {

    @Test
    void pointsRoundTripThroughTheWorldAndZeroScaleMapsToTheOrigin() {
        TestWorld.TestMob mob = TestWorld.spawn(new ServerLevel());
        mob.setPos(4, 70, -2);
        // The old position recorded here is x 4 and the new one is x 5, so partial tick 0.5 puts
        // the model origin at x 4.5; body yaw 10 to 50 gives 30 the same way.
        mob.setOldPosAndRot();
        mob.setPos(5, 70, -2);
        mob.yBodyRotO = 10;
        mob.yBodyRot = 50;
        mob.setScale(2);
        AzEntityModelSpace space = AzEntityModelSpace.scaled(1.5F, 0.5F);

        Vector3f model = new Vector3f(0.5F, 1, -0.25F);
        Vec3 world = space.modelToWorld(mob, 0.5F, model);
        // Yaw 30 turns the model 150 degrees; scale 2 * 1.5 across, 2 * 0.5 up.
        double angle = Math.toRadians(150);
        Vec3 expected = new Vec3(4.5 + 3 * (Math.cos(angle) * 0.5 + Math.sin(angle) * -0.25), 71,
                -2 + 3 * (-Math.sin(angle) * 0.5 + Math.cos(angle) * -0.25));
        assertTrue(expected.distanceTo(world) < 1e-5, () -> "was " + world);
        Vector3f back = space.worldToModel(mob, 0.5F, world.x, world.y, world.z, new Vector3f());
        assertTrue(back.equals(model, 1e-5F), () -> "was " + back);

        mob.setScale(0);
        assertTrue(space.entityToModel(mob, 0.5F, new Vector3f(1, 2, 3)).equals(new Vector3f(), 0));
    }
}
