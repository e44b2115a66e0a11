// Stand-in for Minecraft 1.21.1's BufferBuilder: keeps each vertex's position and colour in a list instead of
// uploading them, so a run can read what was drawn.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class BufferBuilder implements VertexConsumer {

    /** One drawn vertex: position and colour (0 to 255). */
    public static final class Vertex {
        public final float x;
        public final float y;
        public final float z;
        public int red = 255;
        public int green = 255;
        public int blue = 255;

        Vertex(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }

    private final List<Vertex> vertices = new ArrayList<>();

    public List<Vertex> vertices() {
        return vertices;
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        vertices.add(new Vertex(x, y, z));
        return this;
    }

    /**
     * Alpha is dropped here; the real builder stores it with the vertex.
     */
    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        Vertex last = vertices.get(vertices.size() - 1);
        last.red = red;
        last.green = green;
        last.blue = blue;
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        return this;
    }
}
