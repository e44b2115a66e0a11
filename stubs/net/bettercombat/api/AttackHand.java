// Stand-in for Better Combat's AttackHand: the stack an attack is made with, and whether it is the off hand.
package net.bettercombat.api;

import net.minecraft.world.item.ItemStack;

public record AttackHand(ItemStack itemStack, boolean isOffHand) {}
