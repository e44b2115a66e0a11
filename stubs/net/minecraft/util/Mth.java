// Stand-in for Minecraft 1.21.1's Mth: the maths helpers the library calls.
package net.minecraft.util;

public final class Mth {

    /** Degrees to radians, as a float. */
    public static final float DEG_TO_RAD = (float) (Math.PI / 180.0);
    /** A full turn in radians, as a float. */
    public static final float TWO_PI = (float) (Math.PI * 2.0);

    private Mth() {}

    public static float sqrt(float value) {
        return (float) Math.sqrt(value);
    }

    /** Wraps degrees into [-180, 180). */
    public static float wrapDegrees(float degrees) {
        float wrapped = degrees % 360.0F;
        if (wrapped >= 180.0F) {
            wrapped -= 360.0F;
        }
        if (wrapped < -180.0F) {
            wrapped += 360.0F;
        }
        return wrapped;
    }

    /** Interpolates angles the short way round. */
    public static float rotLerp(float delta, float start, float end) {
        return start + delta * wrapDegrees(end - start);
    }

    public static float lerp(float delta, float start, float end) {
        return start + delta * (end - start);
    }

    public static double lerp(double delta, double start, double end) {
        return start + delta * (end - start);
    }

    public static float clamp(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }
}
