// Stand-in for Minecraft 1.21.1's BlockState: a named block state.
package net.minecraft.world.level.block.state;

public record BlockState(String name) {}
