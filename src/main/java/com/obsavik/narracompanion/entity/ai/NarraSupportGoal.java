/*
 * Drives fight style 2 against her current target. tick keeps her looking at it and holds her
 * between 4 and 8 blocks: she closes in when farther or without line of sight and backs off 2
 * blocks when nearer. It also tries a void pulse whenever the cooldown reaches zero.
 */
package com.obsavik.narracompanion.entity.ai;

import com.obsavik.narracompanion.entity.NarraEntity;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

public class NarraSupportGoal extends Goal {
    private final NarraEntity narra;
    /**
     * Ticks until the next pulse may fire. It becomes 40 only after fireVoidPulse returns true,
     * and 20 when the goal stops, so a restart does not fire at once.
     */
    private int cooldown;

    public NarraSupportGoal(NarraEntity narra) {
        this.narra = narra;
        setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    public boolean canUse() {
        return narra.getFightStyle() == 2 && !narra.isDowned() && !narra.isOrderedToSit() && narra.getTarget() != null;
    }

    public boolean canContinueToUse() {
        return canUse() && narra.getTarget().isAlive();
    }

    public void tick() {
        LivingEntity target = narra.getTarget();
        if (target == null) return;
        if (cooldown > 0) cooldown--;
        narra.getLookControl().setLookAt(target, 30, 30);
        double d2 = narra.distanceToSqr(target);
        if (d2 > 64 || !narra.hasLineOfSight(target)) narra.getNavigation().moveTo(target, 1);
        else if (d2 < 16) {
            // Horizontal direction away from the target, scaled to 2 blocks.
            Vec3 away = narra.position().subtract(target.position()).multiply(1, 0, 1).normalize().scale(2);
            narra.getNavigation().moveTo(narra.getX() + away.x, narra.getY(), narra.getZ() + away.z, 1);
        }
        else narra.getNavigation().stop();

        // A failed pulse leaves the cooldown at 0, so it is tried again next tick.
        if (cooldown == 0 && narra.fireVoidPulse(target)) cooldown = 40;
    }

    public void stop() {
        cooldown = 20;
        narra.getNavigation().stop();
    }

    // Ticks every tick, or the pulse cooldown above would run at half speed.
    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }
}
