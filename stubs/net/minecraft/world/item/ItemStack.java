// Stand-in for Minecraft 1.21.1's ItemStack: an item and a count, with the item's tags. It also holds the
// animator field that the library's item stack mixin adds.
package net.minecraft.world.item;

import mod.azure.azurelib.common.animation.AzAnimator;
import mod.azure.azurelib.common.animation.AzAnimatorAccessor;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ItemLike;

import org.jetbrains.annotations.Nullable;

public final class ItemStack implements AzAnimatorAccessor {

    public static final ItemStack EMPTY = new ItemStack((Item) null);

    @Nullable
    private final Item item;
    private int count;
    @Nullable
    private AzAnimator<?, ?> animator;

    public ItemStack(@Nullable ItemLike item) {
        this.item = item == null ? null : item.asItem();
        this.count = item == null ? 0 : 1;
    }

    public boolean isEmpty() {
        return item == null || count <= 0;
    }

    /**
     * An empty stack gives null here, while Minecraft gives air.
     */
    @Nullable
    public Item getItem() {
        return item;
    }

    public boolean is(TagKey<Item> tag) {
        return !isEmpty() && BuiltInRegistries.ITEM.isInTag(item, tag);
    }

    @Override
    @Nullable
    public AzAnimator<?, ?> azurelib$getAnimator() {
        return animator;
    }

    @Override
    public void azurelib$setAnimator(AzAnimator<?, ?> animator) {
        this.animator = animator;
    }
}
