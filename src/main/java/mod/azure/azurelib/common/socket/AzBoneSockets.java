package mod.azure.azurelib.common.socket;

import mod.azure.azurelib.common.hitbox.AzHitboxes;
import mod.azure.azurelib.common.hitbox.AzOrientedBox;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3f;
import org.joml.Vector3f;

/**
 * Platform-free hub for resolving the world-space transform of a {@link AzBoneSocket}.
 * <p>
 * Responsibility split:
 * <ul>
 *     <li>Client response - uses the animated bone pose, to match the client rendering</li>
 *     <li>Common response - falls back to the socket's hitbox, works server side and when the client pose is unavailable</li>
 * </ul>
 *
 * @see AzSocketTransform
 * @see AzBoneSocket
 * @see Entity
 */
public final class AzBoneSockets {
    /**
     * This is π/180 as a float, for converting degrees to radians.
     */
    private static final float DEG_TO_RAD = 0.017453292F;

    private AzBoneSockets() {}

    /**
     * Resolves a socket and writes the transform into {@code dest}.
     *
     * @param entity      the entity being rendered
     * @param socket      the socket that the content will be rendered
     * @param partialTick the partial tick (the interpolation of client call)
     * @param dest        the transform that the rendered content uses
     * @return true if resolved, or false when the socket could not be resolved
     */
    public static boolean resolve(Entity entity, AzBoneSocket socket, float partialTick, AzSocketTransform dest) {
        // prefer the client pose, otherwise fall back to the hitbox
        if (entity.level().isClientSide && AzBoneSocketsClient.resolve(entity, socket, partialTick, dest))
            return true;
        // Server side, or when the client pose is unavailable, the hitbox path is the only source.
        return resolveThroughHitbox(entity, socket, dest);
    }

    /**
     * Resolves a socket to a world position.
     *
     * @param entity      the entity being rendered
     * @param socket      the socket that the content will be rendered
     * @param partialTick the partial tick (0..1; the interpolation of the client call)
     * @return the position where the socket is located, or null when it cannot be resolved
     */
    @Nullable
    public static Vec3 position(Entity entity, AzBoneSocket socket, float partialTick) {
        AzSocketTransform dest = new AzSocketTransform();
        // A new transform is allocated on each call; callers that query often can reuse one
        // through resolve.
        return resolve(entity, socket, partialTick, dest) ? dest.position() : null;
    }

    // server/common fallback - we have no rendered pose to refer to, so a socket that names a hitbox uses that hitbox's centre as its origin.
    private static boolean resolveThroughHitbox(Entity entity, AzBoneSocket socket, AzSocketTransform dest) {
        // Without a named hitbox there is no server-side origin, so the socket counts as
        // unresolved.
        if (socket.serverHitbox() == null)
            return false;
        AzOrientedBox box = AzHitboxes.getWorldBox(entity, socket.serverHitbox());
        if (box == null)
            return false;
        // the socket's own rotation is applied on top of the hitbox's orientation
        Matrix3f boxRotation = new Matrix3f(
                (float) box.axisX().x, (float) box.axisX().y, (float) box.axisX().z,
                (float) box.axisY().x, (float) box.axisY().y, (float) box.axisY().z,
                (float) box.axisZ().x, (float) box.axisZ().y, (float) box.axisZ().z);
        // Multiplying on the right applies the socket rotation within the hitbox's local frame.
        boxRotation.mul(socketRotation(socket.rotationX(), socket.rotationY(), socket.rotationZ(), new Matrix3f()));
        // The box axes are taken to be unit length, so the transform gets a scale of 1/16 per
        // model unit.
        setFromBasis(dest, box.centerX(), box.centerY(), box.centerZ(), boxRotation);
        return true;
    }

    // socket rotation in degrees to a matrix, with Y and X negated like bone rotations
    static Matrix3f socketRotation(float rotationX, float rotationY, float rotationZ, Matrix3f dest) {
        // The same Z·Y·X order and negations as AzAttachmentLayer.rotate keep both paths
        // consistent.
        return dest.rotationZYX(rotationZ * DEG_TO_RAD, -rotationY * DEG_TO_RAD, -rotationX * DEG_TO_RAD);
    }

    // shared transform building-block
    static void setFromBasis(AzSocketTransform dest, double x, double y, double z, Matrix3f basis) {
        // The columns are the transformed basis vectors; their lengths carry any scale into
        // AzSocketTransform.set.
        Vector3f axisX = basis.getColumn(0, new Vector3f());
        Vector3f axisY = basis.getColumn(1, new Vector3f());
        Vector3f axisZ = basis.getColumn(2, new Vector3f());
        dest.set(x, y, z, axisX, axisY, axisZ);
    }

}
