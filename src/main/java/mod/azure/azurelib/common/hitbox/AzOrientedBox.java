package mod.azure.azurelib.common.hitbox;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniond;
import org.joml.Vector3d;

/**
 * An immutable oriented box in world space: a centre, half extents and three unit axes.
 */
public final class AzOrientedBox {

    /** Squared length below which a cross-product axis is parallel edges and cannot separate. */
    private static final double DEGENERATE = 1.0E-12;

    /**
     * These are shared world axes. bounds() also projects onto them to get the axis-aligned
     * extents.
     */
    private static final Vec3 UNIT_X = new Vec3(1, 0, 0);
    private static final Vec3 UNIT_Y = new Vec3(0, 1, 0);
    private static final Vec3 UNIT_Z = new Vec3(0, 0, 1);

    private final Vec3 center;
    /**
     * Entry i of half pairs with entry i of axes. Neither array is exposed or written after
     * construction, which keeps the box immutable.
     */
    private final double[] half;
    private final Vec3[] axes;

    private AzOrientedBox(Vec3 center, double hx, double hy, double hz, Vec3 axisX, Vec3 axisY, Vec3 axisZ) {
        this.center = center;
        this.half = new double[] {hx, hy, hz};
        this.axes = new Vec3[] {axisX, axisY, axisZ};
    }

    /**
     * The axis-aligned box as an oriented box.
     */
    public static AzOrientedBox of(AABB box) {
        return new AzOrientedBox(box.getCenter(), (box.maxX - box.minX) * 0.5, (box.maxY - box.minY) * 0.5,
                (box.maxZ - box.minZ) * 0.5, UNIT_X, UNIT_Y, UNIT_Z);
    }

    /**
     * A box from its centre, half extents and rotation quaternion (normalised here).
     */
    public static AzOrientedBox of(double cx, double cy, double cz, double hx, double hy, double hz,
            double qx, double qy, double qz, double qw) {
        // Normalising keeps the three derived axes at unit length, which the slab, projection and
        // clamping maths below all assume.
        Quaterniond rotation = new Quaterniond(qx, qy, qz, qw).normalize();
        return new AzOrientedBox(new Vec3(cx, cy, cz), hx, hy, hz, axis(rotation, 1, 0, 0), axis(rotation, 0, 1, 0),
                axis(rotation, 0, 0, 1));
    }

    private static Vec3 axis(Quaterniond rotation, double x, double y, double z) {
        Vector3d axis = rotation.transform(new Vector3d(x, y, z));
        return new Vec3(axis.x, axis.y, axis.z);
    }

    /** The centre. */
    public Vec3 center() {
        return center;
    }

    /** The centre's X. */
    public double centerX() {
        return center.x;
    }

    /** The centre's Y. */
    public double centerY() {
        return center.y;
    }

    /** The centre's Z. */
    public double centerZ() {
        return center.z;
    }

    /** The box's local X axis (unit length). */
    public Vec3 axisX() {
        return axes[0];
    }

    /** The box's local Y axis (unit length). */
    public Vec3 axisY() {
        return axes[1];
    }

    /** The box's local Z axis (unit length). */
    public Vec3 axisZ() {
        return axes[2];
    }

    /**
     * The same box with each half extent grown by {@code amount}.
     */
    public AzOrientedBox inflate(double amount) {
        // Each half extent grows by amount on both sides, so each side length grows by twice
        // amount. For example, inflate(0.1) turns a one-block cube into 1.2 blocks.
        return new AzOrientedBox(center, half[0] + amount, half[1] + amount, half[2] + amount, axes[0], axes[1], axes[2]);
    }

    /**
     * The fraction in [0, 1] along {@code from → to} where the segment enters the box, or a negative value on a
     * miss. A segment starting inside gives 0 when {@code hitIfInside}, otherwise a miss.
     */
    public double clipFraction(Vec3 from, Vec3 to, boolean hitIfInside) {
        // This is the slab method. The start and the direction are projected on each box axis.
        // enter is the latest slab entry and exit the earliest slab exit, both as fractions of the
        // segment.
        Vec3 start = from.subtract(center);
        Vec3 delta = to.subtract(from);
        double enter = Double.NEGATIVE_INFINITY;
        double exit = Double.POSITIVE_INFINITY;
        for (int i = 0; i < 3; i++) {
            double p = start.dot(axes[i]);
            double d = delta.dot(axes[i]);
            // A near-zero d would divide into huge or infinite fractions, so this slab is tested
            // by position instead.
            if (Math.abs(d) < DEGENERATE) {
                // Parallel to this slab: inside it for the whole segment, or never.
                if (Math.abs(p) > half[i]) {
                    return -1.0;
                }
                continue;
            }
            // These are the fractions where the segment crosses the slab's two faces, and their
            // order flips with the sign of d. For example, p = -2, d = 4 and half = 1 give 0.25
            // and 0.75.
            double t1 = (-half[i] - p) / d;
            double t2 = (half[i] - p) / d;
            enter = Math.max(enter, Math.min(t1, t2));
            exit = Math.min(exit, Math.max(t1, t2));
        }
        // It misses when the slab intervals do not overlap, when the box lies wholly behind the
        // start, or when it is entered only after the end.
        if (enter > exit || exit < 0.0 || enter > 1.0) {
            return -1.0;
        }
        // A negative enter with a non-negative exit means the start point is already inside the
        // box.
        if (enter < 0.0) {
            return hitIfInside ? 0.0 : -1.0;
        }
        return enter;
    }

