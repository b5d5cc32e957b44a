/*
 * Tracks how long a tame, non-downed companion has been awake. Sleeping, the sleeping camp pose 2
 * or a sleeping owner for 80 ticks resets the count, camp pose 1 drains 60 per tick, and other
 * ticks add one up to TIRED_AFTER plus 12000.
 */
package com.obsavik.narracompanion.entity;

import net.minecraft.nbt.CompoundTag;

/** Rest cycle: tracks time spent awake and resets it after sleeping. */
public final class NarraRest {
    public static final int TIRED_AFTER = 60_000;
    public static final int RESTED_AT = 48_000;
    private final NarraEntity narra;
    private int awakeTicks;
    private int sleepTicks;

    public NarraRest(NarraEntity narra) {
        this.narra = narra;
    }

    public boolean tired() {
        return awakeTicks >= TIRED_AFTER;
    }

    public boolean needsRest() {
        // Becomes true past 48000 ticks, before tired at 60000.
        return awakeTicks > RESTED_AT;
    }

    public void tick() {
        if (!narra.isTame() || narra.isDowned()) return;
        boolean asleep = narra.isSleeping() || narra.getCampPose() == 2
            || narra.getOwner() != null && narra.getOwner().isSleeping();
        if (asleep) {
            if (++sleepTicks >= 80) awakeTicks = 0;
            return;
        }
        sleepTicks = 0;
        if (narra.getCampPose() == 1) awakeTicks = Math.max(0, awakeTicks - 60);
        else awakeTicks = Math.min(TIRED_AFTER + 12_000, awakeTicks + 1);
    }

    public void save(CompoundTag tag) {
        tag.putInt("NarraAwakeTicks", awakeTicks);
    }

    public void load(CompoundTag tag) {
        // Clamped to the same 0..72000 range that tick keeps.
        awakeTicks = Math.clamp(tag.getInt("NarraAwakeTicks"), 0, TIRED_AFTER + 12_000);
        sleepTicks = 0;
    }
}
