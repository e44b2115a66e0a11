package mod.azure.azurelib.common.animation.pose;

import mod.azure.azurelib.common.model.AzBone;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * A bone as a pose modifier sees it; a bone the model lacks reads as zero rotation and ignores writes.
 */
public final class AzPoseBone {

    /**
     * A single shared value, handed out read-only as Vector3fc.
     */
    private static final Vector3fc ZERO = new Vector3f();

    @Nullable
    private final AzBone bone;

    AzPoseBone(@Nullable AzBone bone) {
        this.bone = bone;
    }

    /** Whether the model has the bone. */
    public boolean exists() {
        return bone != null;
    }

    /** Whether writes reach a bone. */
    public boolean isWritable() {
        // Always equal to exists().
        return bone != null;
    }

    /** The rotation so far this frame, radians. */
    public Vector3fc currentRotation() {
        return bone == null ? ZERO : bone.getRotation();
    }

    /** The bind rotation, radians. */
    public Vector3fc bindRotation() {
        return bone == null ? ZERO : bone.getBindRotation();
    }

    /** Adds to the rotation, radians. */
    public void rotate(float x, float y, float z) {
        if (bone != null) {
            Vector3fc rotation = bone.getRotation();
            // Reads, then writes, so calls add up: rotate(0.1, 0, 0) twice raises X by 0.2.
            bone.setRotation(rotation.x() + x, rotation.y() + y, rotation.z() + z);
        }
    }

    /** Sets the rotation, radians. */
    public void setRotation(float x, float y, float z) {
        if (bone != null) {
            bone.setRotation(x, y, z);
        }
    }
}
