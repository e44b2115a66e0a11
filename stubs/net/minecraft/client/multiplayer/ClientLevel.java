// Stand-in for Minecraft 1.21.1's ClientLevel.
package net.minecraft.client.multiplayer;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {

    public ClientLevel() {
        super(true);
    }

    public Iterable<Entity> entitiesForRendering() {
        return allEntities();
    }
}
