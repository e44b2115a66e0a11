package mod.azure.azurelib.common.hitbox.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashSet;
import java.util.Set;

import mod.azure.azurelib.AzureLib;
import mod.azure.azurelib.common.cache.object.GeoCube;
import mod.azure.azurelib.common.cache.object.GeoMesh;
import mod.azure.azurelib.common.cache.object.GeoQuad;
import mod.azure.azurelib.common.cache.object.GeoVertex;
import mod.azure.azurelib.common.hitbox.AzHitbox;
import mod.azure.azurelib.common.hitbox.AzHitboxClientAccess;
import mod.azure.azurelib.common.hitbox.AzHitboxHit;
import mod.azure.azurelib.common.hitbox.AzHitboxHolder;
import mod.azure.azurelib.common.hitbox.AzHitboxInteractions;
import mod.azure.azurelib.common.hitbox.AzHitboxRole;
import mod.azure.azurelib.common.hitbox.AzHitboxSet;
import mod.azure.azurelib.common.hitbox.AzHitboxState;
import mod.azure.azurelib.common.hitbox.AzHitboxSync;
import mod.azure.azurelib.common.hitbox.AzHitboxes;
import mod.azure.azurelib.common.hitbox.AzOrientedBox;
import mod.azure.azurelib.common.model.AzBakedModel;
import mod.azure.azurelib.common.model.AzBone;
import mod.azure.azurelib.common.network.packet.AzHitboxAttackPacket;
import mod.azure.azurelib.common.network.packet.AzHitboxInteractPacket;
import mod.azure.azurelib.common.network.packet.AzHitboxPosePacket;
import mod.azure.azurelib.common.platform.Services;
import mod.azure.azurelib.common.render.entity.AzEntityRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Client-side hitbox hooks: captures each hitbox's box from the bone matrices after rendering (or
 * after an offscreen pose pass), draws the debug overlay, and reports poses as well as attack and
 * interact hits to the server.
 */
public final class AzHitboxClientHooks {

    /**
     * Maximum distance from the local player within which poses are reported and offscreen
     * entities are posed.
     */
    private static final double REPORT_RANGE = 64.0;

    private static final Set<String> WARNED_MISSING = new HashSet<>();

    private static final Vector3f SCRATCH_CENTER = new Vector3f();
    private static final Vector3f SCRATCH_SCALE = new Vector3f();
    private static final Quaternionf SCRATCH_ROTATION = new Quaternionf();

    private AzHitboxClientHooks() {
        throw new UnsupportedOperationException();
    }

    /**
     * After a hitbox holder renders: refresh its hitbox state from the pose that was just drawn,
     * mark it rendered, paint the debug overlay when enabled, and report the pose to the server.
     * Entities that are not hitbox holders are ignored.
     */
    public static void afterEntityRender(
        Entity entity,
        AzBakedModel modelAccess,
        float partialTick,
        MultiBufferSource bufferSource,
        boolean debug) {
        if (!(entity instanceof AzHitboxHolder)) {
            return;
        }
        var state = AzHitboxes.getOrCreateState(entity);
        if (state == null) {
            return;
        }
        // Capture must run before the debug draw and the report, both of which read the freshly
        // committed boxes.
        capture(entity, modelAccess, state, partialTick);
        // Marking the render time is what lets tickOffscreen skip this entity and avoid posing it
        // twice.
        AzHitboxClientAccess.markRendered(state, entity.level().getGameTime());
        if (debug) {
            renderDebug(entity, state, bufferSource, partialTick);
        }
        report(entity, state);
    }

    /**
     * Capture and report the pose of an entity that was posed by the offscreen pose pass instead
     * of being rendered.
     */
    public static void afterOffscreenPose(
        Entity entity,
        AzBakedModel modelAccess,
        float partialTick) {
        var state = AzHitboxes.getOrCreateState(entity);
        if (state == null) {
            return;
        }
        capture(entity, modelAccess, state, partialTick);
        report(entity, state);
    }

