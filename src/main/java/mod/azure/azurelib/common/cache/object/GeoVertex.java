package mod.azure.azurelib.common.cache.object;

import org.joml.Vector3fc;

/**
 * A cube vertex, in model blocks.
 */
public record GeoVertex(Vector3fc position) {}
