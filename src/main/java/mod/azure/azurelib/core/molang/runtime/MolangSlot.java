package mod.azure.azurelib.core.molang.runtime;

import org.jetbrains.annotations.Nullable;

/**
 * One evaluated value: a number, or an object such as a string.
 */
public final class MolangSlot {

    private double number;
    @Nullable
    private Object object;

    /** Holds a number. */
    public void setNumber(double number) {
        this.number = number;
        // Writing a number drops any object, so string() never returns a stale string.
        this.object = null;
    }

    /** Holds an object; its number reads as 0. */
    public void setObject(@Nullable Object object) {
        this.object = object;
        // An object always reads 0 as a number, so a string argument read as a number gives 0.
        this.number = 0;
    }

    /** The string held, or null when the slot holds a number or another object. */
    @Nullable
    public String string() {
        // A non-String object reads as null, just as a number does.
        return object instanceof String string ? string : null;
    }

    /** The number held. */
    public double number() {
        return number;
    }

    /** Empties the slot. */
    public void clear() {
        this.number = 0;
        this.object = null;
    }
}
