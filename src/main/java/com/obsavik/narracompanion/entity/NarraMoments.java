/*
 * Tracks the companion's current moment, a short timed animation state. The ID, start time and
 * held item live in synced entity data, while the remaining duration and idle counters live only
 * in fields here. start checks guards and protected moments before replacing the current one. tick
 * counts it down and ends it early when conditions make it unsafe. When no moment runs, tick
 * starts a sad sit after 240 ticks of sitting, or alternates looking and sadness after 240 still
 * ticks.
 */
package com.obsavik.narracompanion.entity;

import net.minecraft.world.item.ItemStack;

public final class NarraMoments
{
    public static final int NONE = 0;
    public static final int DRINK = 1;
    public static final int BUFF = 2;
    public static final int EMBRACE = 3;
    public static final int SUMMON = 4;
    public static final int SAD = 5;
    public static final int LOOK = 6;
    public static final int SAD_SIT = 7;
    public static final int WARM = 8;
    public static final int SHAKE = 9;
    public static final int STRETCH = 10;
    public static final int SHIVER = 11;
    public static final int SUNSET = 12;
    public static final int COOK = 13;

    private final NarraEntity entity;
    private int remaining;
    private int idleTicks;
    private int sitTicks;
    private int idleChoice;

    public NarraMoments(final NarraEntity entity) { this.entity = entity; }

    public int current()
    {
        return this.entity.getEntityData().get(NarraEntity.MOMENT);
    }

    /**
     * Ticks since the start time plus the partial tick, never negative: started at 1000, now 1010,
     * partial 0.5 gives 10.5.
     */
    public float elapsed(final float partialTick)
    {
        final long timestamp = this.entity.getEntityData().get(NarraEntity.MOMENT_STARTED);
        return Math.max(0.0F, this.entity.level().getGameTime() - timestamp + partialTick);
    }

    public ItemStack heldItem()
    {
        return this.entity.getEntityData().get(NarraEntity.MOMENT_ITEM);
    }

    public boolean focused()
    {
        final int current = this.current();
        return current == NarraHabits.FISH
            || current == NarraHabits.REEL
            || current == NarraLeisure.BOAT
            || current == NarraFlight.FLIGHT;
    }

    public boolean summoning()
    {
        return this.current() == SUMMON;
    }

    public boolean utility()
    {
        final int current = this.current();
        // DRINK, BUFF, EMBRACE and SUMMON are utility moments, which halt combat and pathing.
        return current >= DRINK && current <= SUMMON;
    }

    public boolean stowSword()
    {
        final int current = this.current();
        // SUNSET is the only moment from WARM upward that keeps the sword out.
        return current == DRINK || current == BUFF || current >= WARM && current != SUNSET;
    }

    public boolean fullBody()
    {
        return this.current() >= EMBRACE;
    }

    /**
     * IDs outside 1 to 45 and non-positive durations are refused. A running SUMMON yields only to
     * another SUMMON. A focused moment yields only to itself or to the fish and reel handover.
     */
    public boolean start(final int moment, final int duration)
    {
        if (this.entity.level().isClientSide
            || this.entity.voidStory.busy()
            || this.entity.isDowned()
            || this.entity.getBossPhase() != 0
            || this.entity.isSleeping()
            || this.entity.getCampPose() == 2
            || moment < DRINK
            || moment > 45
            || duration <= 0) return false;
        if (this.summoning() && moment != SUMMON) return false;
        // Focused moments 25 and 26 may hand over to each other.
        if (this.focused() && moment != this.current()
            && !(this.current() == NarraHabits.FISH && moment == NarraHabits.REEL)
            && !(this.current() == NarraHabits.REEL && moment == NarraHabits.FISH))
            return false;
        // clear also empties the held item, so any item must be set after start succeeds, as drink
        // does.
        this.clear();
        this.remaining = duration;
        this.entity.getEntityData().set(NarraEntity.MOMENT_STARTED, this.entity.level().getGameTime());
        this.entity.getEntityData().set(NarraEntity.MOMENT, moment);
        if (this.utility())
        {
            this.entity.combat.cancel();
            this.entity.getNavigation().stop();
            this.entity.setRunningToOwner(false);
        }
        return true;
    }

    /**
     * Stores a copy, and only on the server.
     */
    public void hold(final ItemStack item)
    {
        if (!this.entity.level().isClientSide)
            this.entity.getEntityData().set(NarraEntity.MOMENT_ITEM, item.copy());
    }

