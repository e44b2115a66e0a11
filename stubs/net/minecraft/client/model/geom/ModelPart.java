// Stand-in for Minecraft 1.21.1's ModelPart: one part of a model (no cubes are read here).
package net.minecraft.client.model.geom;

public class ModelPart {}
