package mod.azure.azurelib.common.cache.object;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector3f;

/**
 * A cube of a bone: its faces (an entry is null where a face has no texture) and the transform that places its
 * vertices in bone space.
 */
public record GeoCube(@Nullable GeoQuad[] quads, Transform transform) {

    /**
     * The cube's own pose: a rotation about its pivot, or the identity.
     */
    public record Transform(boolean identity, Matrix4fc pose) {

        /** No transform. */
        public static final Transform IDENTITY = new Transform(true, new Matrix4f());

        /** A transform by the matrix. */
        public static Transform of(Matrix4fc pose) {
            return new Transform(false, pose);
        }
    }

    /**
     * The six faces of the box between the two corners (model blocks), placed by {@code transform}.
     */
    public static GeoCube box(float minX, float minY, float minZ, float maxX, float maxY, float maxZ, Transform transform) {
        // Index 0 picks the min corner and index 1 the max.
        float[] xs = {minX, maxX};
        float[] ys = {minY, maxY};
        float[] zs = {minZ, maxZ};
        GeoQuad[] quads = new GeoQuad[6];
        for (int axis = 0; axis < 3; axis++) {
            for (int side = 0; side < 2; side++) {
                GeoVertex[] vertices = new GeoVertex[4];
                for (int corner = 0; corner < 4; corner++) {
                    // The face keeps this axis at one side; the other two axes walk its four corners.
                    int[] pick = new int[3];
                    pick[axis] = side;
                    // The corners go (0,0), (1,0), (1,1), (0,1) on the next two axes, walking the
                    // face's edge. For X at side 0: (minY,minZ), (maxY,minZ), (maxY,maxZ),
                    // (minY,maxZ).
                    pick[(axis + 1) % 3] = corner == 1 || corner == 2 ? 1 : 0;
                    pick[(axis + 2) % 3] = corner >= 2 ? 1 : 0;
                    vertices[corner] = new GeoVertex(new Vector3f(xs[pick[0]], ys[pick[1]], zs[pick[2]]));
                }
                // Slots go -X, +X, -Y, +Y, -Z, +Z.
                quads[axis * 2 + side] = new GeoQuad(vertices);
            }
        }
        // Corners are stored as given; the transform is kept alongside, not applied here.
        return new GeoCube(quads, transform);
    }
}