    /**
     * Whether the two boxes overlap, by the separating axis test over both boxes' axes and their cross products.
     */
    public boolean intersects(AzOrientedBox other) {
        Vec3 between = other.center.subtract(center);
        for (int i = 0; i < 3; i++) {
            // These are the face normals of both boxes, 6 of the 15 candidate axes.
            if (separates(axes[i], other, between) || separates(other.axes[i], other, between)) {
                return false;
            }
        }
        for (Vec3 mine : axes) {
            for (Vec3 theirs : other.axes) {
                Vec3 axis = mine.cross(theirs);
                // Cross products of near-parallel edges are near zero and are skipped. With
                // parallel edges, the face axes have already decided the result.
                if (axis.lengthSqr() >= DEGENERATE && separates(axis, other, between)) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean separates(Vec3 axis, AzOrientedBox other, Vec3 between) {
        // The axis need not be unit length, because both sides scale by its length alike. Boxes
        // that exactly touch count as overlapping.
        return Math.abs(between.dot(axis)) > radius(axis) + other.radius(axis);
    }

    /** Half the box's extent when projected on {@code axis}. */
    private double radius(Vec3 axis) {
        // For example, an unrotated box with half extents (1, 2, 3) gives 1 on UNIT_X and 3 on
        // UNIT_Z.
        return half[0] * Math.abs(axes[0].dot(axis)) + half[1] * Math.abs(axes[1].dot(axis)) + half[2] * Math.abs(axes[2].dot(axis));
    }

    /**
     * Whether the point is inside the box or on its surface.
     */
    public boolean contains(Vec3 point) {
        Vec3 offset = point.subtract(center);
        for (int i = 0; i < 3; i++) {
            if (Math.abs(offset.dot(axes[i])) > half[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * The smallest axis-aligned box enclosing this one.
     */
    public AABB bounds() {
        // Projecting onto the world axes gives each AABB half extent. For example, a 2x2x2 cube
        // turned 45° about Y gives ex = ez ≈ 1.414 and ey = 1.
        double ex = radius(UNIT_X);
        double ey = radius(UNIT_Y);
        double ez = radius(UNIT_Z);
        return new AABB(center.x - ex, center.y - ey, center.z - ez, center.x + ex, center.y + ey, center.z + ez);
    }

    /**
     * The squared distance from the point to the box, 0 inside.
     */
    public double distanceToSqr(Vec3 point) {
        return closestPoint(point).distanceToSqr(point);
    }

    /**
     * The point of the box nearest to {@code point} (the point itself when inside).
     */
    public Vec3 closestPoint(Vec3 point) {
        Vec3 offset = point.subtract(center);
        Vec3 result = center;
        for (int i = 0; i < 3; i++) {
            // The offset is clamped into each slab, so a point inside keeps every component and
            // maps to itself.
            double along = Math.max(-half[i], Math.min(half[i], offset.dot(axes[i])));
            result = result.add(axes[i].scale(along));
        }
        return result;
    }

    /**
     * The eight corners; in corner {@code i}, bit 0 picks the +X half, bit 1 the +Y half, bit 2 the +Z half.
     */
    public Vec3[] corners() {
        Vec3[] corners = new Vec3[8];
        for (int i = 0; i < 8; i++) {
            Vec3 corner = center;
            for (int axis = 0; axis < 3; axis++) {
                // For example, corner 5 (binary 101) is +X, -Y, +Z.
                double sign = (i & (1 << axis)) != 0 ? 1.0 : -1.0;
                corner = corner.add(axes[axis].scale(sign * half[axis]));
            }
            corners[i] = corner;
        }
        return corners;
    }
}
