package mod.azure.azurelib.common.network.packet;

import io.netty.buffer.ByteBuf;

import mod.azure.azurelib.AzureLib;
import mod.azure.azurelib.common.hitbox.AzHitboxDamageTracker;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * A client's interact claim: the hitbox index it used the entity on.
 */
public record AzHitboxInteractPacket(int entityId, int index) implements CustomPacketPayload {

    /** The packet's type. */
    public static final Type<AzHitboxInteractPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(AzureLib.MOD_ID, "hitbox_interact"));

    /** The packet's wire format. */
    public static final StreamCodec<ByteBuf, AzHitboxInteractPacket> CODEC = StreamCodec.of(
            (buf, packet) -> buf.writeInt(packet.entityId).writeInt(packet.index),
            buf -> new AzHitboxInteractPacket(buf.readInt(), buf.readInt()));

    /**
     * Server handler: claims the interaction with the entity in the sender's level.
     */
    public void handle(ServerPlayer sender) {
        // The entity id comes from the client. An id with no entity in the sender's level is
        // dropped without a reply.
        Entity entity = sender.level().getEntity(entityId);
        if (entity != null) {
            // The index is passed on exactly as the client sent it, and no range check happens in
            // this method.
            AzHitboxDamageTracker.claimInteract(sender, entity, index);
        }
    }

    @Override
    public Type<AzHitboxInteractPacket> type() {
        return TYPE;
    }
}