    /**
     * Drive offscreen poses for hitbox holders within report range that were not rendered during
     * the previous tick and are due for a report. Does nothing without a level, player or
     * connection.
     */
    public static void tickOffscreen() {
        var minecraft = Minecraft.getInstance();
        var level = minecraft.level;
        var player = minecraft.player;
        if (level == null || player == null || minecraft.getConnection() == null) {
            return;
        }
        long now = level.getGameTime();
        EntityRenderDispatcher dispatcher = minecraft.getEntityRenderDispatcher();
        for (var entity : level.entitiesForRendering()) {
            // Range is compared on squared distance to avoid a square root; 64 blocks gives a
            // limit of 4096.
            if (!(entity instanceof AzHitboxHolder)
                || entity.isRemoved()
                || player.distanceToSqr(entity) > REPORT_RANGE * REPORT_RANGE) {
                continue;
            }
            var state = AzHitboxes.getOrCreateState(entity);
            // An entity rendered in this or the previous tick is skipped, because
            // afterEntityRender already captures and reports it.
            if (state == null
                || AzHitboxClientAccess.wasRenderedSince(state, now - 1)
                || !AzHitboxSync.isReportDue(state, now)) {
                continue;
            }
            // Only AzureLib renderers can run the offscreen pose pass; holders drawn by other
            // renderers are skipped.
            if (dispatcher.getRenderer(entity) instanceof AzEntityRenderer<?> renderer) {
                poseOffscreen(renderer, entity);
            }
        }
    }

    /** Runs the renderer's offscreen pose pass for the entity. */
    private static <E extends Entity> void poseOffscreen(AzEntityRenderer<?> renderer, Entity entity) {
        ((AzEntityRenderer<E>) renderer).poseOffscreen((E) entity, 0);
    }

    /**
     * Capture every hitbox's current box from its bone's local-space matrix and commit the result
     * together with the entity's render yaw. Hitboxes whose bone is missing, not yet tracked,
     * hidden or without a fit box become inactive; LOD-hidden bones keep their previous box.
     */
    private static void capture(Entity entity, AzBakedModel model, AzHitboxState state, float partialTick) {
        AzHitboxSet set = state.set();
        // The fit cache is keyed by the model's UUID, so fits computed for one model are not
        // reused after the entity switches models.
        float[][] fits = AzHitboxClientAccess.fitCache(state, model.getModelUUID());
        for (int i = 0, n = set.size(); i < n; i++) {
            AzHitbox hitbox = set.get(i);
            AzBone bone = model.getBoneOrNull(hitbox.bone());
            if (bone == null) {
                warnMissing(entity, hitbox);
                AzHitboxClientAccess.setInactive(state, i);
                continue;
            }
            // The bone only has matrices after a render with tracking enabled, so a hitbox is
            // inactive for its first capture.
            if (!bone.isTrackingMatrices()) {
                // First sighting: enable matrix tracking and stay inactive until the bone has matrices.
                bone.setTrackingMatrices(true);
                AzHitboxClientAccess.setInactive(state, i);
                continue;
            }
            Visibility visibility = visibility(bone);
            if (visibility == Visibility.HIDDEN) {
                AzHitboxClientAccess.setInactive(state, i);
                continue;
            }
            if (visibility == Visibility.STALE) {
                // LOD-hidden: leave the previously captured box untouched.
                continue;
            }
            float[] fit = fits[i];
            if (fit == null) {
                fit = fitBoneSpaceBox(bone, hitbox);
                // Cached per model; a null fit is retried on the next capture.
                fits[i] = fit;
            }
            if (fit == null) {
                AzHitboxClientAccess.setInactive(state, i);
                continue;
            }
            Matrix4f matrix = bone.getLocalSpaceMatrix();
            // The scratch vectors are shared statics, so capture must run on one thread and their
            // values must be read before the next hitbox overwrites them.
            Vector3f center = matrix.transformPosition(fit[0], fit[1], fit[2], SCRATCH_CENTER);
            // The fitted half extents are multiplied by the absolute bone scale so mirrored bones
            // with negative scale still yield non-negative sizes; the sign is carried by the
            // rotation instead.
            Vector3f scale = matrix.getScale(SCRATCH_SCALE);
            Quaternionf rotation = matrix.getUnnormalizedRotation(SCRATCH_ROTATION);
            AzHitboxClientAccess.setBox(
                state,
                i,
                center.x,
                center.y,
                center.z,
                fit[3] * Math.abs(scale.x),
                fit[4] * Math.abs(scale.y),
                fit[5] * Math.abs(scale.z),
                rotation.x,
                rotation.y,
                rotation.z,
                rotation.w);
        }
        // The commit runs once after every hitbox has been updated, stamping the game time and the
        // same yaw the renderer applied so world boxes line up with the drawn pose.
        AzHitboxClientAccess.commit(
            state,
            entity,
            entity.level().getGameTime(),
            renderYaw(entity, partialTick));
    }

