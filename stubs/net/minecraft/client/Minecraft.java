// Stand-in for Minecraft 1.21.1's client singleton: the level, the local player, the connection to the server,
// the entity render dispatcher, the camera, and the item and block renderers.
package net.minecraft.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;

import org.jetbrains.annotations.Nullable;

public class Minecraft {

    private static final Minecraft INSTANCE = new Minecraft();

    @Nullable
    public ClientLevel level;
    @Nullable
    public LocalPlayer player;
    public final GameRenderer gameRenderer = new GameRenderer();
    @Nullable
    private ClientPacketListener connection;
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /**
     * Returns whatever setConnection stored, regardless of the player, unlike Minecraft, which
     * returns the local player's connection and null when there is no player.
     */
    @Nullable
    public ClientPacketListener getConnection() {
        return connection;
    }

    /** Stand-in for joining a server. */
    public void setConnection(@Nullable ClientPacketListener connection) {
        this.connection = connection;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public ItemRenderer getItemRenderer() {
        return itemRenderer;
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return blockRenderer;
    }
}
