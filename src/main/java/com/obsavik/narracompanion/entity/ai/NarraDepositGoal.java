/*
 * Walks the companion to the chest position given by services and deposits there once within 2.5
 * blocks. start sets a budget of 200 ticks; the goal ends when it runs out or when services no
 * longer wants a deposit. Every 20 ticks it paths to the first side of the chest that has a safe,
 * reachable landing. When no side works, and whenever the goal stops, it calls pauseDeposit.
 */
package com.obsavik.narracompanion.entity.ai;

import com.obsavik.narracompanion.entity.NarraEntity;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

public final class NarraDepositGoal extends Goal {
    private final NarraEntity narra;
    private int remaining;

    public NarraDepositGoal(NarraEntity narra) {
        this.narra = narra;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        return narra.services.wantsDeposit();
    }

    @Override
    public boolean canContinueToUse() {
        return remaining > 0 && canUse();
    }

    @Override
    public void start() {
        // 200 ticks is 10 seconds at 20 ticks per second.
        remaining = 200;
    }

    @Override
    public void tick() {
        remaining--;
        BlockPos chest = narra.services.chestPosition();
        if (chest == null) {
            return;
        }
        Vec3 target = Vec3.atCenterOf(chest);
        narra.setRunningToOwner(false);
        narra.getLookControl().setLookAt(target.x, target.y, target.z, 12.0F, 25.0F);
        // 6.25 is 2.5 squared; if deposit returns false, the tick falls through to repathing.
        if (narra.distanceToSqr(target) <= 6.25 && narra.services.deposit()) {
            narra.getNavigation().stop();
            return;
        }
        // Repath once a second to a reachable spot beside the chest
        if (remaining % 20 != 0) {
            return;
        }
        for (Direction side : Direction.Plane.HORIZONTAL) {
            Vec3 landing = Vec3.atBottomCenterOf(chest.relative(side));
            if (!NarraSafety.safeLanding(narra, landing)) {
                continue;
            }
            Path path = narra.getNavigation().createPath(BlockPos.containing(landing), 0);
            if (path != null && path.canReach()) {
                narra.getNavigation().moveTo(path, 1.0D);
                return;
            }
        }
        // Reached only when none of the four sides has a safe, reachable landing.
        narra.services.pauseDeposit();
    }

    @Override
    public void stop() {
        narra.getNavigation().stop();
        narra.services.pauseDeposit();
    }

    // Ticks every tick, or the 200 tick give-up count would run at half speed.
    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }
}
