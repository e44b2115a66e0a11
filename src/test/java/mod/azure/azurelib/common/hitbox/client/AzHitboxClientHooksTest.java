/*
 * Checks client-side bone hitboxes through a TestClient that pairs a client mob and player with
 * their server twins and records drawn vertices per render type. A mob needs two renders before it
 * has boxes, because the first only turns matrix tracking on. Later renders fit world boxes to the
 * bone matrices, and ticks advance the time that decides when a pose is reported to the server.
 * The tests cover box fitting, reporting, offscreen posing, aimed attacks and interactions, and
 * the debug overlay.
 */
package mod.azure.azurelib.common.hitbox.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;
import java.util.UUID;

import mod.azure.azurelib.TestClient;
import mod.azure.azurelib.TestWorld;
import mod.azure.azurelib.common.animation.AzAnimator;
import mod.azure.azurelib.common.cache.object.GeoCube;
import mod.azure.azurelib.common.cache.object.GeoMesh;
import mod.azure.azurelib.common.hitbox.AzHitboxDamageTracker;
import mod.azure.azurelib.common.hitbox.AzHitboxInteractions;
import mod.azure.azurelib.common.hitbox.AzHitboxSet;
import mod.azure.azurelib.common.hitbox.AzHitboxes;
import mod.azure.azurelib.common.hitbox.AzOrientedBox;
import mod.azure.azurelib.common.model.AzBakedModel;
import mod.azure.azurelib.common.model.AzBone;
import mod.azure.azurelib.common.model.factory.primitive.MeshPolygons;
import mod.azure.azurelib.common.render.entity.AzEntityRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.joml.Vector3f;

class AzHitboxClientHooksTest {

    /**
     * JUnit makes a new test instance per method, so each test starts with its own mobs, players
     * and recorded buffers.
     */
    private final TestClient client = new TestClient();

