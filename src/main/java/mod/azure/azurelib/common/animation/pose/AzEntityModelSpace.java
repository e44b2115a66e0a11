package mod.azure.azurelib.common.animation.pose;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Converts positions between the animation model-space (where the bone tree
 * lives), entity-local space (origin at the entity position, un-rotated) and the
 * world.
 *
 * <p>Both horizontal axes are multiplied by the entity scale and the widthScale,
 * y by the entity scale and the heightScale, and the whole thing is rotated onto
 * the render yaw (interpolated body yaw for living entities, entity yaw otherwise).
 *
 * <p>Pitch/roll are not applied here.</p>
 */
public final class AzEntityModelSpace {

    /** Unscaled transform (1:1 width and height). */
    public static final AzEntityModelSpace DEFAULT = new AzEntityModelSpace(1F, 1F);

    private final float widthScale;
    private final float heightScale;

    private AzEntityModelSpace(float widthScale, float heightScale) {
        this.widthScale = widthScale;
        this.heightScale = heightScale;
    }

    public static AzEntityModelSpace scaled(float widthScale, float heightScale) {
        // Exact 1:1 returns the shared instance instead of allocating.
        return widthScale == 1F && heightScale == 1F ? DEFAULT : new AzEntityModelSpace(widthScale, heightScale);
    }

    /** The yaw the entity is drawn with on this partial tick. */
    public static float renderYaw(Entity entity, float partialTick) {
        // rotLerp takes the short way across the ±180 wrap. From 170 to -170 at 0.5 it gives 180,
        // not 0.
        return entity instanceof LivingEntity living
                ? Mth.rotLerp(partialTick, living.yBodyRotO, living.yBodyRot)
                : Mth.rotLerp(partialTick, entity.yRotO, entity.getYRot());
    }

    /** Model-space point to entity-local offset (mutates and returns {@code point}). */
    public Vector3f modelToEntity(Entity entity, float partialTick, Vector3f point) {
        final float scale = entity instanceof LivingEntity living ? living.getScale() : 1F;
        // DEG_TO_RAD is π/180. A yaw of 180 gives angle 0, meaning no rotation.
        final float yaw = (180F - renderYaw(entity, partialTick)) * Mth.DEG_TO_RAD;
        final float cos = (float) Math.cos(yaw);
        final float sin = (float) Math.sin(yaw);
        // Rotation about y. At yaw 90 the angle is 90°, so (1,0,0) becomes (0,0,-1).
        final float x = cos * point.x + sin * point.z;
        final float z = -sin * point.x + cos * point.z;
        // Scale is applied after rotating. Both horizontal axes share widthScale, so scaling and
        // rotation commute.
        return point.set(x * scale * this.widthScale, point.y * scale * this.heightScale,
                z * scale * this.widthScale);
    }

    /** Entity-local offset to model-space (mutates and returns {@code offset}). */
    public Vector3f entityToModel(Entity entity, float partialTick, Vector3f offset) {
        final float scale = entity instanceof LivingEntity living ? living.getScale() : 1F;
        final float sx = scale * this.widthScale;
        final float sy = scale * this.heightScale;
        // A zero scale maps to the origin instead of producing infinity or NaN.
        final float x = sx == 0F ? 0F : offset.x / sx;
        final float y = sy == 0F ? 0F : offset.y / sy;
        final float z = sx == 0F ? 0F : offset.z / sx;
        // Negated angle, so this is the inverse rotation, done after un-scaling, the reverse order
        // of modelToEntity.
        final float yaw = -(180F - renderYaw(entity, partialTick)) * Mth.DEG_TO_RAD;
        final float cos = (float) Math.cos(yaw);
        final float sin = (float) Math.sin(yaw);
        return offset.set(cos * x + sin * z, y, -sin * x + cos * z);
    }

    /** World position into entity-local model-space (the inverse of {@link #modelToWorld}). */
    public Vector3f worldToModel(Entity entity, float partialTick, double worldX, double worldY, double worldZ,
            Vector3f dest) {
        final Vec3 origin = entity.getPosition(partialTick);
        // Subtraction is done in double before narrowing, keeping precision far from the world
        // origin.
        dest.set((float) (worldX - origin.x), (float) (worldY - origin.y), (float) (worldZ - origin.z));
        return entityToModel(entity, partialTick, dest);
    }

    public Vec3 modelToWorld(Entity entity, float partialTick, Vector3fc modelPoint) {
        // Copied because modelToEntity mutates its argument.
        final Vector3f world = modelToEntity(entity, partialTick, new Vector3f(modelPoint));
        return entity.getPosition(partialTick).add(world.x, world.y, world.z);
    }
}
