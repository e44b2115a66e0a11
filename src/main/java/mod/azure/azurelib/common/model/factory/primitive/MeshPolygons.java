package mod.azure.azurelib.common.model.factory.primitive;

/**
 * An indexed quad mesh: shared vertex positions, and per quad corner the position index, normal and UV.
 */
public final class MeshPolygons {

    /**
     * positions holds three floats per vertex. cornerPositions holds four vertex indices per quad,
     * so quad q uses entries 4q to 4q+3. All the arrays are kept as given.
     */
    private final float[] positions;
    private final int[] cornerPositions;
    private final float[] cornerNormals;
    private final float[] cornerUvs;
    private final float[] uvBounds;

    /**
     * A mesh from its vertex positions ({@code x, y, z} each, model blocks), four position indices per quad, and
     * the corners' normals, UVs and the UV bounds.
     */
    public MeshPolygons(float[] positions, int[] cornerPositions, float[] cornerNormals, float[] cornerUvs, float[] uvBounds) {
        this.positions = positions;
        this.cornerPositions = cornerPositions;
        this.cornerNormals = cornerNormals;
        this.cornerUvs = cornerUvs;
        this.uvBounds = uvBounds;
    }

    /** The number of quads. */
    public int quadCount() {
        // A trailing partial quad is dropped. For example, 10 indices give 2 quads.
        return cornerPositions.length / 4;
    }

    /** The number of vertex positions. */
    public int positionCount() {
        return positions.length / 3;
    }

    /** One component of the flat position array. */
    public float position(int index) {
        // This takes a flat component index, so the Y of vertex v is position(3 * v + 1).
        return positions[index];
    }

    /** The vertex index of a quad corner. */
    public int cornerPosition(int corner) {
        return cornerPositions[corner];
    }

    /** The per-corner normals. */
    public float[] cornerNormals() {
        return cornerNormals;
    }

    /** The per-corner UVs. */
    public float[] cornerUvs() {
        return cornerUvs;
    }

    /** The UV bounds. */
    public float[] uvBounds() {
        return uvBounds;
    }
}
