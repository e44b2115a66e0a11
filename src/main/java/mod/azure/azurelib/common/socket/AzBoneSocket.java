package mod.azure.azurelib.common.socket;

import org.jetbrains.annotations.Nullable;

/**
 * A place on a model to mount content: a bone, or a named locator (which wins when both are given), with an
 * offset in model pixels and a rotation in degrees, and the hitbox that stands for it on the server.
 *
 * @param bone         the bone the socket sits on
 * @param locator      the locator the socket sits on, or null
 * @param offsetX      the offset on X, model pixels (mirrored like bone X)
 * @param offsetY      the offset on Y, model pixels
 * @param offsetZ      the offset on Z, model pixels
 * @param rotationX    the rotation about X, degrees
 * @param rotationY    the rotation about Y, degrees
 * @param rotationZ    the rotation about Z, degrees
 * @param serverHitbox the hitbox whose centre and orientation the socket resolves to without a client pose, or null
 */
public record AzBoneSocket(
        String bone,
        @Nullable String locator,
        float offsetX,
        float offsetY,
        float offsetZ,
        float rotationX,
        float rotationY,
        float rotationZ,
        @Nullable String serverHitbox
) {}
