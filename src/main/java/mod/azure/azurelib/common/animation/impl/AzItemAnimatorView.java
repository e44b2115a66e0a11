package mod.azure.azurelib.common.animation.impl;

import io.netty.buffer.ByteBuf;

import java.util.Optional;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemDisplayContext;

/**
 * Tags the effective rendering context for item animation lookup and processing.
 */
public enum AzItemAnimatorView {
    DEFAULT,
    FIRST_PERSON;

    /**
     * Cached once because values() returns a fresh array on every call, and the decoder indexes
     * this array for each packet.
     */
    private static final AzItemAnimatorView[] VALUES = values();
    /**
     * Each thread starts at DEFAULT, so a thread that never pushes a view reads DEFAULT.
     */
    private static final ThreadLocal<AzItemAnimatorView> CURRENT = ThreadLocal.withInitial(() -> DEFAULT);

    /**
     * Network codec preserving the absence or presence of a selected view.
     */
    public static final StreamCodec<io.netty.buffer.ByteBuf, Optional<AzItemAnimatorView>> OPTIONAL_STREAM_CODEC =
            StreamCodec.of(
                    (buf, value) -> buf.writeByte(value.map(Enum::ordinal).orElse(-1)),
                    buf -> {
                        // readByte is signed, so the -1 written for an empty value reads back as
                        // -1 and maps to empty; any ordinal outside 0..VALUES.length-1 also
                        // decodes as empty instead of throwing.
                        int ordinal = buf.readByte();
                        return ordinal >= 0 && ordinal < VALUES.length ? Optional.of(VALUES[ordinal]) : Optional.empty();
                    }
            );

    /**
     * Resolves a view from an item display context.
     */
    public static AzItemAnimatorView fromDisplayContext(ItemDisplayContext context) {
        // Only the two first-person hand contexts count as FIRST_PERSON; null and every other
        // context give DEFAULT.
        return context == ItemDisplayContext.FIRST_PERSON_LEFT_HAND
                || context == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                ? FIRST_PERSON
                : DEFAULT;
    }

    /**
     * @return the view currently being rendered on this thread.
     */
    public static AzItemAnimatorView current() {
        return CURRENT.get();
    }

    /**
     * Activates a rendering view and returns the previous one.
     */
    public static AzItemAnimatorView push(AzItemAnimatorView view) {
        // Callers should keep this return value and pass it to restore when done, so nested pushes
        // unwind to the outer view.
        AzItemAnimatorView previous = CURRENT.get();
        CURRENT.set(view);
        return previous;
    }

    /**
     * Restores a previously active rendering view.
     */
    public static void restore(AzItemAnimatorView previous) {
        CURRENT.set(previous);
    }
}
