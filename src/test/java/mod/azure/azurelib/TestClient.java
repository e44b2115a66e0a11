/*
 * Builds a paired test setup: a server level and a client level, each with its own copy of the
 * player and the test mob, where each client copy takes its server copy's entity id. The
 * constructor wires the client side into Minecraft's singleton and links it to the server player
 * through a packet listener. It also registers the mob's renderer, which draws the model from
 * model() into buffers that tests read back. render(), tick() and lookAt() then drive both sides,
 * and center() reads where a named hitbox sits in the world.
 */
package mod.azure.azurelib;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import mod.azure.azurelib.common.animation.AzAnimator;
import mod.azure.azurelib.common.cache.object.GeoCube;
import mod.azure.azurelib.common.hitbox.AzHitboxes;
import mod.azure.azurelib.common.model.AzBakedModel;
import mod.azure.azurelib.common.model.AzBone;
import mod.azure.azurelib.common.model.AzBoneLocator;
import mod.azure.azurelib.common.render.entity.AzEntityRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * A server and a client joined by a connection, each with the test mob, and the mob's renderer registered.
 */
public final class TestClient {

    /**
     * The registered renderer draws in this render type, so tests find its vertices under this key
     * in buffers.
     */
    public static final RenderType MODEL_TYPE = RenderType.entityCutoutNoCull(ResourceLocation.fromNamespaceAndPath("test", "mob"));

    public final ServerLevel serverLevel = new ServerLevel();
    public final ClientLevel level = new ClientLevel();
    /**
     * The client player is placed at the same point in the constructor, so both copies start at
     * one position.
     */
    public final ServerPlayer serverPlayer = TestWorld.player(serverLevel, 0, 0, -2.5);
    public final LocalPlayer player = new LocalPlayer(level);
    public final TestWorld.TestMob serverMob = TestWorld.spawn(serverLevel);
    /**
     * Client copy of serverMob; it takes serverMob's id before it is added to the client level.
     */
    public final TestWorld.TestMob mob = new TestWorld.TestMob(level);
    public final AzEntityRenderer<TestWorld.TestMob> renderer;
    public final Map<RenderType, BufferBuilder> buffers = new HashMap<>();
    /**
     * Creates one BufferBuilder per render type on first request and keeps it, so every draw of a
     * type lands in one builder that tests can inspect afterwards.
     */
    public final MultiBufferSource bufferSource = type -> buffers.computeIfAbsent(type, key -> new BufferBuilder());

    public TestClient() {
        AzureLib.initialize();
        // Each client copy takes its server copy's id before it is added to the client level.
        player.setId(serverPlayer.getId());
        player.setPos(0, 0, -2.5);
        level.addFreshEntity(player);
        mob.setId(serverMob.getId());
        level.addFreshEntity(mob);
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.level = level;
        minecraft.player = player;
        // The client's connection is built on the server player, joining the two sides.
        minecraft.setConnection(new ClientPacketListener(serverPlayer));
        // With hitbox drawing off, render() passes false to the hitbox hooks as
        // shouldRenderHitBoxes.
        minecraft.getEntityRenderDispatcher().setRenderHitBoxes(false);
        // register hands back the renderer the factory builds, cast to its own type; the factory
        // gives each mob without an animator a fresh AzAnimator.
        renderer = (AzEntityRenderer<TestWorld.TestMob>) minecraft.getEntityRenderDispatcher().register(TestWorld.MOB,
                context -> new AzEntityRenderer<>(context, model(), MODEL_TYPE, AzAnimator<UUID, TestWorld.TestMob>::new));
    }

    /**
     * The mob's model, bones named after the layout's boxes: a body cube, a head cube above it, a handle bone to
     * the mob's right and an anchor bone in front with a locator "muzzle".
     */
    public static AzBakedModel model() {
        // The bone names match the four boxes of TestWorld.layout(). Only body and head hold
        // cubes, so a render adds 24 vertices for each, six four-vertex faces per cube.
        AzBone body = bone("body", 0, 12, 0, GeoCube.box(-0.3F, 0.5F, -0.3F, 0.3F, 1.5F, 0.3F, GeoCube.Transform.IDENTITY));
        body.addChild(bone("head", 0, 24, 0, GeoCube.box(-0.25F, 1.5F, -0.25F, 0.25F, 2.0F, 0.25F, GeoCube.Transform.IDENTITY)));
        body.addChild(bone("handle", -12, 16, 0));
        // Built directly to attach the locator muzzle, set 4 further along negative Z from the
        // anchor's pivot at Z -6.
        body.addChild(new AzBone("anchor", 0, 20, -6, new Vector3f(), List.of(), List.of(),
                List.of(new AzBoneLocator("muzzle", 0, 0, -4, 0, 0, 0))));
        return new AzBakedModel(List.of(body));
    }

    /**
     * Shorthand for a bone with the given cubes, a zero vector and no locators.
     */
    public static AzBone bone(String name, float pivotX, float pivotY, float pivotZ, GeoCube... cubes) {
        return new AzBone(name, pivotX, pivotY, pivotZ, new Vector3f(), List.of(cubes), List.of(), List.of());
    }

    /** Renders the mob as the dispatcher would, the camera at the world origin. */
    public void render() {
        // With the camera at the origin, the pose is only the translation to the mob. The renderer
        // inverts that top matrix as its origin, so bone matrices come out relative to the mob. A
        // partial tick of 1.0 makes rotLerp return the current yBodyRot rather than a blend with
        // the last tick's.
        PoseStack poseStack = new PoseStack();
        poseStack.translate(mob.getX(), mob.getY(), mob.getZ());
        renderer.render(mob, mob.getYRot(), 1.0F, poseStack, bufferSource, 0xF000F0);
    }

    /** Advances both sides' game time. */
    public void tick(int ticks) {
        // Both clocks move by the same amount, so the two sides keep the same game time.
        serverLevel.setGameTime(serverLevel.getGameTime() + ticks);
        level.setGameTime(level.getGameTime() + ticks);
    }

    /** Turns both copies of the player to look at {@code target}. */
    public void lookAt(Vec3 target) {
        // Yaw is minus atan2(dx, dz) in degrees: a target along +Z gives 0, one along +X gives
        // -90. Pitch is minus the elevation angle, so a target above the eye gives a negative
        // pitch.
        for (Player each : List.of(player, serverPlayer)) {
            Vec3 delta = target.subtract(each.getEyePosition());
            each.setYRot((float) -Math.toDegrees(Math.atan2(delta.x, delta.z)));
            each.setXRot((float) -Math.toDegrees(Math.atan2(delta.y, Math.hypot(delta.x, delta.z))));
        }
    }

    /**
     * World-space centre of the entity's hitbox named box.
     */
    public static Vec3 center(Entity entity, String box) {
        return AzHitboxes.getWorldBox(entity, box).center();
    }
}
