package com.obsavik.narracompanion.entity;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Sword combat state for Narra.
 *
 * <p>A strike is queued with a windup; when the windup runs out the hit lands only if the target is
 * still reachable and the weapon in hand is unchanged. While a strike is queued or recovering, the
 * attack animation owns the model, and {@link #reserveAnimation} lets other systems extend that lock.
 * Counter strikes and team strikes are scheduled with a short delay before they queue.
 *
 * <p>Reach is three blocks, with less than two blocks of height difference.
 */
public final class NarraCombat {
    private final NarraEntity narra;

    private UUID victim, counterVictim;
    private ItemStack weapon = ItemStack.EMPTY;
    private int windup, recovery;

    // Ticks each animation keeps the sword busy before another strike may start.
    private static final int[] DURATION = {22, 22, 22, 31, 20, 22, 16, 22};
    private int counterDelay;
    private int teamCooldown;
    private UUID teamVictim;
    private int teamDelay;

    private int animation;

    private boolean finisher;
    private boolean special;
    private int nextAttack;
    private int nextFinisher;

    // Server ticks from swing start to impact, per animation.
    private static final int[] IMPACT = {10, 8, 6, 13, 8, 6, 5, 11};

    public NarraCombat(NarraEntity narra) {
        this.narra = narra;
    }

    private boolean reachable(LivingEntity target) {
        return !narra.voidStory.busy() && !narra.moments.utility() && !narra.adventure.avoidingExplosion
                && !narra.isDowned() && !narra.isSleeping() && !narra.usesLapSword() && narra.getBossPhase() == 0
                && narra.canEngage(target)
                && narra.distanceToSqr(target) <= 9
                && Math.abs(narra.getY() - target.getY()) < 2
                && narra.hasLineOfSight(target);
    }

    /**
     * Starts a sword strike. Returns whether a swing actually began.
     */
    public boolean start(Entity target) {
        if (narra.level().isClientSide || pending() || recovery > 0 || !narra.extras.swordReady()
                || narra.isSpecialSlashActive() || !(target instanceof LivingEntity victim) || !reachable(victim)) {
            return false;
        }
        narra.moments.interrupt();
        finisher = narra.extras.willFinishCombo();
        special = narra.canStartSpecialSlash(victim);
        if (special) {
            animation = 3;
            narra.beginSpecialSlash();
        } else if (finisher) {
            // Finishers rotate through animations 3, 4, 5 and 7; the index wraps at 4 so each
            // finisher repeats only after the other three.
            animation = new int[] {3, 4, 5, 7}[nextFinisher];
            nextFinisher = (nextFinisher + 1) % 4;
        } else {
            animation = nextAttack;
            // Plain strikes cycle through animations 0, 1 and 2 only.
            nextAttack = (nextAttack + 1) % 3;
        }
        queue(victim);
        return true;
    }

    private void queue(LivingEntity victim) {
        this.victim = victim.getUUID();
        // The weapon is copied at swing start so impact can refuse the hit if the held stack was
        // swapped or changed during windup.
        weapon = narra.getMainHandItem().copy();
        double speed = narra.voidStory.frenzied() ? 1.8 : 1.0;
        // Frenzy divides both timers by 1.8 and rounds up, so animation 3 winds up in ceil(13 /
        // 1.8) = 8 ticks instead of 13 and recovers in ceil(31 / 1.8) = 18 instead of 31.
        windup = (int) Math.ceil(IMPACT[animation] / speed);
        recovery = (int) Math.ceil(DURATION[animation] / speed);
        // Event ids 80 to 87 map one to one onto the eight animations, so any new animation needs
        // a new id in that range.
        narra.level().broadcastEntityEvent(narra, (byte) (80 + animation));
    }

    /**
     * Joins the owner's attack on a target with a finishing strike, right away if the sword is ready,
     * otherwise after a short delay. Returns whether the team strike was accepted.
     */
    public boolean teamStrike(Player player, LivingEntity victim) {
        if (!narra.isTame() || !narra.isOwnedBy(player) || teamCooldown > 0
                || animating() || !reachable(victim)
                || narra.isRecovering() || narra.isOrderedToSit() || narra.getCampPose() != 0
                || narra.getFightStyle() == 2 || !narra.getMainHandItem().is(ItemTags.SWORDS)
                || narra.isSpecialSlashActive()
                || (narra.getTarget() != null && narra.getTarget() != victim)) {
            return false;
        }
        narra.setTarget(victim);
        // The target can be refused by the setter, so the strike is dropped unless the target
        // actually took.
        if (narra.getTarget() != victim) {
            return false;
        }
        narra.moments.interrupt();
        if (narra.extras.swordReady()) {
            animation = 7;
            finisher = true;
            special = false;
            queue(victim);
        } else {
            teamVictim = victim.getUUID();
            // With the sword not ready, the finisher is retried 14 ticks later in tick, where
            // every condition is checked again.
            teamDelay = 14;
        }
        // The 100-tick cooldown starts even when the strike is only delayed, so a delayed attempt
        // that later fails still blocks the next one.
        teamCooldown = 100;
        return true;
    }

    /** Cancels any queued strike and schedules a counter against the attacker, swords only. */
    public void counter(LivingEntity attacker) {
        // Any incoming counter first wipes queued strikes and the recovery lock, including a team
        // strike already waiting.
        cancel();
        if (narra.isAlliedTo(attacker) || !narra.getMainHandItem().is(ItemTags.SWORDS)) {
            return;
        }
        // The attacker is recorded as last hurt by even when the counter itself cannot be
        // scheduled.
        narra.setLastHurtByMob(attacker);
        if (!reachable(attacker)) {
            return;
        }
        narra.setTarget(attacker);
        if (narra.getTarget() != attacker) {
            return;
        }
        counterVictim = attacker.getUUID();
        counterDelay = 9;
    }

    /** Drops every queued strike and the recovery lock. */
    public void cancel() {
        victim = counterVictim = teamVictim = null;
        windup = recovery = 0;
        weapon = ItemStack.EMPTY;
    }

    /** True while an attack animation is queued or recovering. */
    public boolean animating() {
        return pending() || recovery > 0;
    }

    /** Keeps the animation lock for at least the given number of ticks. */
    public void reserveAnimation(int ticks) {
        // Only ever lengthens the lock; a shorter request leaves the current recovery untouched.
        recovery = Math.max(recovery, ticks);
    }

    public boolean pending() {
        return victim != null || counterVictim != null || teamVictim != null;
    }

    public void tick() {
        if (!(narra.level() instanceof ServerLevel level)) {
            return;
        }
        if (teamCooldown > 0) teamCooldown--;
        if (recovery > 0) recovery--;
        // Delays count down only while a victim is set, and the victim is cleared before the
        // checks so a failed retry is never tried again.
        if (teamVictim != null && --teamDelay <= 0) {
            Entity entity = level.getEntity(teamVictim);
            teamVictim = null;
            if (entity instanceof LivingEntity victim && reachable(victim) && narra.getTarget() == victim
                    && narra.extras.swordReady() && narra.getMainHandItem().is(ItemTags.SWORDS)) {
                animation = 7;
                finisher = true;
                special = false;
                queue(victim);
            }
        }
        if (counterVictim != null && --counterDelay <= 0) {
            Entity entity = level.getEntity(counterVictim);
            counterVictim = null;
            if (entity instanceof LivingEntity victim && reachable(victim) && narra.getTarget() == victim
                    && narra.getMainHandItem().is(ItemTags.SWORDS)) {
                animation = 6;
                finisher = false;
                special = false;
                queue(victim);
            }
        }
        if (victim == null) {
            return;
        }
        // Checked before the decrement, so the sound plays two ticks before the hit lands.
        if (windup == 2) {
            narra.playAttackSound(animation); // two ticks before impact
        }
        if (--windup > 0) {
            return; // still winding up
        }
        // Impact: the hit lands only if the target is still valid and the weapon is unchanged.
        Entity entity = level.getEntity(victim);
        victim = null;
        if (entity instanceof LivingEntity struck && reachable(struck)
                && (narra.getTarget() == null || narra.getTarget() == struck)
                && ItemStack.isSameItemSameComponents(weapon, narra.getMainHandItem())) {
            narra.applyTimedHit(struck, finisher, special, animation == 6);
        }
    }
}
