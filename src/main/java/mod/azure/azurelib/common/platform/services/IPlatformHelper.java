package mod.azure.azurelib.common.platform.services;

/**
 * The loader's view of the running game.
 */
public interface IPlatformHelper {

    /**
     * Whether the mod with this id is loaded.
     */
    boolean isModLoaded(String modId);
}
