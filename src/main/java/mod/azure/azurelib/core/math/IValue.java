package mod.azure.azurelib.core.math;

/**
 * A value that Molang reads as a number.
 */
@FunctionalInterface
public interface IValue {

    /**
     * The current value.
     */
    double get();
}
