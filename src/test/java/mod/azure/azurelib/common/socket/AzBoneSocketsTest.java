/*
 * Checks bone sockets: a point with an offset and a turn relative to a bone, resolved into a
 * position and axes. On the client they come from the rendered bone matrices; on the server, from
 * the hitbox box the socket names as its anchor. The last test draws item and block attachments at
 * sockets through an attachment layer. A socket only resolves once a render after its first query
 * has supplied its bone's matrices.
 */
package mod.azure.azurelib.common.socket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;
import java.util.UUID;

import mod.azure.azurelib.TestClient;
import mod.azure.azurelib.TestWorld;
import mod.azure.azurelib.common.hitbox.AzHitboxSet;
import mod.azure.azurelib.common.hitbox.AzHitboxes;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.junit.jupiter.api.Test;

class AzBoneSocketsTest {

    /**
     * HEAD is offset (0, 4, 0) from its bone and turned 90 degrees about Y. Its last argument, the
     * anchor hitbox, is null, so on the server it resolves to nothing.
     */
    private static final AzBoneSocket HEAD = new AzBoneSocket("head", null, 0, 4, 0, 0, 90, 0, null);
    private static final AzBoneSocket MUZZLE = new AzBoneSocket("anchor", "muzzle", 0, 0, 0, 0, 0, 0, null);

    private final TestClient client = new TestClient();

    /**
     * Setting the old position too makes interpolation give (2, 0, 3) at any partial tick.
     */
    AzBoneSocketsTest() {
        client.mob.setPos(2, 0, 3);
        client.mob.setOldPosAndRot();
    }

    @Test
    void socketsResolveFromTheRenderedPose() {
        // Only the body has a hitbox, so the head's matrices are tracked only because a socket
        // asks for them.
        client.mob.hitboxSet = AzHitboxSet.builder().add("body").build();
        client.render();
        AzSocketTransform transform = new AzSocketTransform();
        // The head has no hitbox, so the first query only asks for its matrices.
        assertFalse(AzBoneSockets.resolve(client.mob, HEAD, 1, transform));
        client.render();
        assertTrue(AzBoneSockets.resolve(client.mob, HEAD, 1, transform));
        assertClose(new Vec3(2, 1.75, 3), transform.position());
        assertClose(new Vec3(-1, 0, 0), transform.forward());
        assertClose(new Vec3(0, 1, 0), transform.up());
        // Local X maps to world +Z here (direction(-1, 0, 0) gives (0, 0, -1)), and 16 local units
        // make one block. So point(16, 0, 0) is (2, 1.75, 3) moved one block in +Z.
        assertClose(new Vec3(2, 1.75, 4), transform.point(16, 0, 0));
        assertClose(new Vec3(0, 0, -1), transform.direction(-1, 0, 0));
        assertTrue(transform.rotation(new Quaternionf()).equals(new Quaternionf().rotationY((float) Math.PI / 2), 1e-5F));

        // MUZZLE's bone has not been queried yet, so its first query fails even after two renders;
        // one more render makes it resolve.
        assertFalse(AzBoneSockets.resolve(client.mob, MUZZLE, 1, transform));
        client.render();
        assertClose(new Vec3(2, 1.25, 3.625), AzBoneSockets.position(client.mob, MUZZLE, 1));
    }

    @Test
    void onTheServerASocketResolvesToItsAnchorHitbox() {
        TestWorld.pose(client.serverMob, client.serverPlayer);
        AzBoneSocket anchored = new AzBoneSocket("anchor", null, 0, 0, 0, 0, 90, 0, "anchor");
        AzSocketTransform transform = new AzSocketTransform();
        assertTrue(AzBoneSockets.resolve(client.serverMob, anchored, 0, transform));
        assertClose(AzHitboxes.getWorldBox(client.serverMob, "anchor").center(), transform.position());
        // The test pose's anchor box is unturned, so only the socket's own 90 degrees turn it.
        assertClose(new Vec3(1, 0, 0), transform.forward());
        // HEAD names no anchor hitbox, so on the server it has no position.
        assertNull(AzBoneSockets.position(client.serverMob, HEAD, 0));
    }

    @Test
    void attachmentsAreDrawnAtTheirSockets() {
        // The one-element arrays let the lambdas read values that the test swaps later.
        ItemStack[] held = {new ItemStack(new Item(new Item.Properties()))};
        BlockState[] block = {new BlockState("stone")};
        client.renderer.addRenderLayer(new AzAttachmentLayer<UUID, TestWorld.TestMob>()
                .attach(HEAD, AzAttachment.item(mob -> held[0], ItemDisplayContext.FIXED))
                .attach(MUZZLE, AzAttachment.block(mob -> block[0])));
        PoseStack poseStack = new PoseStack();
        poseStack.translate(2, 0, 3);
        client.renderer.render(client.mob, 0, 1, poseStack, client.bufferSource, 0);
        client.render();
        // The layer popped every pose it pushed, leaving only the root.
        assertTrue(poseStack.clear());
        List<BufferBuilder.Vertex> items = client.buffers.get(RenderType.cutout()).vertices();
        List<BufferBuilder.Vertex> blocks = client.buffers.get(RenderType.solid()).vertices();
        assertEquals(2, items.size());
        // The last item vertex lies at HEAD's resolved position, and the last block vertex at
        // MUZZLE's.
        assertClose(AzBoneSockets.position(client.mob, HEAD, 1), position(items.get(1)));
        assertClose(AzBoneSockets.position(client.mob, MUZZLE, 1), position(blocks.get(1)));

        held[0] = ItemStack.EMPTY;
        block[0] = null;
        client.render();
        assertEquals(2, items.size());
        // An empty stack and a null block draw nothing, so both vertex counts stay at 2.
        assertEquals(2, blocks.size());
    }

    private static Vec3 position(BufferBuilder.Vertex vertex) {
        return new Vec3(vertex.x, vertex.y, vertex.z);
    }

    private static void assertClose(Vec3 expected, Vec3 actual) {
        assertTrue(expected.distanceTo(actual) < 1e-4, () -> "expected " + expected + " but was " + actual);
    }
}
