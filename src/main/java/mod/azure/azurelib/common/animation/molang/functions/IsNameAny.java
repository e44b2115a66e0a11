package mod.azure.azurelib.common.animation.molang.functions;

import mod.azure.azurelib.common.animation.molang.AzMolangQueryContext;
import mod.azure.azurelib.core.math.IValue;

import net.minecraft.world.entity.Entity;

/**
 * {@code query.is_name_any('a', 'b', ...)} 1 when the entity's name matches
 * any of the listed strings. Works on any entity (name-tagged entities are
 * the usual target).
 */
public class IsNameAny extends AzQueryFunction {

    public IsNameAny(IValue[] value, String name) throws Exception {
        super(value, name);
    }

    @Override
    public int getRequiredArguments() {
        return 1;
    }

    @Override
    protected double evaluate(AzMolangQueryContext context) {
        final Entity entity = context.entity();
        // No entity gives 0.
        if (entity == null) {
            return 0D;
        }
        // Exact, case-sensitive match against the displayed name, which is the custom name when
        // one is set.
        final String name = entity.getName().getString();
        for (int i = 0; i < this.args.length; i++) {
            if (name.equals(this.stringArg(i))) {
                return 1D;
            }
        }
        return 0D;
    }
}
