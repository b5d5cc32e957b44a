// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.util;

public class Mth {
    public static float clamp(float v, float min, float max) { return v < min ? min : Math.min(v, max); }
    public static double clamp(double v, double min, double max) { return v < min ? min : Math.min(v, max); }
    public static double lerp(double t, double a, double b) { return a + t * (b - a); }

    // Angle in [-180, 180).
    public static float wrapDegrees(float deg) {
        float d = deg % 360.0F;
        if (d >= 180.0F) d -= 360.0F;
        if (d < -180.0F) d += 360.0F;
        return d;
    }

    // Interpolates between two angles the short way round.
    public static float rotLerp(float t, float from, float to) { return from + t * wrapDegrees(to - from); }
}
