/*
 * Exercises the AzHitboxCollision hooks around entity lookup, box capture, clip and contains, so
 * that projectiles and picks hit posed hitboxes rather than only the vanilla bounding box. A query
 * is begun first and candidates are captured, and a projectile query is then finished with its
 * result. The hit recorded this way is later read by AzHitboxDamageTracker.
 */
package mod.azure.azurelib.common.hitbox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Optional;

import mod.azure.azurelib.TestWorld;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class AzHitboxCollisionTest {

    private final ServerLevel level = new ServerLevel();
    private final TestWorld.TestMob mob = TestWorld.spawn(level);

    AzHitboxCollisionTest() {
        TestWorld.pose(mob, TestWorld.player(level, 0, 0, -3));
    }

    /** A projectile sweep as vanilla runs it, with the library's hooks where its mixins put them. */
    private EntityHitResult sweep(Entity projectile, Vec3 from, Vec3 to) {
        AzHitboxCollision.begin(AzHitboxCollision.Query.PROJECTILE);
        AABB path = new AABB(from.x, from.y, from.z, to.x, to.y, to.z);
        EntityHitResult result = null;
        // findCandidates can add the mob even though the vanilla lookup over the path returns
        // nothing, as the test below asserts.
        for (Entity candidate : AzHitboxCollision.findCandidates(path, area -> level.getEntities(projectile, area, e -> e == mob))) {
            AABB box = AzHitboxCollision.captureCandidate(candidate, candidate.getBoundingBox().inflate(0.3));
            Optional<Vec3> hit = AzHitboxCollision.clip(box, from, to, () -> box.clip(from, to));
            if (hit.isPresent()) {
                result = new EntityHitResult(candidate, hit.get());
            }
        }
        return AzHitboxCollision.finishProjectileQuery(result, projectile);
    }

    @Test
    void projectileSweepHitsTheHeadAboveTheBoundingBoxAndRecordsItForDamage() {
        Entity arrow = new Entity(new EntityType<>("arrow", 0.5F, 0.5F, 4), level) {};
        Vec3 from = new Vec3(-5, 2.5, 0);
        Vec3 to = new Vec3(5, 2.5, 0);
        // The path at y 2.5 runs above the mob's bounding box, so the vanilla lookup finds
        // nothing.
        assertTrue(level.getEntities(arrow, new AABB(-5, 2.5, 0, 5, 2.5, 0), e -> e == mob).isEmpty());

        EntityHitResult result = sweep(arrow, from, to);
        assertSame(mob, result.getEntity());
        // The sweep runs along +x, so the hit lands on the head box's near face at x -0.55.
        assertEquals(-0.55, result.getLocation().x, 1e-6);

        DamageSource source = new DamageSource(arrow, null);
        // The head's 2.0 multiplier doubles the damage from this arrow source.
        assertEquals(8.0F, AzHitboxDamageTracker.applyHurt(mob, source, 4.0F));
        assertEquals("head", AzHitboxDamageTracker.takeAccepted(mob, source).name());
    }

    @Test
    void containsAndClipIgnoreTheBoundingBoxUnlessTheSetKeepsIt() {
        Vec3 inBoxOnly = new Vec3(0, 0.2, 0.4);
        AABB box = mob.getBoundingBox();
        // Under a pick query the captured bounding box does not count on its own: a point inside
        // it but in no hitbox is not contained, and a ray that misses every hitbox has no clip.
        AzHitboxCollision.begin(AzHitboxCollision.Query.PICK);
        AzHitboxCollision.captureCandidate(mob, box);
        assertEquals(false, AzHitboxCollision.contains(box, inBoxOnly, () -> box.contains(inBoxOnly)));
        assertEquals(Optional.empty(), AzHitboxCollision.clip(box, new Vec3(0, 0.2, -5), new Vec3(0, 0.2, 5),
                () -> box.clip(new Vec3(0, 0.2, -5), new Vec3(0, 0.2, 5))));
        // A point inside the handle box is contained even though the vanilla test returns false.
        assertTrue(AzHitboxCollision.contains(box, new Vec3(1, 1, 0), () -> false));

        mob.hitboxSet = AzHitboxSet.builder().add("body").keepEntityBox(true).build();
        // The ten floats place one body box at (0, 1, 0) with half extents 0.1 and no rotation;
        // the one-entry mask matches the one-box set.
        AzHitboxSync.acceptReport(TestWorld.player(level, 0, 0, -3), mob, 0, new boolean[] {true},
                new float[] {0, 1, 0, 0.1F, 0.1F, 0.1F, 0, 0, 0, 1});
        assertTrue(AzHitboxCollision.contains(box, inBoxOnly, () -> box.contains(inBoxOnly)));
        // The bounding box is met before the body box, so its closer hit wins.
        assertEquals(-0.5, AzHitboxCollision.clip(box, new Vec3(0, 1, -5), new Vec3(0, 1, 5),
                () -> box.clip(new Vec3(0, 1, -5), new Vec3(0, 1, 5))).orElseThrow().z, 1e-6);
    }
}