    /**
     * Computes the hitbox's box in bone space, relative to the bone's pivot: the bounds of the
     * bone's cubes and meshes when the hitbox fits them, otherwise the authored size, then the
     * authored offset and inflate. Returns {center, half extents}, or null when there is nothing
     * to fit or the box collapses to zero size.
     */
    private static float[] fitBoneSpaceBox(AzBone bone, AzHitbox hitbox) {
        // Pivots are stored in model pixels; dividing by 16 converts them to blocks so they match
        // vertex positions, e.g. a pivot of 24 becomes 1.5.
        float pivotX = bone.getPivotX() / 16f;
        float pivotY = bone.getPivotY() / 16f;
        float pivotZ = bone.getPivotZ() / 16f;

        float minX = Float.POSITIVE_INFINITY, minY = Float.POSITIVE_INFINITY, minZ = Float.POSITIVE_INFINITY;
        float maxX = Float.NEGATIVE_INFINITY, maxY = Float.NEGATIVE_INFINITY, maxZ = Float.NEGATIVE_INFINITY;
        Vector3f scratch = new Vector3f();
        for (GeoCube cube : bone.getCubes()) {
            GeoCube.Transform transform = cube.transform();
            for (GeoQuad quad : cube.quads()) {
                if (quad == null) continue;
                for (GeoVertex vertex : quad.vertices()) {
                    scratch.set(vertex.position());
                    // Identity transforms are skipped to avoid a matrix multiply per vertex;
                    // otherwise the cube's pose moves the vertex into bone space before bounds are
                    // taken.
                    if (!transform.identity()) transform.pose().transformPosition(scratch);
                    minX = Math.min(minX, scratch.x - pivotX);
                    minY = Math.min(minY, scratch.y - pivotY);
                    minZ = Math.min(minZ, scratch.z - pivotZ);
                    maxX = Math.max(maxX, scratch.x - pivotX);
                    maxY = Math.max(maxY, scratch.y - pivotY);
                    maxZ = Math.max(maxZ, scratch.z - pivotZ);
                }
            }
        }
        for (GeoMesh mesh : bone.getMeshes()) {
            // Mesh positions are packed as consecutive x, y, z floats, so the index steps by
            // three.
            for (int component = 0; component < mesh.positionComponentCount(); component += 3) {
                minX = Math.min(minX, mesh.position(component) - pivotX);
                minY = Math.min(minY, mesh.position(component + 1) - pivotY);
                minZ = Math.min(minZ, mesh.position(component + 2) - pivotZ);
                maxX = Math.max(maxX, mesh.position(component) - pivotX);
                maxY = Math.max(maxY, mesh.position(component + 1) - pivotY);
                maxZ = Math.max(maxZ, mesh.position(component + 2) - pivotZ);
            }
        }
        // Both bounds stay at their infinite start values when no vertex or mesh position was
        // read, so min <= max is false exactly when the bone has no geometry.
        boolean hasCubes = minX <= maxX;

        float centerX = 0, centerY = 0, centerZ = 0;
        // Center on the geometry's bounds midpoint unless the hitbox is anchored at the pivot.
        if (hasCubes && !hitbox.anchorAtPivot()) {
            centerX = (minX + maxX) * 0.5f;
            centerY = (minY + maxY) * 0.5f;
            centerZ = (minZ + maxZ) * 0.5f;
        }
        float halfX, halfY, halfZ;
        if (hitbox.fitsCubes()) {
            if (!hasCubes) {
                AzureLib.LOGGER.warn("Hitbox '{}' fits bone '{}', which has no cubes; give it an explicit size",
                    hitbox.name(), hitbox.bone());
                return null;
            }
            halfX = (maxX - minX) * 0.5f;
            halfY = (maxY - minY) * 0.5f;
            halfZ = (maxZ - minZ) * 0.5f;
        } else {
            // Authored sizes are full extents in model pixels.
            halfX = hitbox.sizeX() / 32f;
            halfY = hitbox.sizeY() / 32f;
            halfZ = hitbox.sizeZ() / 32f;
        }
        // Inflate is added to each half extent, so an inflate of 2 pixels widens every axis by 2 /
        // 16 = 0.125 blocks on both sides; a negative inflate shrinks the box and is clamped at
        // zero below.
        halfX += hitbox.inflate() / 16f;
        halfY += hitbox.inflate() / 16f;
        halfZ += hitbox.inflate() / 16f;
        halfX = Math.max(0, halfX);
        halfY = Math.max(0, halfY);
        halfZ = Math.max(0, halfZ);
        // Only a box with all three half extents at zero is rejected; a flat box with one non-zero
        // axis is still returned.
        if (halfX == 0 && halfY == 0 && halfZ == 0) {
            return null;
        }
        // The X offset is subtracted while Y and Z are added, so a positive offsetX moves the box
        // toward negative bone-space X; authored offsets are in model pixels, so 8 gives 0.5
        // blocks.
        return new float[] {
            centerX - hitbox.offsetX() / 16f,
            centerY + hitbox.offsetY() / 16f,
            centerZ + hitbox.offsetZ() / 16f,
            halfX,
            halfY,
            halfZ,
        };
    }

