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
 * A client's melee claim: the hitbox index its attack on the entity struck.
 */
public record AzHitboxAttackPacket(int entityId, int index) implements CustomPacketPayload {

    /** The packet's type. */
    public static final Type<AzHitboxAttackPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(AzureLib.MOD_ID, "hitbox_attack"));

    /** The packet's wire format. */
    public static final StreamCodec<ByteBuf, AzHitboxAttackPacket> CODEC = StreamCodec.of(
            (buf, packet) -> buf.writeInt(packet.entityId).writeInt(packet.index),
            buf -> new AzHitboxAttackPacket(buf.readInt(), buf.readInt()));

    /**
     * Server handler: claims the melee hit on the entity in the sender's level.
     */
    public void handle(ServerPlayer sender) {
        // The entity id comes from the client. An id with no entity in the sender's level is
        // dropped without a reply.
        Entity entity = sender.level().getEntity(entityId);
        if (entity != null) {
            // The index is passed on exactly as the client sent it, and no range check happens in
            // this method.
            AzHitboxDamageTracker.claimMelee(sender, entity, index);
        }
    }

    @Override
    public Type<AzHitboxAttackPacket> type() {
        return TYPE;
    }
}
