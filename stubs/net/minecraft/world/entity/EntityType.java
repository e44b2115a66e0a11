// Stand-in for Minecraft 1.21.1's EntityType: an id, the bounding box size and the tracking range.
package net.minecraft.world.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class EntityType<T extends Entity> {

    public static final EntityType<Player> PLAYER = new EntityType<>("player", 0.6F, 1.8F, 32);

    private final String id;
    private final float width;
    private final float height;
    private final int clientTrackingRange;

    public EntityType(String id, float width, float height, int clientTrackingRange) {
        this.id = id;
        this.width = width;
        this.height = height;
        this.clientTrackingRange = clientTrackingRange;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    /** The tracking range, in chunks. */
    public int clientTrackingRange() {
        return clientTrackingRange;
    }

    public Component getDescription() {
        // Vanilla returns a translatable name from the description id; this returns the bare id as
        // literal text.
        return Component.literal(id);
    }

    @Override
    public String toString() {
        return id;
    }
}
