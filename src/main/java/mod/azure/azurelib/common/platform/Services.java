package mod.azure.azurelib.common.platform;

import java.util.ServiceLoader;

import mod.azure.azurelib.common.platform.services.INetworkHelper;
import mod.azure.azurelib.common.platform.services.IPlatformHelper;

/**
 * The loader's services, found with {@link ServiceLoader} so the common code never names a loader.
 */
public final class Services {

    /** Which mods are loaded. */
    public static final IPlatformHelper PLATFORM = load(IPlatformHelper.class);

    /** Packet registration and sending. */
    public static final INetworkHelper NETWORK = load(INetworkHelper.class);

    private Services() {
        // This class holds only static fields and cannot be instantiated.
        throw new UnsupportedOperationException();
    }

    /**
     * The loader's implementation of {@code service}; fails when the loader provides none.
     */
    private static <T> T load(Class<T> service) {
        // This runs during static initialisation, so a missing implementation fails the first use
        // of Services. If there are several providers, the first one found is used.
        return ServiceLoader.load(service)
                .findFirst()
                .orElseThrow(() -> new IllegalStateException("No implementation of " + service.getName()));
    }
}
