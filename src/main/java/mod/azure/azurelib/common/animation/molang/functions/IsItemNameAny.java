package mod.azure.azurelib.common.animation.molang.functions;

import mod.azure.azurelib.common.animation.molang.AzMolangQueryContext;
import mod.azure.azurelib.core.math.IValue;

import net.minecraft.world.item.ItemStack;

/**
 * {@code query.is_item_name_any(<slot>, <index>, 'id'...)} 1 when the item in the
 * given slot is any of the listed item ids. 0 with no item.
 */
public class IsItemNameAny extends AzQueryFunction {

    public IsItemNameAny(IValue[] value, String name) throws Exception {
        super(value, name);
    }

    @Override
    public int getRequiredArguments() {
        return 3;
    }

    @Override
    protected double evaluate(AzMolangQueryContext context) {
        final ItemStack stack = itemIn(context, this.slotArg(0, null));
        if (stack.isEmpty()) {
            return 0D;
        }
        // Index 1 is not read here; item ids start at index 2.
        for (int i = 2; i < this.args.length; i++) {
            // Compares full ids. An id without a namespace is matched as "minecraft:".
            if (isItemNamed(stack, this.stringArg(i))) {
                return 1D;
            }
        }
        return 0D;
    }
}
