// Stand-in for Minecraft 1.21.1's Player: eye height, interaction range, and no spectator mode.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {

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

    /** Players here are never in spectator mode. */
    public boolean isSpectator() {
        return false;
    }
}
