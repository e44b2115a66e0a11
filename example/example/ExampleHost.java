/*
 * Runs the hitbox library end to end in one process and prints what each step yields. A server and
 * a client level each get a player and a golem, and each pair shares one entity id. The Minecraft
 * singleton is wired with the client level, the client player and a connection around the server
 * player before the library starts. Three rendered frames pose the client golem. Then client hooks
 * and server calls are paired for an attack, an interaction and a projectile sweep, and the
 * server-side results are printed.
 */
package example;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import mod.azure.azurelib.AzureLib;
import mod.azure.azurelib.AzureLibClient;
import mod.azure.azurelib.common.animation.AzAnimator;
import mod.azure.azurelib.common.cache.object.GeoCube;
import mod.azure.azurelib.common.hitbox.AzHitboxCollision;
import mod.azure.azurelib.common.hitbox.AzHitboxDamageTracker;
import mod.azure.azurelib.common.hitbox.AzHitboxHit;
import mod.azure.azurelib.common.hitbox.AzHitboxHolder;
import mod.azure.azurelib.common.hitbox.AzHitboxInteractions;
import mod.azure.azurelib.common.hitbox.AzHitboxRole;
import mod.azure.azurelib.common.hitbox.AzHitboxSet;
import mod.azure.azurelib.common.hitbox.AzHitboxes;
import mod.azure.azurelib.common.hitbox.client.AzHitboxClientHooks;
import mod.azure.azurelib.common.model.AzBakedModel;
import mod.azure.azurelib.common.model.AzBone;
import mod.azure.azurelib.common.model.AzBoneLocator;
import mod.azure.azurelib.common.render.entity.AzEntityRenderer;
import mod.azure.azurelib.common.socket.AzAttachment;
import mod.azure.azurelib.common.socket.AzAttachmentLayer;
import mod.azure.azurelib.common.socket.AzBoneSocket;
import mod.azure.azurelib.common.socket.AzBoneSockets;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Does the host's part for the library: a server and a client joined by a connection, the library's starts, one
 * hitbox holder with its renderer, and a few ticks in which each hook is called where Minecraft, with the
 * library's mixins, would call it.
 */
public final class ExampleHost {

    static final EntityType<Golem> GOLEM = new EntityType<>("golem", 1.0F, 2.0F, 10);
    /**
     * A socket on the body bone, moved -6, 4, 0 from it; the attachment layer below draws the
     * sword here.
     */
    static final AzBoneSocket HAND = new AzBoneSocket("body", null, -6, 4, 0, 0, 0, 0, null);
    static final AzBoneSocket ANCHOR = new AzBoneSocket("anchor", null, 0, 0, 0, 0, 0, 0, "anchor");

    /** The holder: one box of each role, the head's damage doubled. */
    static final class Golem extends LivingEntity implements AzHitboxHolder {
        /**
         * One static set shared by every Golem. Head and body stay COMBAT boxes fitted to their
         * cubes, and only the head changes damage. The lever and anchor bones carry no cubes in
         * model(), and these two boxes get authored sizes in model pixels.
         */
        static final AzHitboxSet HITBOXES = AzHitboxSet.builder()
                .add("head", box -> box.damageMultiplier(2))
                .add("body")
                .add("lever", box -> box.role(AzHitboxRole.INTERACT).size(4, 4, 4))
                .add("anchor", box -> box.role(AzHitboxRole.ANCHOR).size(2, 2, 2))
                .build();

        Golem(Level level) {
            super(GOLEM, level);
        }

        @Override
        public AzHitboxSet getHitboxSet() {
            return HITBOXES;
        }

        @Override
        public InteractionResult onHitboxInteract(AzHitboxHit hit, Player player, InteractionHand hand) {
            // Accepts every interaction, whichever box was hit; the server-side interact call
            // prints this result.
            return InteractionResult.SUCCESS;
        }
    }

    private ExampleHost() {}

