// Stand-in for Minecraft 1.21.1's ClientPacketListener: the client's connection, here joined directly to the
// server player at its other end.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;

public class ClientPacketListener {

    private final ServerPlayer serverPlayer;

    public ClientPacketListener(ServerPlayer serverPlayer) {
        this.serverPlayer = serverPlayer;
    }

    /** The player that the server sees sending this client's packets. */
    public ServerPlayer serverPlayer() {
        return serverPlayer;
    }
}
