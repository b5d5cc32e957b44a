/*
 * Counts a 1200-tick warmth cooldown down by one per tick; rest() restarts it, ready() reports
 * zero, and the value is saved under WarmthCooldown.
 */
package com.obsavik.narracompanion.entity;

import net.minecraft.nbt.CompoundTag;

/** Cooldown between warmth actions, in ticks. */
public final class NarraWarmth {
    private int cooldown;

    public boolean ready() { return cooldown == 0; }
    public void rest() { cooldown = 1_200; }

    public void tick() {
        if (cooldown > 0) cooldown--;
    }

    public void save(CompoundTag tag) { tag.putInt("WarmthCooldown", cooldown); }

    public void load(CompoundTag tag) {
        // Clamping keeps a bad saved value between zero and a full rest.
        cooldown = Math.clamp(tag.getInt("WarmthCooldown"), 0, 1_200);
    }
}
