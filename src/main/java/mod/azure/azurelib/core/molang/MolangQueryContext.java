package mod.azure.azurelib.core.molang;

import org.jetbrains.annotations.Nullable;

/**
 * What Molang queries evaluate against; each thread has a current one while expressions run.
 */
public class MolangQueryContext {

    /**
     * Per thread, so expressions running on different threads each read their own context.
     */
    private static final ThreadLocal<MolangQueryContext> CURRENT = new ThreadLocal<>();

    /**
     * The thread's current context, or null outside any.
     */
    @Nullable
    public static MolangQueryContext current() {
        return CURRENT.get();
    }

    /**
     * Makes this the thread's current context until the returned scope is closed, which restores the one before.
     */
    public Scope enter() {
        MolangQueryContext previous = CURRENT.get();
        CURRENT.set(this);
        // Puts back the earlier context rather than clearing it, so nested scopes unwind correctly
        // when closed in reverse order of entering.
        return () -> CURRENT.set(previous);
    }

    /**
     * The span during which a context is current.
     */
    @FunctionalInterface
    public interface Scope extends AutoCloseable {

        @Override
        void close();
    }
}