    /**
     * Whether the bone is drawn ({@link #VISIBLE}), hidden ({@link #HIDDEN}), or hidden through
     * LOD ({@link #STALE}). A bone counts as hidden when it is hidden itself, has zero scale, or
     * has an ancestor that hides its children or has zero scale.
     */
    private enum Visibility {
        VISIBLE, HIDDEN, STALE
    }

    private static Visibility visibility(AzBone bone) {
        if (bone.isHidden()) {
            // A LOD-hidden bone reports STALE so its last captured box is kept rather than
            // cleared.
            return bone.getLodHidden() ? Visibility.STALE : Visibility.HIDDEN;
        }
        if (isZeroScale(bone)) {
            return Visibility.HIDDEN;
        }
        var ancestor = bone.getParent();
        while (ancestor != null) {
            // Since && binds tighter than ||, this reads as (hidden and hiding children) or zero
            // scale; a hidden ancestor that does not hide its children leaves this bone visible.
            if (ancestor.isHidden() && ancestor.isHidingChildren() || isZeroScale(ancestor)) {
                return ancestor.getLodHidden() ? Visibility.STALE : Visibility.HIDDEN;
            }
            ancestor = ancestor.getParent();
        }
        return Visibility.VISIBLE;
    }

    private static boolean isZeroScale(AzBone bone) {
        return bone.getScaleX() == 0 && bone.getScaleY() == 0 && bone.getScaleZ() == 0;
    }

    /** The yaw the renderer just applied: living entities lerp their body yaw, others use the entity's. */
    private static float renderYaw(Entity entity, float partialTick) {
        if (entity instanceof LivingEntity living) {
            return Mth.rotLerp(partialTick, living.yBodyRotO, living.yBodyRot);
        }
        return entity.getYRot();
    }

    /**
     * Report the freshly captured pose to the server when the entity is in the player's level,
     * within report range, and {@link AzHitboxSync#shouldReport} allows it.
     */
    private static void report(Entity entity, AzHitboxState state) {
        var minecraft = Minecraft.getInstance();
        var player = minecraft.player;
        // Poses from entities in another level are not reported, since the server could not match
        // them to the player's world.
        if (player == null || minecraft.getConnection() == null || entity.level() != player.level()) {
            return;
        }
        if (player.distanceToSqr(entity) > REPORT_RANGE * REPORT_RANGE) {
            return;
        }
        if (!AzHitboxSync.shouldReport(state, entity.level().getGameTime())) {
            return;
        }
        AzHitboxPosePacket packet = AzHitboxSync.buildReport(entity, state);
        if (packet != null) {
            Services.NETWORK.sendToServer(packet);
        }
    }

