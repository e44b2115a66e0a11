/*
 * Checks the AzHitboxes queries against a posed mob: box lookups, filtered lists, raycasts,
 * intersections, and culling and interaction boxes widened to cover the hitboxes. It also checks
 * that boxes turn with body yaw, that a pose older than the set's timeout stops answering, and the
 * AzOrientedBox geometry beneath these queries.
 */
package mod.azure.azurelib.common.hitbox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import mod.azure.azurelib.TestWorld;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class AzHitboxesTest {

    private final ServerLevel level = new ServerLevel();
    private final TestWorld.TestMob mob = TestWorld.spawn(level);

    AzHitboxesTest() {
        TestWorld.pose(mob, TestWorld.player(level, 0, 0, -3));
    }

    @Test
    void queriesAnswerWithTheCommittedGeometry() {
        assertTrue(AzHitboxes.hasLivePose(mob));
        assertEquals(new Vec3(0, 2.5, 0), AzHitboxes.getWorldBox(mob, "head").center());
        // The tail is not part of the layout, so it has no world box.
        assertNull(AzHitboxes.getWorldBox(mob, "tail"));
        assertEquals(4, AzHitboxes.getActiveHitboxes(mob).size());
        assertEquals(List.of("handle"), names(AzHitboxes.getActiveHitboxes(mob, hitbox -> hitbox.role() == AzHitboxRole.INTERACT)));

        // The body plank is turned 45 degrees: a ray at z = 0.35 meets it, though the unturned plank (z within
        // 0.1) would be missed.
        Vec3 from = new Vec3(-5, 1, 0.35);
        AzHitboxHit hit = AzHitboxes.raycast(mob, from, new Vec3(5, 1, 0.35)).orElseThrow();
        assertEquals("body", hit.name());
        assertEquals(-0.49, hit.location().x, 0.01);
        // A negative clipFraction is a miss.
        assertFalse(AzOrientedBox.of(0, 1, 0, 0.6, 0.5, 0.1, 0, 0, 0, 1).clipFraction(from, new Vec3(5, 1, 0.35), true) >= 0);

        // Nearest first, unless filtered out.
        assertEquals("handle", AzHitboxes.raycast(mob, new Vec3(5, 1, 0), new Vec3(-5, 1, 0)).orElseThrow().name());
        // The ray starts at +x, so the handle near x 1 comes first; keeping only COMBAT boxes
        // skips it and finds the body.
        assertEquals("body", AzHitboxes.raycast(mob, new Vec3(5, 1, 0), new Vec3(-5, 1, 0),
                hitbox -> hitbox.role() == AzHitboxRole.COMBAT).orElseThrow().name());

        assertEquals(List.of("head"), names(AzHitboxes.getIntersecting(mob, new AABB(-0.1, 2.6, -0.1, 0.1, 3, 0.1))));
        // The culling box grows the bounding box to cover the hitboxes, up to the head's top at
        // 2.75; the interaction box grows it out to the handle at x 1.2.
        AABB culling = AzHitboxes.getCullingBox(mob, mob.getBoundingBox());
        assertEquals(2.75, culling.maxY, 1e-6);
        assertEquals(0.6, culling.maxZ, 1e-6);
        AABB interaction = AzHitboxes.getInteractionBox(mob, mob.getBoundingBox());
        assertEquals(1.2, interaction.maxX, 1e-6);
        assertEquals(0.5, interaction.maxZ, 1e-6);
        assertTrue(AzHitboxes.maxOverhang() >= 0.75 - 1e-6);
    }

    @Test
    void boxesFollowTheBodyYawAndThePoseTimesOut() {
        mob.yBodyRot = 90;
        // At body yaw 90 the handle's offset along +x turns to +z.
        Vec3 handle = AzHitboxes.getWorldBox(mob, "handle").center();
        assertEquals(0, handle.x, 1e-6);
        assertEquals(1, handle.z, 1e-6);

        // Once the pose is older than the set's timeout, raycasts find nothing and the culling box
        // falls back to the bounding box.
        level.setGameTime(level.getGameTime() + mob.getHitboxSet().poseTimeoutTicks() + 1);
        assertFalse(AzHitboxes.hasLivePose(mob));
        assertTrue(AzHitboxes.raycast(mob, new Vec3(5, 1, 0), new Vec3(-5, 1, 0)).isEmpty());
        assertEquals(mob.getBoundingBox().maxY, AzHitboxes.getCullingBox(mob, mob.getBoundingBox()).maxY);
    }

    @Test
    void orientedBoxGeometry() {
        // This quaternion turns the unit box 45 degrees about y, so its corners reach sqrt 2 along
        // x while its faces sit 1 out along the diagonals: (1.3, 0, 0) is inside and (1, 0, 1) is
        // outside.
        AzOrientedBox turned = AzOrientedBox.of(0, 0, 0, 1, 1, 1, 0, (float) Math.sin(Math.PI / 8), 0, (float) Math.cos(Math.PI / 8));
        assertTrue(turned.contains(new Vec3(1.3, 0, 0)));
        assertFalse(turned.contains(new Vec3(1, 0, 1)));
        assertEquals(Math.sqrt(2), turned.bounds().maxX, 1e-6);
        assertEquals(0, turned.distanceToSqr(new Vec3(0.2, 0.2, 0.2)), 1e-12);
        // The nearest point to (0, 3, 0) lies on the top face; roundTo strips float noise so that
        // exact equality works.
        assertEquals(new Vec3(0, 1, 0), roundTo(turned.closestPoint(new Vec3(0, 3, 0))));
        // Only the slab near z 0 reaches the corner at x sqrt 2.
        assertTrue(turned.intersects(AzOrientedBox.of(new AABB(1.2, -1, -0.1, 2, 1, 0.1))));
        assertFalse(turned.intersects(AzOrientedBox.of(new AABB(1.2, -1, 1.2, 2, 1, 2))));
        // Bit 0 picks +X, bit 1 +Y, bit 2 +Z.
        AzOrientedBox cube = AzOrientedBox.of(new AABB(0, 0, 0, 2, 4, 6));
        // Corner 5 is binary 101, which picks +X and +Z with low Y.
        assertEquals(new Vec3(2, 0, 6), cube.corners()[5]);
        // Entry fraction, a start inside, and a miss.
        assertEquals(0.25, cube.clipFraction(new Vec3(-2, 1, 1), new Vec3(6, 1, 1), false), 1e-9);
        assertEquals(0, cube.clipFraction(new Vec3(1, 1, 1), new Vec3(6, 1, 1), true));
        assertTrue(cube.clipFraction(new Vec3(1, 1, 1), new Vec3(6, 1, 1), false) < 0);
        assertTrue(cube.clipFraction(new Vec3(-2, 5, 1), new Vec3(6, 5, 1), true) < 0);
    }

    private static Vec3 roundTo(Vec3 vec) {
        return new Vec3(Math.round(vec.x * 1e6) / 1e6, Math.round(vec.y * 1e6) / 1e6, Math.round(vec.z * 1e6) / 1e6);
    }

    private static List<String> names(List<AzHitboxHit> hits) {
        return hits.stream().map(AzHitboxHit::name).toList();
    }
}