    @Test
    void renderingFitsEachBoxToItsBone() {
        // With the pivot 16 units up sitting at y 1, the quarter turn about Z swings the cube's
        // centre (0, 1.25, 0) to (-0.25, 1, 0) and its X axis to (0, 1, 0). The render's half turn
        // about Y at yaw 0 then negates x, giving the asserted centre (10.25, 65, 10).
        AzBone body = new AzBone("body", 0, 16, 0, new Vector3f(0, 0, (float) Math.PI / 2),
                List.of(GeoCube.box(-0.25F, 1, -0.125F, 0.25F, 1.5F, 0.125F, GeoCube.Transform.IDENTITY)), List.of(), List.of());
        // The mesh bone has no cube, so its box can only come from this quad's four points; their
        // centre (1.25, 0.5, -0.5) has x and z negated by the same half turn, giving (8.75, 64.5,
        // 10.5).
        MeshPolygons quad = new MeshPolygons(new float[] {1, 0, -0.5F, 1.5F, 0, -0.5F, 1.5F, 1, -0.5F, 1, 1, -0.5F},
                new int[] {0, 1, 2, 3}, new float[12], new float[8], new float[4]);
        AzBone mesh = new AzBone("mesh", 16, 0, 0, new Vector3f(), List.of(), List.of(GeoMesh.of(quad)), List.of());
        GeoCube small = GeoCube.box(-0.1F, 0, -0.1F, 0.1F, 0.2F, 0.1F, GeoCube.Transform.IDENTITY);
        AzBone flat = TestClient.bone("flat", 0, 0, 0, small);
        // A zero scale collapses the cube, and the test expects such a bone to give no box.
        flat.setScale(0, 0, 0);
        AzBone hidden = TestClient.bone("hidden", 0, 0, 0, small);
        hidden.setHidden(true);
        AzBone lod = TestClient.bone("lod", 0, 0, 0, small);
        var renderer = new AzEntityRenderer<>(new EntityRendererProvider.Context(Minecraft.getInstance().getEntityRenderDispatcher()),
                new AzBakedModel(List.of(body, mesh, flat, hidden, lod)), TestClient.MODEL_TYPE, AzAnimator<UUID, TestWorld.TestMob>::new);
        // "ghost" names no bone of the model, so it gets no box either.
        client.mob.hitboxSet = AzHitboxSet.builder().add("body").add("mesh").add("flat").add("hidden").add("lod").add("ghost").build();
        client.mob.setPos(10, 64, 10);
        client.mob.setOldPosAndRot();
        var poseStack = new PoseStack();
        // The render draws relative to the stack, so moving the stack to the mob's position puts
        // drawn vertices in the same world coordinates as the boxes.
        poseStack.translate(10, 64, 10);

        renderer.render(client.mob, 0, 1, poseStack, client.bufferSource, 0);
        // The first render only turns matrix tracking on.
        assertNull(AzHitboxes.getLiveState(client.mob));
        // Clearing drops the first pass's vertices, so the first 24 read below are the six faces
        // of the body cube from the second render.
        client.buffers.clear();
        renderer.render(client.mob, 0, 1, poseStack, client.bufferSource, 0);

        AzOrientedBox box = AzHitboxes.getWorldBox(client.mob, "body");
        assertClose(new Vec3(10.25, 65, 10), box.center());
        assertClose(new Vec3(0, 1, 0), box.axisX());
        // Every drawn corner of the turned body cube is a corner of its box.
        List<BufferBuilder.Vertex> drawn = client.buffers.get(TestClient.MODEL_TYPE).vertices().subList(0, 24);
        for (BufferBuilder.Vertex vertex : drawn) {
            // The 1e-4 margin absorbs float rounding in the vertex positions.
            assertTrue(box.inflate(1e-4).contains(new Vec3(vertex.x, vertex.y, vertex.z)));
        }
        // The box is tight as well as enclosing: its max x equals the farthest drawn corner, 10.5.
        assertEquals(10.5, drawn.stream().mapToDouble(vertex -> vertex.x).max().orElseThrow(), 1e-5);
        assertEquals(box.bounds().maxX, 10.5, 1e-5);
        assertClose(new Vec3(8.75, 64.5, 10.5), AzHitboxes.getWorldBox(client.mob, "mesh").center());
        assertNull(AzHitboxes.getWorldBox(client.mob, "flat"));
        assertNull(AzHitboxes.getWorldBox(client.mob, "hidden"));
        assertNull(AzHitboxes.getWorldBox(client.mob, "ghost"));

        // A bone hidden by level of detail keeps its last box.
        String lodBox = AzHitboxes.getWorldBox(client.mob, "lod").bounds().toString();
        lod.setHidden(true);
        lod.setLodHidden(true);
        // Doubling the scale would change a refitted box, so an unchanged bounds string shows the
        // old box was kept.
        lod.setScale(2, 2, 2);
        client.tick(1);
        renderer.render(client.mob, 0, 1, poseStack, client.bufferSource, 0);
        assertEquals(lodBox, AzHitboxes.getWorldBox(client.mob, "lod").bounds().toString());

        client.mob.yBodyRot = 90;
        // No render follows, yet the centre moves from (10.25, 65, 10) to (10, 65, 10.25).
        // getWorldBox turns the stored pose by the current body yaw, a quarter turn about the
        // mob's position.
        assertClose(new Vec3(10, 65, 10.25), AzHitboxes.getWorldBox(client.mob, "body").center());

        // A scaled holder at a slanted yaw: the box keeps its bone's axes and the scaled size.
        client.mob.setScale(1.5F);
        client.mob.yBodyRot = 30;
        client.tick(1);
        renderer.render(client.mob, 0, 1, poseStack, client.bufferSource, 0);
        AzOrientedBox scaled = AzHitboxes.getWorldBox(client.mob, "body");
        assertClose(new Vec3(0, 1, 0), scaled.axisX());
        double cos = Math.cos(Math.PI / 6), sin = Math.sin(Math.PI / 6);
        // Scaled by 1.5, the cube's sides become 0.75 and 0.375. After the bone turn, one 0.75
        // side stands vertical, leaving 0.75 along X and 0.375 along Z. Yaw 30 then widens the
        // axis-aligned bounds to 0.75·cos30 + 0.375·sin30 ≈ 0.837 in x and 0.75·sin30 +
        // 0.375·cos30 ≈ 0.700 in z.
        assertClose(new Vec3(0.75 * cos + 0.375 * sin, 0.75, 0.75 * sin + 0.375 * cos),
            new Vec3(scaled.bounds().getXsize(), scaled.bounds().maxY - scaled.bounds().minY, scaled.bounds().maxZ - scaled.bounds().minZ));
    }

