package mod.azure.azurelib.common.platform.services;

import io.netty.buffer.ByteBuf;

import java.util.function.BiConsumer;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/**
 * The loader's packet channel.
 */
public interface INetworkHelper {

    /**
     * Registers a client-to-server packet: its type, its codec, and the server handler that receives it with the
     * sending player.
     */
    <T extends CustomPacketPayload> void registerServerbound(
            CustomPacketPayload.Type<T> type,
            StreamCodec<ByteBuf, T> codec,
            BiConsumer<T, ServerPlayer> handler);

    /**
     * Sends a registered packet from the client to the server.
     */
    void sendToServer(CustomPacketPayload payload);
}
