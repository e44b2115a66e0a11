package mod.azure.azurelib.core.molang.runtime;

import mod.azure.azurelib.core.math.IValue;

/**
 * A value that evaluates to an object, such as a string, written into a slot.
 */
@FunctionalInterface
public interface MolangObjectValue extends IValue {

    /**
     * Writes the value into {@code out}.
     */
    void evaluate(MolangSlot out);

    /** The value read as a number. */
    @Override
    default double get() {
        // A fresh slot per read. An object-only value reads 0, since setObject zeroes the number.
        MolangSlot slot = new MolangSlot();
        evaluate(slot);
        return slot.number();
    }
}
