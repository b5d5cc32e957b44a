/*
 * Drives the companion's bond dialogue with a tamed owner. tick unlocks the TRUST journal entry at
 * friendship 90, counts down a shared cooldown, and tracks absence: 200 consecutive ticks more
 * than 12 blocks away (144 squared) clear the greeting and mark a return. Within 4 blocks, while
 * calm, with dialogues on and the cooldown elapsed, it speaks one line chosen by friendship tier.
 * Only the cooldown and greeted flag persist.
 */
package com.obsavik.narracompanion.entity;

import com.obsavik.narracompanion.NarraJournal;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

/**
 * Friendship milestones and nearby dialogue. Greets the owner when calm and close,
 * and remembers whether the owner has been away.
 */
public final class NarraBond {
    private final NarraEntity n;
    private int cooldown = 600;
    private int awayTicks;
    private boolean greeted;
    private boolean returning;

    public NarraBond(NarraEntity narra) { n = narra; }

    /**
     * Calm means tamed, awake, unhurt, untargeted and free of any story, combat, moment or gesture
     * animation.
     */
    public boolean calm() {
        return n.isTame() && !n.isDowned() && !n.isRecovering() && !n.isSleeping()
                && n.getBossPhase() == 0 && !n.voidStory.busy() && !n.combat.animating()
                && !n.moments.utility() && n.moments.current() < NarraMoments.WARM && !n.extras.gesturing()
                && n.getTarget() == null && !n.adventure.avoidingExplosion && n.extras.safeToRest();
    }

    public void tick() {
        if (!n.isTame() || !(n.getOwner() instanceof ServerPlayer owner)) return;
        if (n.getFriendship() >= 90) NarraJournal.unlock(owner, NarraJournal.TRUST);
        if (cooldown > 0) cooldown--;
        if (n.distanceToSqr(owner) > 144.0) {
            if (++awayTicks >= 200) { greeted = false; returning = true; }
            return;
        }
        // Being within range resets the absence count.
        awayTicks = 0;
        if (!calm() || !n.care.dialogues || cooldown > 0 || n.distanceToSqr(owner) > 16.0) return;
        // Tiers are checked in order: a greeting once at 30+ (1200-tick cooldown), then a camp
        // line with hearts at 60+ while campPose is 1, then a trust line at 90+ (2400 each).
        if (n.getFriendship() >= 30 && !greeted) {
            greeted = true;
            cooldown = 1200;
            n.care.dialogue(returning ? "bond_return" : "bond_greet");
            returning = false;
            if (n.getCampPose() == 0 && !n.isOrderedToSit()) n.moments.start(NarraMoments.LOOK, 40);
        } else if (n.getFriendship() >= 60 && n.getCampPose() == 1) {
            cooldown = 2400;
            n.care.dialogue("bond_camp");
            owner.serverLevel().sendParticles(ParticleTypes.HEART,
                    n.getX(), n.getY() + 1.4, n.getZ(), 3, 0.25, 0.1, 0.25, 0.0);
        } else if (n.getFriendship() >= 90) {
            cooldown = 2400;
            n.care.dialogue("bond_trust");
        }
    }

    public void save(CompoundTag tag) {
        tag.putInt("BondCooldown", cooldown);
        tag.putBoolean("BondGreeted", greeted);
    }

    public void load(CompoundTag tag) {
        // A missing key gives 600; saved values clamp to 0..2400.
        cooldown = tag.contains("BondCooldown") ? Math.clamp(tag.getInt("BondCooldown"), 0, 2400) : 600;
        greeted = tag.getBoolean("BondGreeted");
        // Absence time is not saved, so it restarts after a load.
        awayTicks = 0;
    }
}
