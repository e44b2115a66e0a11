package mod.azure.azurelib.common.animation.molang.functions;

import mod.azure.azurelib.common.animation.molang.AzMolangQueryContext;
import mod.azure.azurelib.core.math.IValue;
import mod.azure.azurelib.core.molang.MolangQueryContext;
import mod.azure.azurelib.core.molang.runtime.MolangObjectValue;
import mod.azure.azurelib.core.molang.runtime.MolangSlot;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/**
 * {@code query.get_equipped_item_name(<hand>)} - the item id of the item in the
 * given hand (0 = main hand, 1 = offhand) as a path string (for {@code ==}
 * comparisons), or the empty string with nothing equipped.
 *
 * <p>An object query: the result is delivered through
 * {@link #evaluate(MolangSlot)}; the numeric {@code evaluate} always returns 0.
 */
public class GetEquippedItemName extends AzQueryFunction implements MolangObjectValue {

    public GetEquippedItemName(IValue[] value, String name) throws Exception {
        super(value, name);
    }

    /** No-op; the result is delivered through the object slot. */
    @Override
    protected double evaluate(AzMolangQueryContext context) {
        // Numeric reads of this query are always 0.
        return 0D;
    }

    @Override
    public void evaluate(MolangSlot out) {
        // This entry point takes no context, so it reads the current one. Outside an Az context
        // the output is "".
        if (MolangQueryContext.current() instanceof AzMolangQueryContext context) {
            // With the argument missing, the default 0 selects the main hand.
            final int hand = this.handArg(0, 0);
            final EquipmentSlot slot =
                    hand == 1 ? EquipmentSlot.OFFHAND : hand == 0 ? EquipmentSlot.MAINHAND : null;
            final ItemStack stack = itemIn(context, slot);
            out.setObject(stack.isEmpty() ? ""
                    : BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath());
        } else {
            out.setObject("");
        }
    }
}
