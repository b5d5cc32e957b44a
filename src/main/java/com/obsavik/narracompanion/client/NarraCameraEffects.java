/*
 * Shakes the client camera while a nearby companion's void arrival is playing. Each frame it scans
 * companions within 32 blocks whose arrival is active, keeps only the strongest strength from
 * NarraVoid.shakeStrength, and uses that companion's clock to drive roll, pitch and yaw offsets.
 */
package com.obsavik.narracompanion.client;

import com.obsavik.narracompanion.entity.NarraEntity;
import com.obsavik.narracompanion.entity.NarraVoid;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.client.event.ViewportEvent;

/** Клиентская тряска камеры во время прихода войда. */
public final class NarraCameraEffects {
    public static void shake(ViewportEvent.ComputeCameraAngles event) {
        Minecraft mc = Minecraft.getInstance();
        // Paused games get no shake.
        if (mc.level == null || mc.player == null || mc.isPaused()) return;
        double strongestAmount = 0D;
        double strongestClock = 0D;
        // Тряска не суммируется: берётся только самый сильный приход поблизости.
        for (NarraEntity narra : mc.level.getEntitiesOfClass(NarraEntity.class,
                mc.player.getBoundingBox().inflate(32.0D),
                entity -> entity.voidStory.arriving())) {
            // Adding the partial tick keeps the phase moving smoothly between ticks.
            double c = narra.voidStory.time() + event.getPartialTick();
            double amount = NarraVoid.shakeStrength(c, narra.distanceTo(mc.player));
            if (amount > strongestAmount) {
                strongestAmount = amount;
                strongestClock = c;
            }
        }
        if (strongestAmount <= 0.0D) return;
        double phase = strongestClock;
        // Three different frequencies keep the axes from moving in step; e.g. amount 0.5 gives
        // roll within ±0.9, pitch within ±0.325 and yaw within ±0.175.
        event.setRoll(event.getRoll()
                + (float)(Math.sin(phase * 2.7D) * 1.8D * strongestAmount));
        event.setPitch(event.getPitch()
                + (float)(Math.sin(phase * 3.9D) * 0.65D * strongestAmount));
        event.setYaw(event.getYaw()
                + (float)(Math.cos(phase * 3.3D) * 0.35D * strongestAmount));
    }
}
