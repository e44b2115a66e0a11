package mod.azure.azurelib.common.socket;

import mod.azure.azurelib.common.animation.AzAnimator;
import mod.azure.azurelib.common.animation.AzAnimatorAccessor;
import mod.azure.azurelib.common.model.AzBakedModel;
import mod.azure.azurelib.common.model.AzBone;
import mod.azure.azurelib.common.model.AzBoneLocator;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Client only pose-driven resolution of a {@link AzBoneSocket}.
 * Matches how AzureLib renderer evaluates the bone
 *
 * @see AzBone#getLocalSpaceMatrix()
 * @see AzBoneSockets
 */
final class AzBoneSocketsClient {
    // reusable buffers
    private static final Matrix3f BASIS = new Matrix3f();
    /**
     * Shared static buffers make resolve unsafe to call from more than one thread at once, and
     * unsafe to re-enter.
     */
    private static final Matrix3f ROTATION = new Matrix3f();
    private static final Vector3f POINT = new Vector3f();

    private AzBoneSocketsClient() {}

    static boolean resolve(Entity entity, AzBoneSocket socket, float partialTick, AzSocketTransform dest) {
        // Entities without an animator, or whose animator has no context yet, cannot be resolved
        // from the pose.
        AzAnimator < Object, Entity > animator = AzAnimatorAccessor.getOrNull(entity);

        if (animator == null || animator.context() == null)
            return false;
        AzBakedModel model = animator.context().boneCache().getBakedModel();
        AzBone bone;
        AzBoneLocator locator = null;
        // a locator socket is found through the bone that owns the locator
        if (socket.locator() != null) {
            bone = findLocatorBone(model, socket.locator());
            if (bone == null)
                return false;
            // If the locator name exists on several bones, the first bone in map iteration order
            // wins.
            locator = bone.getLocators().get(socket.locator());
        } else {
            bone = model.getBoneOrNull(socket.bone());
            if (bone == null)
                return false;
        }
        // matrices are only tracked once requested, so the pose is available from a later render
        if (!bone.isTrackingMatrices()) {
            // The first query only turns tracking on and fails; later renders fill the matrix, and
            // queries succeed after that.
            bone.setTrackingMatrices(true);
            return false;
        }
        // locator offsets add to the socket's own
        float offsetX = socket.offsetX() + (locator == null ? 0 : locator.offsetX());
        // Offsets are summed in model units, with X negated in the transform below just like
        // place().
        float offsetY = socket.offsetY() + (locator == null ? 0 : locator.offsetY());
        float offsetZ = socket.offsetZ() + (locator == null ? 0 : locator.offsetZ());
        // The bone's tracked pose. Nothing below recomputes this, so the socket can only be as current as this matrix.
        Matrix4f localSpace = bone.getLocalSpaceMatrix();
        // origin = offset point
        localSpace.transformPosition(-offsetX / 16f, offsetY / 16f, offsetZ / 16f, POINT);
        //rotation the socket to bone
        localSpace.get3x3(BASIS);
        if (locator != null)
            BASIS.mul(AzBoneSockets.socketRotation(locator.rotationX(), locator.rotationY(), locator.rotationZ(), ROTATION));
        // The socket rotation is applied after the locator's, just as in the render path.
        BASIS.mul(AzBoneSockets.socketRotation(socket.rotationX(), socket.rotationY(), socket.rotationZ(), ROTATION));
        // The model pose is relative to the entity, so lift it into world space by the entity's interpolated position.
        Vec3 position = entity.getPosition(partialTick);
        // The local-space matrix is relative to the entity, so the interpolated entity position is
        // added to move it into world space.
        AzBoneSockets.setFromBasis(dest, position.x + POINT.x, position.y + POINT.y, position.z + POINT.z, BASIS);
        return true;
    }

    // Finds the bone that owns the named locator
    @Nullable
    static AzBone findLocatorBone(AzBakedModel model, String locatorName) {
        // This is a linear search over every bone on each call.
        for (AzBone bone: model.getBonesByName().values())
            if (bone.getLocators().containsKey(locatorName))
                return bone;
        return null;
    }
}
