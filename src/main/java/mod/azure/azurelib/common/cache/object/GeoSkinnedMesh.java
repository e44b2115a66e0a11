package mod.azure.azurelib.common.cache.object;

import mod.azure.azurelib.common.model.factory.primitive.MeshPolygons;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Matrix4fc;

/**
 * A mesh with per-vertex joint influences.
 *
 * <p>Influence arrays hold {@link #MAX_INFLUENCES} slots per vertex.</p>
 */
public final class GeoSkinnedMesh {

    /** The number of influence slots per vertex. */
    public static final int MAX_INFLUENCES = 4;

    private final String name;
    private final String[] joints;
    private final MeshPolygons polygons;
    private final int[] influenceJoints;
    private final float[] influenceWeights;
    /**
     * This is null until withBindPose runs; otherwise it holds one matrix per joint in joint
     * order.
     */
    private final Matrix4fc @Nullable [] inverseBindMatrices;

    /**
     * Creates an unbound skinned mesh without inverse bind matrices.
     * Call {@link #withBindPose} to bind it.
     *
     * @param name node name the mesh was authored on
     * @param joints joint node names; influence joint indices point into this
     * @param polygons the mesh geometry
     * @param joints4 packed joint indices
     * @param weights packed influence weights in the same layout
     */
    public GeoSkinnedMesh(String name, String[] joints, MeshPolygons polygons, int[] joints4, float[] weights) {
        this(name, joints, polygons, joints4, weights, null);
    }

    private GeoSkinnedMesh(String name, String[] joints, MeshPolygons polygons, int[] joints4, float[] weights, Matrix4fc @Nullable [] inverses) {
        // The inverse matrices are stored as given, without a clone. Only withBindPose passes a
        // non-null array, and that array is freshly built and never escapes.
        this.inverseBindMatrices = inverses;
        this.name = name;
        // Joints and influence arrays are cloned. The polygons are shared by reference, so the
        // mesh depends on them not being changed elsewhere.
        this.joints = joints.clone();
        this.polygons = polygons;
        // Influences are packed MAX_INFLUENCES slots per vertex, so vertex v uses slots 4v to 4v +
        // 3.
        this.influenceJoints = joints4.clone();
        this.influenceWeights = weights.clone();
    }

    /**
     * The node name the mesh was authored on.
     *
     * @return node name
     */
    public String name() {
        return name;
    }

    /**
     * The skin's joint node names.
     *
     * @return a defensive copy
     */
    public String[] joints() {
        return joints.clone();
    }

    /**
     * The number of joints in the skin.
     *
     * @return joint count
     */
    public int jointCount() {
        return joints.length;
    }

    /**
     * Reads one joint name without copying the array.
     *
     * @param index joint index
     * @return the joint node name
     */
    public String joint(int index) {
        return joints[index];
    }

    /**
     * The geometry the mesh was bound against.
     *
     * @return the mesh geometry
     */
    public MeshPolygons polygons() {
        return polygons;
    }

    /**
     * The number of vertices to skin.
     *
     * @return position count
     */
    public int positionCount() {
        return polygons.positionCount();
    }

    /**
     * The packed joint indices.
     *
     * @return a defensive copy
     */
    public int[] influenceJoints() {
        return influenceJoints.clone();
    }

    /**
     * The packed influence weights.
     *
     * @return a defensive copy
     */
    public float[] influenceWeights() {
        return influenceWeights.clone();
    }

    /**
     * One packed joint index.
     *
     * @param slot index into the packed array
     * @return the joint index
     */
    public int influenceJoint(int slot) {
        return influenceJoints[slot];
    }

    /**
     * One packed influence weight.
     *
     * @param slot index into the packed array
     * @return the weight
     */
    public float influenceWeight(int slot) {
        return influenceWeights[slot];
    }

    /**
     * Whether the skin has inverse bind matrices.
     *
     * @return {@code true} for a mesh returned by {@link #withBindPose}
     */
    public boolean isBound() {
        return inverseBindMatrices != null;
    }

    /**
     * The inverse bind matrices, one per joint.
     *
     * @return a defensive copy, or {@code null} while unbound
     */
    public Matrix4fc @Nullable [] inverseBindMatrices() {
        // The array is copied, but the Matrix4fc elements are shared; they are read-only views.
        return inverseBindMatrices != null ? inverseBindMatrices.clone() : null;
    }

    /**
     * Reads a single inverse bind matrix without the defensive copy in {@link #inverseBindMatrices()}.
     *
     * @param joint joint index, in {@code [0, jointCount())}
     * @return the matrix
     * @throws IllegalStateException if the mesh has not been bound
     */
    public Matrix4fc inverseBindMatrix(int joint) {
        if (inverseBindMatrices == null) {
            throw new IllegalStateException("Skinned mesh '" + name + "' is not bound");
        }
        // An index outside [0, jointCount()) throws ArrayIndexOutOfBoundsException.
        return inverseBindMatrices[joint];
    }

    /**
     * Binds the skin by inverting each joint's rest matrix into its inverse bind matrix.
     *
     * @param restLocal each joint's rest matrix, in {@link #joint} order
     * @return a bound copy
     * @throws IllegalArgumentException if {@code restLocal} does not match {@link #jointCount()}
     */
    public GeoSkinnedMesh withBindPose(Matrix4fc[] restLocal) {
        // One rest matrix per joint is required, because the inverse matrices are indexed by the
        // same joint indices as the influences.
        if (restLocal.length != joints.length) {
            throw new IllegalArgumentException(
                    "Skinned mesh '" + name + "' has " + joints.length + " joints but " + restLocal.length + " rest matrices were given"
            );
        }
        Matrix4fc[] ibm = new Matrix4fc[restLocal.length];
        for (int joint = 0; joint < restLocal.length; joint++) {
            // The rest matrix is copied before invert(), which mutates in place, so the caller's
            // matrices stay unchanged. A singular matrix is not detected here.
            ibm[joint] = new Matrix4f(restLocal[joint]).invert();
        }
        // This returns a new instance and leaves this one unbound. Calling it again on a bound
        // mesh replaces the matrices in the copy.
        return new GeoSkinnedMesh(name, joints, polygons, influenceJoints, influenceWeights, ibm);
    }

    /**
     * Whether this mesh has no geometry to emit.
     *
     * @return {@code true} for a zero-quad mesh
     */
    public boolean isEmpty() {
        return polygons.quadCount() == 0;
    }
}
