/*
 * Computes the fishing rod's tilt during the REEL moment, along with the grip and tip points swung
 * by that tilt. pull() gives a 0 to 1 strength, angle() maps it to degrees, and gripOffset() and
 * tip() turn that angle into points at radius 0.22 and 0.7708 in the Y–Z plane.
 */
package com.obsavik.narracompanion.client;

import com.obsavik.narracompanion.entity.NarraEntity;
import com.obsavik.narracompanion.entity.NarraHabits;

import org.joml.Vector3f;

public final class NarraFishingPose {
    private NarraFishingPose() {}

    /** Сила рывка удилища в момент 26: подъём за 7 тиков, удержание до 22, спад до 32. */
    public static float pull(NarraEntity narra, float partialTick) {
        // Outside REEL the pull is always 0, so the rod rests at -8 degrees.
        if (narra.moments.current() != NarraHabits.REEL) return 0.0F;
        float elapsed = narra.moments.elapsed(partialTick);
        if (elapsed < 7F) {
            // Ease-in along a quarter sine: elapsed 3.5 gives sin(π/4) ≈ 0.707.
            return (float) Math.sin(Math.clamp(elapsed / 7F, 0F, 1F) * Math.PI / 2D);
        }
        if (elapsed < 22F) return 1F;
        // Elapsed 27 gives (32 − 27)/10 = 0.5, so sin(π/4) ≈ 0.707; from 32 on the clamp gives 0.
        return (float) Math.sin(Math.clamp((32F - elapsed) / 10F, 0F, 1F) * Math.PI / 2D);
    }

    /** Наклон удилища в градусах. */
    public static float angle(NarraEntity narra, float partialTick) {
        // Ranges from -8 at rest to -32 at full pull.
        return -8F - 24F * pull(narra, partialTick);
    }

    /** Смещение хвата удилища при текущем наклоне. */
    public static Vector3f gripOffset(NarraEntity narra, float partialTick) {
        float radians = (float) Math.toRadians(angle(narra, partialTick));
        // At -8 degrees this is about (0, 0.218, -0.031).
        return new Vector3f(0F, 0.22F * (float) Math.cos(radians),
                0.22F * (float) Math.sin(radians));
    }

    /** Точка кончика удилища при текущем наклоне. */
    public static Vector3f tip(NarraEntity narra, float partialTick) {
        float radians = (float) Math.toRadians(angle(narra, partialTick));
        return new Vector3f(0F,
                0.7708F * (float) Math.cos(radians),
                0.7708F * (float) Math.sin(radians));
    }
}
