package mod.azure.azurelib;

import mod.azure.azurelib.common.network.packet.AzHitboxAttackPacket;
import mod.azure.azurelib.common.network.packet.AzHitboxInteractPacket;
import mod.azure.azurelib.common.network.packet.AzHitboxPosePacket;
import mod.azure.azurelib.common.platform.Services;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The library's common entry point, run by the loader on both sides.
 */
public final class AzureLib {

    /** The library's mod id. */
    public static final String MOD_ID = "azurelib";

    /** The library's logger. */
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Throws, so even a reflective call cannot make an instance.
     */
    private AzureLib() {
        throw new UnsupportedOperationException();
    }

    /**
     * Common start: registers the serverbound hitbox packets with their codecs and server handlers.
     */
    public static void initialize() {
        // These must be registered before any of these packets is sent, so the server side can
        // decode each one and pass it to its handler.
        Services.NETWORK.registerServerbound(AzHitboxPosePacket.TYPE, AzHitboxPosePacket.CODEC, AzHitboxPosePacket::handle);
        Services.NETWORK.registerServerbound(AzHitboxAttackPacket.TYPE, AzHitboxAttackPacket.CODEC, AzHitboxAttackPacket::handle);
        Services.NETWORK.registerServerbound(AzHitboxInteractPacket.TYPE, AzHitboxInteractPacket.CODEC, AzHitboxInteractPacket::handle);
    }
}
