// Stand-in for Minecraft 1.21.1's AbstractClientPlayer.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {

    /**
     * Takes only the level, unlike Minecraft, whose constructor also needs a GameProfile.
     */
    protected AbstractClientPlayer(ClientLevel level) {
        super(level);
    }
}
