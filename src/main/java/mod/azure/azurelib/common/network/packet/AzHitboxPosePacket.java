package mod.azure.azurelib.common.network.packet;

import io.netty.buffer.ByteBuf;

import mod.azure.azurelib.AzureLib;
import mod.azure.azurelib.common.hitbox.AzHitboxSync;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * A client's report of an entity's hitbox pose: the yaw it was posed at, the active mask, and the data of the
 * active boxes (see {@link AzHitboxSync#buildReport}).
 */
public record AzHitboxPosePacket(int entityId, float referenceYaw, boolean[] active, float[] data) implements CustomPacketPayload {

    /** The packet's type. */
    public static final Type<AzHitboxPosePacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(AzureLib.MOD_ID, "hitbox_pose"));

    /** The packet's wire format. */
    public static final StreamCodec<ByteBuf, AzHitboxPosePacket> CODEC = StreamCodec.of(
            (buf, packet) -> {
                // The write order must match the decoder below: id, yaw, then mask length and
                // booleans, then data length and floats.
                buf.writeInt(packet.entityId);
                buf.writeFloat(packet.referenceYaw);
                buf.writeInt(packet.active.length);
                for (boolean active : packet.active) {
                    buf.writeBoolean(active);
                }
                buf.writeInt(packet.data.length);
                for (float value : packet.data) {
                    buf.writeFloat(value);
                }
            },
            buf -> {
                int entityId = buf.readInt();
                float referenceYaw = buf.readFloat();
                // A boolean takes one byte and a float takes Float.BYTES (4). These sizes are what
                // length() checks the remaining bytes against.
                boolean[] active = new boolean[length(buf, 1)];
                for (int i = 0; i < active.length; i++) {
                    active[i] = buf.readBoolean();
                }
                float[] data = new float[length(buf, Float.BYTES)];
                for (int i = 0; i < data.length; i++) {
                    data[i] = buf.readFloat();
                }
                return new AzHitboxPosePacket(entityId, referenceYaw, active, data);
            });

    /**
     * Reads an array length, refusing one that the rest of the packet cannot hold at {@code bytes} bytes an element,
     * so a client's length never sizes an array by itself.
     */
    private static int length(ByteBuf buf, int bytes) {
        int length = buf.readInt();
        // For example, with 40 readable bytes a float array may hold at most 10 elements. A
        // negative or larger length throws before any allocation.
        if (length < 0 || length > buf.readableBytes() / bytes) {
            throw new IndexOutOfBoundsException("Array of " + length + " elements past the end of the packet");
        }
        return length;
    }

    /**
     * Server handler: hands the report for the entity in the sender's level to {@link AzHitboxSync#acceptReport}.
     */
    public void handle(ServerPlayer sender) {
        Entity entity = sender.level().getEntity(entityId);
        if (entity != null) {
            // The mask and the data are not checked against each other here. Only the packet's
            // size bounds their lengths.
            AzHitboxSync.acceptReport(sender, entity, referenceYaw, active, data);
        }
    }

    @Override
    public Type<AzHitboxPosePacket> type() {
        return TYPE;
    }
}
