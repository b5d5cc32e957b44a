/*
 * While adventure mining is on and nothing else claims her, each tick first collects items already
 * in reach. She then heads for the nearest pickable loot around the owner, or closes in when more
 * than 3 blocks from the owner, or else stands still and sweeps her gaze. canContinueToUse reuses
 * canUse, so the goal ends as soon as any condition fails, including drifting beyond 8 blocks.
 */
package com.obsavik.narracompanion.entity.ai;

import com.obsavik.narracompanion.entity.NarraEntity;

import java.util.Comparator;
import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.item.ItemEntity;

/** Keeps her near her owner while mining, grabbing nearby loot and looking around. */
public final class NarraMiningGoal extends Goal {
    private final NarraEntity narra;

    public NarraMiningGoal(NarraEntity narra) {
        this.narra = narra;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    public boolean canUse() {
        LivingEntity owner = narra.getOwner();
        return narra.adventure.mining()
                && owner != null
                && owner.isAlive()
                && narra.distanceToSqr(owner) <= 64
                && !narra.isDowned()
                && !narra.isRecovering()
                && !narra.usesLapSword()
                && !narra.isSleeping()
                && narra.getTarget() == null
                && !narra.services.busyInventory()
                && !narra.services.wantsDeposit();
    }

    public boolean canContinueToUse() {
        return canUse();
    }

    public void tick() {
        LivingEntity owner = narra.getOwner();
        if (owner == null) return;
        narra.setRunningToOwner(false);
        narra.care.pickupNearby();

        // Loot must be within 4 blocks of the owner (the box is inflated by 4 and the predicate
        // checks 16, which is 4 squared), pickable, able to fit in her bag and on a safe landing.
        // The candidate nearest to her wins.
        ItemEntity loot = narra.level().getEntitiesOfClass(
                        ItemEntity.class,
                        owner.getBoundingBox().inflate(4),
                        item -> owner.distanceToSqr(item) <= 16
                                && narra.care.mayPickup(item)
                                && narra.getBag().canAddItem(item.getItem())
                                && NarraSafety.safeLanding(narra, item.position()))
                .stream()
                .min(Comparator.comparingDouble(narra::distanceToSqr))
                .orElse(null);

        if (loot != null) {
            narra.getLookControl().setLookAt(loot, 10, 25);
            narra.getNavigation().moveTo(loot, 1);
            narra.care.pickupNearby();
        } else if (narra.distanceToSqr(owner) > 9) {
            narra.getNavigation().moveTo(owner, 1);
        } else {
            narra.getNavigation().stop();
            // The idle gaze swings up to 0.7 radians, about 40 degrees, either way around her body
            // yaw, with a period of about 251 ticks (2π / 0.025).
            double angle = Math.toRadians(narra.getYRot()) + Math.sin(narra.tickCount * .025) * .7;
            // Minecraft yaw points along (-sin, cos), so this looks at a point 4 blocks out in
            // that direction at eye height.
            narra.getLookControl().setLookAt(
                    narra.getX() - Math.sin(angle) * 4,
                    narra.getEyeY(),
                    narra.getZ() + Math.cos(angle) * 4,
                    8,
                    25);
        }
    }

    public void stop() {
        narra.getNavigation().stop();
    }
}
