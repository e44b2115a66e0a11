package mod.azure.azurelib.common.cache.object;

/**
 * One face of a cube: its four vertices.
 */
public record GeoQuad(GeoVertex[] vertices) {}
