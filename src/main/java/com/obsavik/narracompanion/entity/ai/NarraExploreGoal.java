/*
 * Makes the companion glance around while it waits beside an idle owner within 6 blocks with
 * nothing else to do. It claims only the LOOK flag, so it never blocks movement goals. Every 80 to
 * 179 ticks it picks a new point 4 blocks away, within 0.7 radians of its current facing, at about
 * eye height.
 */
package com.obsavik.narracompanion.entity.ai;

import com.obsavik.narracompanion.entity.NarraEntity;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

public final class NarraExploreGoal extends Goal {
    private final NarraEntity narra;
    private Vec3 gaze;
    private int remaining;

    public NarraExploreGoal(NarraEntity narra) {
        this.narra = narra;
        setFlags(EnumSet.of(Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        LivingEntity owner = narra.getOwner();
        return narra.shouldFollowOwner() && !narra.usesLapSword() && !narra.isSleeping()
                && !narra.isDowned() && narra.getTarget() == null && owner != null
                && owner.isAlive() && narra.distanceToSqr(owner) < 36.0
                && owner.getDeltaMovement().horizontalDistanceSqr() < 0.0025
                && narra.getNavigation().isDone();
    }

    @Override
    public boolean canContinueToUse() {
        return canUse();
    }

    @Override
    public void start() {
        // Starting at zero makes the first tick pick a point right away.
        remaining = 0;
    }

    @Override
    public void tick() {
        if (--remaining <= 0) {
            // Pick a new point to look at roughly ahead, at about eye height
            remaining = 80 + narra.getRandom().nextInt(100);
            // Adds a random turn of up to 0.7 radians either way to the body yaw; x uses the
            // negative sine because yaw 0 faces +z, so yaw 0 with no turn gives the offset (0, eye
            // height, 4).
            double yaw = Math.toRadians(narra.getYRot())
                    + (narra.getRandom().nextDouble() - 0.5) * 1.4;
            gaze = narra.position().add(-Math.sin(yaw) * 4.0,
                    narra.getEyeHeight() - 0.2 + narra.getRandom().nextDouble() * 0.4,
                    Math.cos(yaw) * 4.0);
        }
        narra.getLookControl().setLookAt(gaze.x, gaze.y, gaze.z, 8.0F, narra.getMaxHeadXRot());
    }
}
