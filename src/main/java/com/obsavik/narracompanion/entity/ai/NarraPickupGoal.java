/*
 * Has a free, idle tame companion fetch dropped items near her owner. canUse scans at most every
 * 10 ticks for the nearest pickable item within 5 blocks of her that is within 8 blocks of the
 * owner and fits her bag. tick walks to it and tries a pickup once she is within 1.8 blocks. The
 * run ends after 100 ticks, when the item stops being pickable or is more than 8 blocks off, or
 * when available() fails.
 */
package com.obsavik.narracompanion.entity.ai;

import com.obsavik.narracompanion.entity.NarraEntity;
import com.obsavik.narracompanion.entity.NarraMoments;

import java.util.Comparator;
import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.item.ItemEntity;

public final class NarraPickupGoal extends Goal {
    private final NarraEntity n;
    private ItemEntity item;
    /**
     * ticks counts the current run and is reset in start; nextCheck limits how often canUse scans.
     */
    private int ticks, nextCheck;

    public NarraPickupGoal(NarraEntity n) {
        this.n = n;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    /**
     * Checked both to start and to continue. She must be free of orders, camp pose, command modes,
     * combat, moments and flight, and within 8 blocks of a living owner.
     */
    private boolean available() {
        return n.isTame() && !n.isDowned() && !n.isSleeping() && !n.isPassenger() && !n.isOrderedToSit() && n.getCampPose() == 0 && n.getCommandMode() == 0 && n.getTarget() == null && !n.combat.animating() && !n.voidStory.busy() && n.moments.current() == NarraMoments.NONE && !n.flight.active() && n.getOwner() != null && n.getOwner().isAlive() && n.distanceToSqr(n.getOwner()) < 64;
    }

    public boolean canUse() {
        if (!available() || n.tickCount < nextCheck) return false;
        nextCheck = n.tickCount + 10;
        item = n.level().getEntitiesOfClass(ItemEntity.class, n.getBoundingBox().inflate(5), e -> n.care.mayPickup(e) && n.getOwner().distanceToSqr(e) < 64 && n.getBag().canAddItem(e.getItem())).stream().min(Comparator.comparingDouble(n::distanceToSqr)).orElse(null);
        return item != null;
    }

    public void start() {
        ticks = 0;
    }

    public boolean canContinueToUse() {
        return ticks < 100 && available() && item != null && n.care.mayPickup(item) && n.distanceToSqr(item) < 64;
    }

    public void tick() {
        ticks++;
        n.getNavigation().moveTo(item, 1);
        n.getLookControl().setLookAt(item, 20, 20);
        // 3.24 is 1.8 squared; the pickup itself is left to care.pickupNearby.
        if (n.distanceToSqr(item) < 3.24) n.care.pickupNearby();
    }

    public void stop() {
        n.getNavigation().stop();
        item = null;
    }

    public boolean requiresUpdateEveryTick() { return true; }
}
