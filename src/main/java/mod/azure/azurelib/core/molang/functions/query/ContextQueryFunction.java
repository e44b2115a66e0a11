package mod.azure.azurelib.core.molang.functions.query;

import mod.azure.azurelib.core.math.IValue;
import mod.azure.azurelib.core.molang.MolangQueryContext;
import mod.azure.azurelib.core.molang.runtime.MolangObjectValue;
import mod.azure.azurelib.core.molang.runtime.MolangSlot;

import org.jetbrains.annotations.Nullable;

/**
 * A {@code query.*} function evaluated against the thread's current {@link MolangQueryContext}.
 */
public abstract class ContextQueryFunction implements IValue {

    /** The function's arguments. */
    protected final IValue[] args;

    /**
     * A function over its arguments; fewer than {@link #getRequiredArguments()} are refused.
     */
    protected ContextQueryFunction(IValue[] values, String name) throws Exception {
        // getRequiredArguments is called here, before a subclass's fields are set, so an override
        // must not read instance fields.
        if (values.length < getRequiredArguments()) {
            throw new Exception("Function " + name + " requires at least " + getRequiredArguments() + " arguments, got " + values.length);
        }
        // The array is kept as given.
        this.args = values;
    }

    /** The least number of arguments the function takes. */
    public int getRequiredArguments() {
        // By default any number of arguments, none included, is accepted.
        return 0;
    }

    /** Evaluates against the thread's current context. */
    @Override
    public double get() {
        return evaluate(MolangQueryContext.current());
    }

    /** Evaluates against {@code context}, which is null outside any. */
    protected abstract double evaluate(@Nullable MolangQueryContext context);

    /** Evaluates argument {@code i} into {@code slot}: an object argument as its object, any other as a number. */
    protected void argInto(int i, MolangSlot slot) {
        // An object argument writes straight into the slot, so a string stays a string; going
        // through get() would leave only its number.
        if (args[i] instanceof MolangObjectValue object) {
            object.evaluate(slot);
        } else {
            slot.setNumber(args[i].get());
        }
    }

    /** Argument {@code i} as a string, or null when it is not one. */
    @Nullable
    protected String stringArg(int i) {
        MolangSlot slot = new MolangSlot();
        argInto(i, slot);
        // A numeric argument gives null.
        return slot.string();
    }

    /** Argument {@code i} as a hand index (0 main, 1 off), or {@code fallback} when it is missing. */
    protected int handArg(int i, int fallback) {
        // Only an absent argument falls back. One that is present but holds an object reads as
        // that slot's number, which setObject leaves 0.
        if (i >= args.length) {
            return fallback;
        }
        MolangSlot slot = new MolangSlot();
        argInto(i, slot);
        // The cast truncates toward zero: 1.9 gives 1 and -0.5 gives 0.
        return (int) slot.number();
    }
}
