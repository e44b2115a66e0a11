/*
 * Returns 1 only when the item in the slot named by argument 0 carries every tag in the later
 * arguments, stopping at the first missing one; an empty slot gives 0.
 */
package mod.azure.azurelib.common.animation.molang.functions;

import mod.azure.azurelib.common.animation.molang.AzMolangQueryContext;
import mod.azure.azurelib.core.math.IValue;

import net.minecraft.world.item.ItemStack;

/**
 * {@code query.equipped_item_all_tags(<slot>, '#tag'...)} 1 when the item in
 * the given slot carries every listed tag. 0 with no item.
 */
public class EquippedItemAllTags extends AzQueryFunction {

    public EquippedItemAllTags(IValue[] value, String name) throws Exception {
        super(value, name);
    }

    @Override
    public int getRequiredArguments() {
        return 2;
    }

    @Override
    protected double evaluate(AzMolangQueryContext context) {
        // An unknown slot name gives a null slot, which itemIn turns into an empty stack, so the
        // query reads 0.
        final ItemStack stack = itemIn(context, this.slotArg(0, null));
        if (stack.isEmpty()) {
            return 0D;
        }
        for (int i = 1; i < this.args.length; i++) {
            // A tag string that fails to parse counts as missing and fails the whole check.
            if (!hasItemTag(stack, this.stringArg(i))) {
                return 0D;
            }
        }
        return 1D;
    }
}
