// Stand-in for Minecraft 1.21.1's HumanoidModel: the armour model type (no parts are read here).
package net.minecraft.client.model;

import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> {}
