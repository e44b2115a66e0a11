package mod.azure.azurelib;

import mod.azure.azurelib.common.compat.bettercombat.AzBetterCombatCompat;
import mod.azure.azurelib.common.platform.Services;

/**
 * The library's client entry point, run by the loader on the client after {@link AzureLib#initialize()}.
 */
public final class AzureLibClient {

    private AzureLibClient() {
        throw new UnsupportedOperationException();
    }

    /**
     * Client start: starts the Better Combat compatibility when that mod is loaded.
     */
    public static void initialize() {
        // AzBetterCombatCompat is reached only when that mod is loaded.
        if (Services.PLATFORM.isModLoaded("bettercombat")) {
            AzBetterCombatCompat.init();
        }
    }
}
