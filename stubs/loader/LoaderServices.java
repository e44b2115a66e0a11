// Stand-in for the mod loader (NeoForge or Fabric): its platform and networking services, found through
// META-INF/services. isModLoaded answers from the system property "loader.mods" (comma separated ids).
// sendToServer stands in for the wire: it encodes the payload with its registered codec, decodes it again and
// runs the registered handler with the server player at the other end of the client's connection.
package loader;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

import mod.azure.azurelib.common.platform.services.INetworkHelper;
import mod.azure.azurelib.common.platform.services.IPlatformHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public class LoaderServices implements IPlatformHelper, INetworkHelper {

    /** Shared: ServiceLoader makes one instance per service interface. */
    private static final Map<CustomPacketPayload.Type<?>, Registration<?>> SERVERBOUND = new ConcurrentHashMap<>();

    private record Registration<T extends CustomPacketPayload>(StreamCodec<ByteBuf, T> codec, BiConsumer<T, ServerPlayer> handler) {

        void deliver(CustomPacketPayload payload, ServerPlayer sender) {
            ByteBuf buffer = Unpooled.buffer();
            codec.encode(buffer, (T) payload);
            handler.accept(codec.decode(buffer), sender);
        }
    }

    @Override
    public boolean isModLoaded(String modId) {
        return Arrays.asList(System.getProperty("loader.mods", "").split(",")).contains(modId);
    }

    @Override
    public <T extends CustomPacketPayload> void registerServerbound(CustomPacketPayload.Type<T> type, StreamCodec<ByteBuf, T> codec,
            BiConsumer<T, ServerPlayer> handler) {
        SERVERBOUND.put(type, new Registration<>(codec, handler));
    }

    @Override
    public void sendToServer(CustomPacketPayload payload) {
        Registration<?> registration = SERVERBOUND.get(payload.type());
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        if (registration == null) {
            throw new IllegalStateException("Unregistered serverbound payload " + payload.type().id());
        }
        if (connection != null) {
            registration.deliver(payload, connection.serverPlayer());
        }
    }
}
