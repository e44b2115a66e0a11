/*
 * Checks the client-to-server hitbox traffic. The pose, attack and interact packets each reach
 * their server handlers, the server accepts pose reports from one reporter at a time and validates
 * them, and the client builds reports of ten floats per active box and decides when to send them.
 */
package mod.azure.azurelib.common.hitbox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import mod.azure.azurelib.AzureLib;
import mod.azure.azurelib.TestWorld;
import mod.azure.azurelib.common.network.packet.AzHitboxAttackPacket;
import mod.azure.azurelib.common.network.packet.AzHitboxInteractPacket;
import mod.azure.azurelib.common.network.packet.AzHitboxPosePacket;
import mod.azure.azurelib.common.platform.Services;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class AzHitboxSyncTest {

    /**
     * One flag for each box of the four-box test layout.
     */
    private static final boolean[] ALL = {true, true, true, true};

    private final ServerLevel level = new ServerLevel();
    private final TestWorld.TestMob mob = TestWorld.spawn(level);
    private final ServerPlayer player = TestWorld.player(level, 0, 0, -2);

    AzHitboxSyncTest() {
        AzureLib.initialize();
        // A client connection for the player lets sendToServer deliver packets to the server
        // handlers as that player.
        Minecraft.getInstance().setConnection(new ClientPacketListener(player));
    }

    @AfterEach
    void disconnect() {
        // Clears the shared client connection so that it does not leak into other tests.
        Minecraft.getInstance().setConnection(null);
    }

    @Test
    void eachPacketSentFromTheClientRunsItsServerHandler() {
        // Each packet takes effect at once: the pose sets the handle centre, the attack claims the
        // head and the interact claims the handle.
        Services.NETWORK.sendToServer(new AzHitboxPosePacket(mob.getId(), 0, ALL, TestWorld.poseData()));
        assertEquals(new Vec3(1, 1, 0), AzHitboxes.getWorldBox(mob, "handle").center());

        Services.NETWORK.sendToServer(new AzHitboxAttackPacket(mob.getId(), 1));
        assertEquals(8.0F, AzHitboxDamageTracker.applyHurt(mob, new DamageSource(player, player), 4.0F));

        Services.NETWORK.sendToServer(new AzHitboxInteractPacket(mob.getId(), 2));
        assertEquals(InteractionResult.SUCCESS, AzHitboxInteractions.interact(player, mob, InteractionHand.MAIN_HAND));
    }

    @Test
    void theServerKeepsOneReporterAndChecksEachReport() {
        TestWorld.pose(mob, player);
        long posed = AzHitboxes.getState(mob).poseTime();

        // A mask of the wrong length, and a sender farther away than the reporter, are ignored.
        level.setGameTime(1);
        // One mask entry for a four-box set.
        AzHitboxSync.acceptReport(player, mob, 0, new boolean[] {true}, new float[10]);
        ServerPlayer far = TestWorld.player(level, 0, 0, -6);
        AzHitboxSync.acceptReport(far, mob, 0, ALL, TestWorld.poseData());
        assertEquals(posed, AzHitboxes.getState(mob).poseTime());

        // A much closer sender takes over; a box beyond reach is dropped and half extents are clamped.
        ServerPlayer close = TestWorld.player(level, 0, 0, -1);
        float[] data = TestWorld.poseData();
        // Each box takes ten floats, its centre, then its half extents, then its rotation: index
        // 10 moves the head's centre x out of reach, and index 23 is the handle's half extent
        // along x.
        data[10] = 50;
        data[23] = 100;
        AzHitboxSync.acceptReport(close, mob, 0, ALL, data);
        // The accepted report stamps the current game time, 1.
        assertEquals(1, AzHitboxes.getState(mob).poseTime());
        assertNull(AzHitboxes.getWorldBox(mob, "head"));
        // The handle's half extent is clamped to 4 around its centre x of 1.
        assertEquals(1 + 4, AzHitboxes.getWorldBox(mob, "handle").bounds().maxX, 1e-6);
    }

    @Test
    void reportsAreBuiltForActiveBoxesAtTheInterval() {
        TestWorld.pose(mob, player);
        AzHitboxState state = AzHitboxes.getState(mob);
        AzHitboxPosePacket report = AzHitboxSync.buildReport(mob, state);
        // Four active boxes at ten floats each give 40; index 11 is the head's centre y.
        assertEquals(40, report.data().length);
        assertEquals(2.5F, report.data()[11]);
        assertTrue(AzHitboxSync.shouldReport(state, 10));
        assertFalse(AzHitboxSync.shouldReport(state, 11));
        assertTrue(AzHitboxSync.isReportDue(state, 12));
    }
}
