package mod.azure.azurelib.common.socket;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * A render local coordinate system that describes where to transform a mounted
 * content, it is represent only the pure rotation of bone and a flexible scale
 * per axis, meaning the coordinate system might be set to non uniform scale
 *
 * @see AzBoneSocket
 * @see AzBoneSockets
 * @see AzAttachmentLayer
 */
public final class AzSocketTransform {
	// world space position of the socket's origin
	private double x, y, z;

	// unit-length axes of the socket expressed in world space
	private final Vector3f axisX = new Vector3f(1, 0, 0);
	/**
	 * Unit axes and a 1/16 scale are the identity pose in model units until set is called.
	 */
	private final Vector3f axisY = new Vector3f(0, 1, 0);
	private final Vector3f axisZ = new Vector3f(0, 0, 1);

	/**
	 * The default of 1/16 means one model unit equals 1/16 of a block.
	 */
	private float scaleX = 0.0625f, scaleY = 0.0625f, scaleZ = 0.0625f;

	/**
	 * A world space for a socket's origin, and its rotation is the bone's axes
	 *
	 * @param x     the world x position
	 * @param y     the world y position
	 * @param z     the world z position
	 * @param axisX the socket's x axis, its length being the scale
	 * @param axisY the socket's y axis, its length being the scale
	 * @param axisZ the socket's z axis, its length being the scale
	 */
	void set(double x, double y, double z, Vector3f axisX, Vector3f axisY, Vector3f axisZ) {
		// The caller's vectors are read, not kept, so they can be reused after this call.
		this.x = x;
		this.y = y;
		this.z = z;
		// scale per model unit (1/16 of a block)
		scaleX = axisX.length() / 16f;
		scaleY = axisY.length() / 16f;
		scaleZ = axisZ.length() / 16f;
		// keep only the direction of each axis
		normalizeInto(this.axisX, axisX);
		normalizeInto(this.axisY, axisY);
		normalizeInto(this.axisZ, axisZ);
	}

	// copy the axis into a unit vector
	private static void normalizeInto(Vector3f dest, Vector3f src) {
		float length = src.length();
		// A degenerate axis becomes zero instead of dividing by a near-zero length.
		if (length < 1.0E-8f)
			dest.zero();
		else dest.set(src).div(length);
	}

	public Vec3 position() { return new Vec3(x, y, z); }

	public double x() { return x; }

	public double y() { return y; }

	public double z() { return z; }

	/**
	 * Converts a point in the socket's bounding box space into world space
	 *
	 * @param bbX the x position
	 * @param bbY the y position
	 * @param bbZ the z position
	 * @return the world space position
	 */
	public Vec3 point(float bbX, float bbY, float bbZ) {
		// X is negated to match the mirrored model X used in placement.
		float lx = -bbX * scaleX;
		float ly = bbY * scaleY;
		float lz = bbZ * scaleZ;
		return new Vec3(
				x + axisX.x * lx + axisY.x * ly + axisZ.x * lz,
				y + axisX.y * lx + axisY.y * ly + axisZ.y * lz,
				z + axisX.z * lx + axisY.z * ly + axisZ.z * lz);
	}

	/**
	 * Converts a direction in the socket's bounding box space into a world space unit vector
	 *
	 * @param bbX the x component
	 * @param bbY the y component
	 * @param bbZ the z component
	 * @return the world space unit vector
	 */
	public Vec3 direction(float bbX, float bbY, float bbZ) {
		float lx = -bbX;
		float wx = axisX.x * lx + axisY.x * bbY + axisZ.x * bbZ;
		float wy = axisX.y * lx + axisY.y * bbY + axisZ.y * bbZ;
		float wz = axisX.z * lx + axisY.z * bbY + axisZ.z * bbZ;
		// If every contributing axis is zero, normalize on a zero vector yields non-finite
		// components.
		return new Vec3(wx, wy, wz).normalize();
	}

	/** Forward, along the socket's local -Z axis. */
	public Vec3 forward() { return direction(0, 0, -1); }

	/** Upward, along the socket's local +Y axis. */
	public Vec3 up() { return direction(0, 1, 0); }

	/**
	 * Bounding box basis to a an orientation quaternion
	 *
	 * @param dest the quaternion to write into
	 * @return the dest quaternion
	 */
	public Quaternionf rotation(Quaternionf dest) {
		// setFromNormalized expects orthonormal axes; a zeroed axis produces a meaningless
		// quaternion.
		return dest.setFromNormalized(
				new Matrix3f(
						axisX.x, axisX.y, axisX.z,
						axisY.x, axisY.y, axisY.z,
						axisZ.x, axisZ.y, axisZ.z));
	}
}
