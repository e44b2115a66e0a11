// Stand-in for Minecraft 1.21.1's RemotePlayer: another player, as this client sees it.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;

public class RemotePlayer extends AbstractClientPlayer {

    public RemotePlayer(ClientLevel level) {
        super(level);
    }
}
