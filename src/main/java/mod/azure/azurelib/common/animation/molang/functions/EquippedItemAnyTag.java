package mod.azure.azurelib.common.animation.molang.functions;

import mod.azure.azurelib.common.animation.molang.AzMolangQueryContext;
import mod.azure.azurelib.core.math.IValue;

import net.minecraft.world.item.ItemStack;

/**
 * {@code query.equipped_item_any_tag(<slot>, '#tag'...)} 1 when the item in
 * the given slot carries any of the listed tags. 0 with no item.
 */
public class EquippedItemAnyTag extends AzQueryFunction {

    public EquippedItemAnyTag(IValue[] value, String name) throws Exception {
        super(value, name);
    }

    @Override
    public int getRequiredArguments() {
        return 2;
    }

    @Override
    protected double evaluate(AzMolangQueryContext context) {
        // An unknown slot name gives an empty stack and therefore 0.
        final ItemStack stack = itemIn(context, this.slotArg(0, null));
        if (stack.isEmpty()) {
            return 0D;
        }
        // Tags start at index 1, and the first match returns. With no tag arguments the result is
        // 0.
        for (int i = 1; i < this.args.length; i++) {
            if (hasItemTag(stack, this.stringArg(i))) {
                return 1D;
            }
        }
        return 0D;
    }
}
