// Stand-in for Minecraft 1.21.1's Player: eye height, interaction range and spectator mode.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {

    private boolean spectator;

    protected Player(Level level) {
        super(EntityType.PLAYER, level);
    }

    @Override
    public float getEyeHeight() {
        return 1.62F;
    }

    /** The entity interaction range attribute's default. */
    public double entityInteractionRange() {
        return 3.0;
    }

    public boolean isSpectator() {
        return spectator;
    }

    /** Stand-in for the game mode. */
    public void setSpectator(boolean spectator) {
        this.spectator = spectator;
    }
}
