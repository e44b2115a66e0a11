package mod.azure.azurelib.common.cache.object;

import mod.azure.azurelib.common.model.factory.primitive.MeshPolygons;

/**
 * An immutable mesh of quads.
 *
 * <p>Positions are stored pre-flattened ({@code 3 * 4 * quadCount} floats, one vec3 per quad
 * corner) rather than as an indexed array, so reading them needs no index indirection.</p>
 */
public final class GeoMesh {

    private final int quadCount;
    private final float[] positions;
    private final float[] normals;
    private final float[] uvs;
    private final float[] uvBounds;

    /**
     * Creates a mesh from pre-flattened corner data. Arrays are defensively copied.
     *
     * @param quadCount number of quads
     * @param positions corner positions: {@code (x, y, z)} for each of the {@code 4 * quadCount} corners
     * @param normals corner normals
     * @param uvs corner UVs
     * @param uvBounds UV bounds
     */
    public GeoMesh(int quadCount, float[] positions, float[] normals, float[] uvs, float[] uvBounds) {
        this.quadCount = quadCount;
        // Each array is cloned so that later writes to the caller's arrays cannot change this
        // mesh, and the getters below clone again on the way out.
        this.positions = positions.clone();
        this.normals = normals.clone();
        this.uvs = uvs.clone();
        this.uvBounds = uvBounds.clone();
    }

    /**
     * The number of quads in this mesh.
     *
     * @return quad count
     */
    public int quadCount() {
        return quadCount;
    }

    /**
     * The corner positions as a copied array.
     *
     * @return positions of length {@code 3 * 4 * quadCount}
     */
    public float[] positions() {
        // This allocates a copy of 12 floats per quad, so per-component reads should use
        // position(int) instead.
        return positions.clone();
    }

    /**
     * The normals as a copied array.
     *
     * @return normals
     */
    public float[] normals() {
        return normals.clone();
    }

    /**
     * The UVs as a copied array.
     *
     * @return uvs
     */
    public float[] uvs() {
        return uvs.clone();
    }

    /**
     * The UV bounds as a copied array.
     *
     * @return bounds
     */
    public float[] uvBounds() {
        return uvBounds.clone();
    }

    /**
     * The length of the flattened position array.
     *
     * @return component count
     */
    public int positionComponentCount() {
        return positions.length;
    }

    /**
     * Reads one position component without copying the whole array.
     *
     * @param index component index
     * @return the component
     */
    public float position(int index) {
        // There is no bounds check beyond the array's own; valid indices are 0 to
        // positionComponentCount() - 1.
        return positions[index];
    }

    /**
     * Reads one normal component.
     *
     * @param index component index
     * @return the component
     */
    public float normal(int index) {
        return normals[index];
    }

    /**
     * Reads one UV component.
     *
     * @param index component index
     * @return the component
     */
    public float uv(int index) {
        return uvs[index];
    }

    /**
     * Reads one UV bound component.
     *
     * @param index component index
     * @return the component
     */
    public float uvBound(int index) {
        return uvBounds[index];
    }

    /**
     * Copies a polygon mesh into an owning mesh, expanding its indexed positions to one vec3 per corner.
     *
     * @param polygons the source mesh
     * @return an owning copy
     */
    public static GeoMesh of(MeshPolygons polygons) {
        // Four corners per quad; for example, 10 quads give 40 corners and a 120-float position
        // array.
        int cornerCount = polygons.quadCount() * 4;
        float[] positions = new float[cornerCount * 3];
        for (int corner = 0; corner < cornerCount; corner++) {
            // Look up the corner's vertex and copy its position into the corner stream.
            int positionFloat = polygons.cornerPosition(corner) * 3;
            positions[corner * 3] = polygons.position(positionFloat);
            positions[corner * 3 + 1] = polygons.position(positionFloat + 1);
            positions[corner * 3 + 2] = polygons.position(positionFloat + 2);
        }
        // Normals, UVs and bounds are already per corner and pass through as returned; the
        // constructor clones them.
        return new GeoMesh(
            polygons.quadCount(),
            positions,
            polygons.cornerNormals(),
            polygons.cornerUvs(),
            polygons.uvBounds()
        );
    }

    /**
     * Whether this mesh has no geometry to emit.
     *
     * @return {@code true} for a zero-quad mesh
     */
    public boolean isEmpty() {
        return quadCount == 0;
    }
}
