/*
 * Walks the companion back to her guard block in command mode 2 when she is not downed, has no
 * target and is more than 2.5 blocks (6.25 squared) from its bottom centre. Because continuing
 * re-checks the same condition, the run ends once she is back inside 2.5 blocks. tick re-issues
 * the path every run, and stop halts navigation.
 */
package com.obsavik.narracompanion.entity.ai;

import com.obsavik.narracompanion.entity.NarraEntity;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

public class NarraGuardGoal extends Goal {
    private final NarraEntity narra;

    public NarraGuardGoal(NarraEntity narra) {
        this.narra = narra;
        setFlags(EnumSet.of(Goal.Flag.MOVE));
    }

    public boolean canUse() {
        return narra.getCommandMode() == 2
                && !narra.isDowned()
                && narra.getTarget() == null
                && narra.getGuardPosition() != null
                && narra.distanceToSqr(Vec3.atBottomCenterOf(narra.getGuardPosition())) > 6.25;
    }

    public void tick() {
        BlockPos guard = narra.getGuardPosition();
        narra.getNavigation().moveTo(guard.getX() + .5, guard.getY(), guard.getZ() + .5, 1);
    }

    public void stop() {
        narra.getNavigation().stop();
    }
}
