// Stand-in for Minecraft 1.21.1's ItemStack: an item and a count, with the item's tags.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ItemLike;

import org.jetbrains.annotations.Nullable;

public final class ItemStack {

    public static final ItemStack EMPTY = new ItemStack((Item) null);

    @Nullable
    private final Item item;
    private int count;

    public ItemStack(@Nullable ItemLike item) {
        this.item = item == null ? null : item.asItem();
        this.count = item == null ? 0 : 1;
    }

    public boolean isEmpty() {
        return item == null || count <= 0;
    }

    @Nullable
    public Item getItem() {
        return item;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean is(TagKey<Item> tag) {
        return !isEmpty() && BuiltInRegistries.ITEM.isInTag(item, tag);
    }
}