    @Test
    void renderedPoseReachesTheServerAtTheReportInterval() {
        client.render();
        client.render();
        // Two renders at time 0 give the client a pose, but the server still has none.
        assertNull(AzHitboxes.getState(client.serverMob));
        client.tick(2);
        // Two ticks later the next render is reported, and the server's boxes match the client's
        // for all four bones.
        client.render();
        for (String name : List.of("body", "head", "handle", "anchor")) {
            assertClose(TestClient.center(client.mob, name), TestClient.center(client.serverMob, name));
        }
        client.tick(1);
        client.mob.yBodyRot = 45;
        client.render();
        // A render only one tick after that report, even with a new yaw, is not sent; the server
        // keeps the pose from time 2.
        assertEquals(2, AzHitboxes.getState(client.serverMob).poseTime());
    }

    @Test
    void offscreenHoldersInRangeArePosedAndReported() {
        var far = new TestWorld.TestMob(client.level);
        far.setPos(100, 0, 0);
        client.level.addFreshEntity(far);
        AzHitboxClientHooks.tickOffscreen();
        client.tick(2);
        AzHitboxClientHooks.tickOffscreen();
        // Nothing was rendered, so the server mob's head box comes from the offscreen passes
        // alone.
        assertClose(new Vec3(0, 1.75, 0), TestClient.center(client.serverMob, "head"));
        // The mob at x 100 lies outside the offscreen range and gets no pose.
        assertNull(AzHitboxes.getState(far));

        // Rendered on the last tick: the offscreen pass leaves it alone.
        Minecraft.getInstance().setConnection(null);
        client.tick(2);
        client.render();
        Minecraft.getInstance().setConnection(new ClientPacketListener(client.serverPlayer));
        client.tick(1);
        AzHitboxClientHooks.tickOffscreen();
        // The pose still dates from the render at time 4, not from the offscreen pass at time 5.
        assertEquals(4, AzHitboxes.getState(client.mob).poseTime());
    }

    @Test
    void attackAndInteractNameTheBoxTheyAimAt() {
        client.render();
        client.render();
        client.lookAt(TestClient.center(client.mob, "head"));
        // Aiming at the head's centre makes onAttack name the head box, and the server turns the 4
        // damage dealt into 8.
        AzHitboxClientHooks.onAttack(client.player, client.mob);
        assertEquals(8.0F, AzHitboxDamageTracker.applyHurt(client.serverMob,
                new DamageSource(client.serverPlayer, client.serverPlayer), 4.0F));

        client.lookAt(TestClient.center(client.mob, "handle"));
        // Aiming at the handle makes onInteract name that box, which the server's interact then
        // receives as the box interacted with.
        AzHitboxClientHooks.onInteract(client.player, client.mob);
        assertEquals(InteractionResult.SUCCESS, AzHitboxInteractions.interact(client.serverPlayer, client.serverMob, InteractionHand.MAIN_HAND));
        assertEquals("handle", client.serverMob.interacted.name());
    }

    @Test
    void debugOverlayDrawsEachBoxInItsColour() {
        Minecraft.getInstance().getEntityRenderDispatcher().setRenderHitBoxes(true);
        client.render();
        client.render();
        List<BufferBuilder.Vertex> lines = client.buffers.get(RenderType.lines()).vertices();
        // Four boxes, each drawn as 12 edges of two vertices, give 96 line vertices.
        assertEquals(4 * 12 * 2, lines.size());
        // Each box's vertices start at a multiple of 24, and the first of each shows that box's
        // colour.
        assertEquals(List.of(51, 255, 51), colour(lines.get(0)));
        assertEquals(List.of(255, 63, 63), colour(lines.get(24)));
        assertEquals(List.of(51, 229, 229), colour(lines.get(48)));
        assertEquals(List.of(255, 216, 25), colour(lines.get(72)));
    }

    private static List<Integer> colour(BufferBuilder.Vertex vertex) {
        return List.of(vertex.red, vertex.green, vertex.blue);
    }

    private static void assertClose(Vec3 expected, Vec3 actual) {
        assertTrue(expected.distanceTo(actual) < 1e-4, () -> "expected " + expected + " but was " + actual);
    }
}
