// Stand-in for Better Combat's OrientedBoundingBox: an attack volume from its centre, full size and unit axes,
// with its eight vertices.
package net.bettercombat.client.collision;

import net.minecraft.world.phys.Vec3;

public class OrientedBoundingBox {

    public final Vec3 center;
    public final Vec3 extent;
    public final Vec3 axisX;
    public final Vec3 axisY;
    public final Vec3 axisZ;
    public final Vec3[] vertices = new Vec3[8];

    public OrientedBoundingBox(Vec3 center, Vec3 size, Vec3 axisX, Vec3 axisY, Vec3 axisZ) {
        this.center = center;
        this.extent = size.scale(0.5);
        this.axisX = axisX;
        this.axisY = axisY;
        this.axisZ = axisZ;
        for (int i = 0; i < 8; i++) {
            vertices[i] = center.add(axisX.scale((i & 1) == 0 ? -extent.x : extent.x))
                    .add(axisY.scale((i & 2) == 0 ? -extent.y : extent.y))
                    .add(axisZ.scale((i & 4) == 0 ? -extent.z : extent.z));
        }
    }
}