    static AzBakedModel model() {
        // The body cube spans 0.5 to 1.5 blocks in height and the head cube 1.5 to 2. The
        // projectile sweep at height 1.75 therefore runs inside the head's height band.
        AzBone body = new AzBone("body", 0, 12, 0, new Vector3f(), List.of(GeoCube.box(-0.3F, 0.5F, -0.3F, 0.3F, 1.5F, 0.3F,
                GeoCube.Transform.IDENTITY)), List.of(), List.of());
        body.addChild(new AzBone("head", 0, 24, 0, new Vector3f(), List.of(GeoCube.box(-0.25F, 1.5F, -0.25F, 0.25F, 2, 0.25F,
                GeoCube.Transform.IDENTITY)), List.of(), List.of()));
        body.addChild(new AzBone("lever", -12, 16, 0, new Vector3f(), List.of(), List.of(), List.of()));
        // Only this bone carries a locator, offset 0, 0, -4 from it.
        body.addChild(new AzBone("anchor", 0, 20, -6, new Vector3f(), List.of(), List.of(),
                List.of(new AzBoneLocator("muzzle", 0, 0, -4, 0, 0, 0))));
        return new AzBakedModel(List.of(body));
    }

    public static void main(String[] args) {
        // The worlds: a server with its player, a client with its own, joined by a connection.
        ServerLevel serverLevel = new ServerLevel();
        ClientLevel clientLevel = new ClientLevel();
        ServerPlayer serverPlayer = new ServerPlayer(serverLevel);
        LocalPlayer player = new LocalPlayer(clientLevel);
        // Both players stand at the same spot, so aiming on the client and on the server starts
        // from one eye position.
        for (Player each : List.of(serverPlayer, player)) {
            each.setPos(0, 0, -2.5);
        }
        // The client copies of the player and the golem take the server copies' ids, so one number
        // names the same entity on both sides.
        player.setId(serverPlayer.getId());
        serverLevel.addFreshEntity(serverPlayer);
        clientLevel.addFreshEntity(player);
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.level = clientLevel;
        minecraft.player = player;
        minecraft.setConnection(new ClientPacketListener(serverPlayer));

        // The common start registers the three serverbound hitbox packets. It runs before any hook
        // below can send one, and before the client start.
        AzureLib.initialize();
        AzureLibClient.initialize();
        ItemStack sword = new ItemStack(new Item(new Item.Properties()));
        // The attachment's function ignores the golem, so every golem draws the same sword stack
        // at HAND.
        var renderer = (AzEntityRenderer<Golem>) minecraft.getEntityRenderDispatcher().register(GOLEM,
                context -> new AzEntityRenderer<Golem>(context, model(), RenderType.entityCutoutNoCull(
                        ResourceLocation.fromNamespaceAndPath("example", "golem")), AzAnimator::new)
                        .addRenderLayer(new AzAttachmentLayer<UUID, Golem>().attach(HAND, AzAttachment.item(golem -> sword,
                                ItemDisplayContext.THIRD_PERSON_RIGHT_HAND))));
        System.out.println("start: packets registered, Golem renderer with an attachment layer registered");

        Golem serverGolem = new Golem(serverLevel);
        Golem golem = new Golem(clientLevel);
        golem.setId(serverGolem.getId());
        serverLevel.addFreshEntity(serverGolem);
        clientLevel.addFreshEntity(golem);

        // Frames: the first turns bone tracking on, later ones capture and report the pose.
        Map<RenderType, BufferBuilder> buffers = new HashMap<>();
        // Makes one BufferBuilder per render type on first request. Clearing the map each tick
        // leaves only the last frame's vertices to read afterwards.
        MultiBufferSource bufferSource = type -> buffers.computeIfAbsent(type, key -> new BufferBuilder());
        for (int tick = 0; tick < 3; tick++) {
            serverLevel.setGameTime(tick);
            clientLevel.setGameTime(tick);
            buffers.clear();
            // The client golem is the only one rendered; the server golem never passes through a
            // renderer.
            renderer.render(golem, golem.getYRot(), 1, new PoseStack(), bufferSource, 0xF000F0);
        }
        System.out.println("render: client head box at " + AzHitboxes.getWorldBox(golem, "head").center()
                + ", server head box at " + AzHitboxes.getWorldBox(serverGolem, "head").center());
        // Reads the first vertex written to the cutout buffer in the last frame and prints it
        // beside the HAND socket's position at partial tick 1.
        BufferBuilder.Vertex item = buffers.get(RenderType.cutout()).vertices().get(0);
        System.out.println("attachment: sword drawn at " + new Vec3(item.x, item.y, item.z) + ", socket at "
                + AzBoneSockets.position(golem, HAND, 1));

        // Attack aimed at the head: the client names the box, the server's damage uses its multiplier.
        look(player, AzHitboxes.getWorldBox(golem, "head").center());
        // The server player turns toward the client's head box as well, so both sides face the
        // same point.
        look(serverPlayer, AzHitboxes.getWorldBox(golem, "head").center());
        AzHitboxClientHooks.onAttack(player, golem);
        // The player is both the direct and the causing entity here. The projectile step later
        // passes the arrow as direct and the player as cause.
        DamageSource punch = new DamageSource(serverPlayer, serverPlayer);
        hurt(serverGolem, punch, "attack");

        // Interaction aimed at the lever.
        look(player, AzHitboxes.getWorldBox(golem, "lever").center());
        AzHitboxClientHooks.onInteract(player, golem);
        System.out.println("interact: " + AzHitboxInteractions.interact(serverPlayer, serverGolem, InteractionHand.MAIN_HAND));

        // A projectile sweep through the head, as vanilla runs it with the library's hooks.
        Entity arrow = new Entity(new EntityType<>("arrow", 0.5F, 0.5F, 4), serverLevel) {};
        Vec3 from = new Vec3(-5, 1.75, 0);
        Vec3 to = new Vec3(5, 1.75, 0);
        // Mirrors a vanilla projectile search: begin the query, collect candidates in the swept
        // area, capture each candidate's box and clip the segment against it. The boxes' result
        // then passes through finishProjectileQuery. The supplier passed to clip is the plain
        // bounding-box test.
        AzHitboxCollision.begin(AzHitboxCollision.Query.PROJECTILE);
        EntityHitResult result = null;
        for (Entity candidate : AzHitboxCollision.findCandidates(new AABB(from.x, from.y, from.z, to.x, to.y, to.z),
                area -> serverLevel.getEntities(arrow, area, entity -> entity == serverGolem))) {
            AABB box = AzHitboxCollision.captureCandidate(candidate, candidate.getBoundingBox());
            Optional<Vec3> hit = AzHitboxCollision.clip(box, from, to, () -> box.clip(from, to));
            if (hit.isPresent()) {
                result = new EntityHitResult(candidate, hit.get());
            }
        }
        result = AzHitboxCollision.finishProjectileQuery(result, arrow);
        System.out.println("projectile: hit at " + result.getLocation());
        hurt(serverGolem, new DamageSource(arrow, serverPlayer), "projectile");

        // Reads the anchor socket on the server golem at partial tick 0, although that golem was
        // never rendered.
        System.out.println("socket: anchor on the server at " + AzBoneSockets.position(serverGolem, ANCHOR, 0));
    }

    /** The hurt path with the library's hooks before and after it. */
    private static void hurt(Golem golem, DamageSource source, String step) {
        float amount = AzHitboxDamageTracker.applyHurt(golem, source, 4);
        golem.hurt(source, amount);
        AzHitboxHit hit = AzHitboxDamageTracker.takeAccepted(golem, source);
        System.out.println(step + ": 4 damage on " + (hit == null ? "no box" : hit.name()) + " became " + amount
                + ", health " + golem.getHealth());
    }

    /**
     * Yaw is -atan2(dx, dz) in degrees, so a target straight along +Z gives 0 and one along +X
     * gives -90. Pitch is -atan2(dy, horizontal distance), so a target 1 up and 1 away gives -45,
     * looking up.
     */
    private static void look(Player player, Vec3 target) {
        Vec3 delta = target.subtract(player.getEyePosition());
        player.setYRot((float) -Math.toDegrees(Math.atan2(delta.x, delta.z)));
        player.setXRot((float) -Math.toDegrees(Math.atan2(delta.y, Math.hypot(delta.x, delta.z))));
    }
}