    public void drink(final ItemStack potion)
    {
        if (this.start(DRINK, 42))
            this.entity.getEntityData().set(NarraEntity.MOMENT_ITEM, potion.copyWithCount(1));
    }

    public void clear()
    {
        this.remaining = 0;
        this.entity.getEntityData().set(NarraEntity.MOMENT, NONE);
        this.entity.getEntityData().set(NarraEntity.MOMENT_ITEM, ItemStack.EMPTY);
    }

    public void interrupt()
    {
        if (!this.summoning()) this.clear();
    }

    public void tick()
    {
        int current = this.current();
        if (current != NONE)
        {
            // All moments end on a downed, boss, sleep or camp-pose-2 state. From WARM upward,
            // combat, gestures, sitting, camp poses, fire, and (outside flight, boat, fish and
            // reel) water, movement or pathing end them too. SAD_SIT also ends once neither
            // sitting nor camp pose 1 holds, and SAD and LOOK end on a target, gestures, sitting,
            // camp pose or movement.
            final boolean unsafe = this.entity.isDowned()
                || this.entity.getBossPhase() != 0
                || this.entity.isSleeping()
                || this.entity.getCampPose() == 2
                || current >= WARM && (
                this.entity.getTarget() != null
                    || this.entity.combat.animating()
                    || this.entity.extras.gesturing()
                    || this.entity.isOrderedToSit()
                    || this.entity.getCampPose() != 0
                    || this.entity.isOnFire()
                    || current != NarraFlight.FLIGHT
                    && current != NarraLeisure.BOAT
                    && current != NarraHabits.FISH
                    && current != NarraHabits.REEL
                    && (this.entity.isInWater()
                    || this.entity.getDeltaMovement().horizontalDistanceSqr() > 0.0004D
                    || this.entity.getNavigation().isInProgress()))
                || current == SAD_SIT
                && !this.entity.isOrderedToSit()
                && this.entity.getCampPose() != 1
                || (current == SAD || current == LOOK)
                && (this.entity.getTarget() != null
                || this.entity.extras.gesturing()
                || this.entity.isOrderedToSit()
                || this.entity.getCampPose() != 0
                || this.entity.getDeltaMovement().horizontalDistanceSqr() > 0.0004D
                );
            // The decrement comes first, so duration 42 gives 41 running ticks and clears on the
            // 42nd; a moment with no remaining count clears on its first tick.
            if (!unsafe && --this.remaining > 0)
            {
                if (this.utility())
                {
                    this.entity.getNavigation().stop();
                    this.entity.setRunningToOwner(false);
                }
                if (current == LOOK && this.entity.getOwner() != null)
                    this.entity.getLookControl().setLookAt(this.entity.getOwner(), 20.0F, 20.0F);
                return;
            }
            this.clear();
            this.idleTicks = 0;
            this.sitTicks = 0;
            return;
        }

        // Any of these states resets both idle counters, so the 240-tick waits start over.
        if (!this.entity.isTame()
            || this.entity.isDowned()
            || this.entity.isSleeping()
            || this.entity.getTarget() != null
            || this.entity.isRecovering()
            || this.entity.combat.animating()
            || this.entity.isOffering()
            || this.entity.adventure.avoidingExplosion
            || this.entity.extras.gesturing()
            || !this.entity.extras.safeToRest())
        {
            this.idleTicks = 0;
            this.sitTicks = 0;
            return;
        }

        if (this.entity.isOrderedToSit()
            || this.entity.getCampPose() == 1)
        {
            this.idleTicks = 0;
            if (++this.sitTicks >= 240)
            {
                this.sitTicks = 0;
                this.start(SAD_SIT, 150);
            }
            return;
        }
        this.sitTicks = 0;
        if (this.entity.getCampPose() != 0
            || this.entity.getNavigation().isInProgress()
            || this.entity.getDeltaMovement().horizontalDistanceSqr() > 0.0004D) { this.idleTicks = 0; return; }
        if (++this.idleTicks >= 240)
        {
            this.idleTicks = 0;
            // The increment happens before the duration is read: choice 0 gives LOOK for 60 ticks,
            // then choice 1 gives SAD for 30, alternating.
            this.start(this.idleChoice++ % 2 == 0 ? LOOK : SAD, this.idleChoice % 2 == 1 ? 60 : 30);
        }
    }
}
