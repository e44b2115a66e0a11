/*
 * Checks that GeoMesh expands indexed quad corners into per-corner positions. It also checks that
 * GeoSkinnedMesh refuses inverse bind matrices until it gets a bind pose with one matrix per bone,
 * and that it then returns the inverses of those rest matrices.
 */
package mod.azure.azurelib.common.cache.object;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import mod.azure.azurelib.common.model.factory.primitive.MeshPolygons;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class GeoMeshTest {

    /** Two quads sharing an edge: six positions, eight corners. */
    private static final MeshPolygons STRIP = new MeshPolygons(
            new float[] {0, 0, 0, 1, 0, 0, 2, 0, 0, 0, 1, 0, 1, 1, 0, 2, 1, 0},
            new int[] {0, 1, 4, 3, 1, 2, 5, 4},
            new float[24], new float[16], new float[] {0, 0, 1, 1});

    @Test
    void meshExpandsIndexedPositionsPerCorner() {
        GeoMesh mesh = GeoMesh.of(STRIP);
        assertEquals(2, mesh.quadCount());
        // Eight corners of three components each give 24; component 15 is the x of corner 5.
        assertEquals(24, mesh.positionComponentCount());
        // Corner 5 is position 2 (2, 0, 0), corner 2 is position 4 (1, 1, 0).
        assertEquals(2, mesh.position(15));
        assertArrayEquals(new float[] {1, 1, 0}, new float[] {mesh.position(6), mesh.position(7), mesh.position(8)});
        assertFalse(mesh.isEmpty());
    }

    @Test
    void skinnedMeshBindsTheInverseOfEachRestMatrix() {
        GeoSkinnedMesh skin = new GeoSkinnedMesh("arm", new String[] {"upper", "lower"}, STRIP, new int[32], new float[32]);
        // An unbound skin has no inverse bind matrices, and a bind pose needs one matrix per bone
        // name, two here.
        assertThrows(IllegalStateException.class, () -> skin.inverseBindMatrix(0));
        assertThrows(IllegalArgumentException.class, () -> skin.withBindPose(new Matrix4fc[] {new Matrix4f()}));

        Matrix4f rest = new Matrix4f().translation(0, 2, 0).rotateZ(1);
        GeoSkinnedMesh bound = skin.withBindPose(new Matrix4fc[] {new Matrix4f(), rest});
        // withBindPose returns a new mesh and leaves the receiver unbound.
        assertFalse(skin.isBound());
        // Applying the rest matrix and then its inverse bind matrix must return the point
        // unchanged.
        Vector3f point = bound.inverseBindMatrix(1).transformPosition(rest.transformPosition(new Vector3f(3, 4, 5)), new Vector3f());
        assertTrue(point.distance(3, 4, 5) < 1e-5);
        // Six positions come from the 18 floats of STRIP, not from the eight corners.
        assertEquals(6, bound.positionCount());
    }
}