    /**
     * Paint the captured world boxes as wireframe: cyan for interact hitboxes, amber for anchors,
     * red for damage multipliers above one, blue for multipliers below one, green otherwise.
     */
    private static void renderDebug(
        Entity entity,
        AzHitboxState state,
        MultiBufferSource bufferSource,
        float partialTick) {
        Vec3 camera = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();
        Vec3 interpolated = entity.getPosition(partialTick);
        // World boxes are built at the entity's current position; this shift moves them to the
        // interpolated render position and makes them camera-relative, as the line render type
        // expects.
        double shiftX = interpolated.x - entity.getX() - camera.x;
        double shiftY = interpolated.y - entity.getY() - camera.y;
        double shiftZ = interpolated.z - entity.getZ() - camera.z;

        VertexConsumer buffer = bufferSource.getBuffer(RenderType.lines());
        // A fresh pose stack gives an identity pose, so vertices are used as already shifted.
        PoseStack.Pose pose = new PoseStack().last();
        AzOrientedBox[] boxes = state.worldBoxes(entity);
        AzHitboxSet set = state.set();
        for (int i = 0; i < boxes.length; i++) {
            AzOrientedBox box = boxes[i];
            if (box == null) {
                continue;
            }
            AzHitbox hitbox = set.get(i);
            float multiplier = hitbox.damageMultiplier();
            float red = 0.2f, green = 1.0f, blue = 0.2f;
            if (hitbox.role() == AzHitboxRole.INTERACT) {
                red = 0.2f;
                green = 0.9f;
                blue = 0.9f;
            } else if (hitbox.role() == AzHitboxRole.ANCHOR) {
                red = 1.0f;
                green = 0.85f;
                blue = 0.1f;
            } else if (multiplier > 1) {
                red = 1.0f;
                green = 0.25f;
                blue = 0.25f;
            } else if (multiplier < 1) {
                red = 0.3f;
                green = 0.5f;
                blue = 1.0f;
            }
            Vec3[] corners = box.corners();
            // Corner indices encode one axis per bit; each edge joins a corner to the one
            // differing in a single bit, giving 8 × 3 / 2 = 12 edges.
            for (int a = 0; a < 8; a++) {
                for (int axis = 1; axis < 8; axis <<= 1) {
                    if ((a & axis) == 0) {
                        drawEdge(buffer, pose, corners[a], corners[a | axis], shiftX, shiftY, shiftZ, red, green, blue);
                    }
                }
            }
        }
    }

    private static void drawEdge(
        VertexConsumer buffer,
        PoseStack.Pose pose,
        Vec3 from,
        Vec3 to,
        double shiftX,
        double shiftY,
        double shiftZ,
        float red,
        float green,
        float blue) {
        float nx = (float) (to.x - from.x);
        float ny = (float) (to.y - from.y);
        float nz = (float) (to.z - from.z);
        float length = Mth.sqrt(nx * nx + ny * ny + nz * nz);
        // Degenerate edges are skipped because their normal cannot be normalised without dividing
        // by zero.
        if (length < 1.0E-6f) {
            return;
        }
        nx /= length;
        ny /= length;
        nz /= length;
        buffer.addVertex(pose, (float) (from.x + shiftX), (float) (from.y + shiftY), (float) (from.z + shiftZ))
            .setColor(red, green, blue, 1)
            .setNormal(pose, nx, ny, nz);
        buffer.addVertex(pose, (float) (to.x + shiftX), (float) (to.y + shiftY), (float) (to.z + shiftZ))
            .setColor(red, green, blue, 1)
            .setNormal(pose, nx, ny, nz);
    }

    /** Attack-entity hook: if the look ray hits one of this entity's combat hitboxes, name it to the server. */
    public static void onAttack(Player player, Entity target) {
        if (!(target instanceof AzHitboxHolder) || Minecraft.getInstance().getConnection() == null) {
            return;
        }
        Vec3 from = player.getEyePosition();
        // The ray length uses the player's entity interaction range so hits beyond reach are not
        // reported.
        double reach = player.entityInteractionRange();
        Vec3 to = from.add(player.getViewVector(1f).scale(reach));
        // Any pickable hitbox can block the ray, but only a combat hitbox is sent, so a non-combat
        // box in front suppresses the packet.
        AzHitboxes.raycast(target, from, to, AzHitbox::isPickable)
            .filter(hit -> hit.hitbox().role() == AzHitboxRole.COMBAT)
            .ifPresent(hit ->
                Services.NETWORK.sendToServer(new AzHitboxAttackPacket(target.getId(), hit.index()))
            );
    }

    /** Interact hook: if the player looks at one of this entity's hitboxes, name it to the server. */
    public static void onInteract(Player player, Entity target) {
        if (!(target instanceof AzHitboxHolder) || Minecraft.getInstance().getConnection() == null) {
            return;
        }
        AzHitboxHit hit = AzHitboxInteractions.findLookedAt(player, target);
        if (hit != null) {
            Services.NETWORK.sendToServer(new AzHitboxInteractPacket(target.getId(), hit.index()));
        }
    }

    private static void warnMissing(Entity entity, AzHitbox hitbox) {
        // Warnings are keyed by entity type and bone, so each missing bone is logged once per type
        // for the whole session.
        String key = entity.getType() + "/" + hitbox.bone();
        if (WARNED_MISSING.add(key)) {
            AzureLib.LOGGER.warn("Hitbox '{}' on {} references bone '{}', which is not in the model",
                hitbox.name(), entity.getType(), hitbox.bone());
        }
    }
}
