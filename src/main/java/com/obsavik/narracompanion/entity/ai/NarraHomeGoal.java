/*
 * Sends the companion to her home block in command mode 3 unless she is downed, sleeping,
 * recovering or has a target. tick paths to the block's bottom centre. When she is more than 50
 * blocks away, it first teleports her near the block, and within the last block it steers her
 * directly onto the centre.
 */
package com.obsavik.narracompanion.entity.ai;

import com.obsavik.narracompanion.entity.NarraEntity;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

public class NarraHomeGoal extends Goal {
    private final NarraEntity narra;

    public NarraHomeGoal(NarraEntity narra) {
        this.narra = narra;
        setFlags(EnumSet.of(Goal.Flag.MOVE));
    }

    public boolean canUse() {
        BlockPos home = narra.getHomePosition();
        if (narra.getCommandMode() != 3
                || home == null
                || narra.isDowned()
                || narra.isSleeping()
                || narra.isRecovering()
                || narra.getTarget() != null) return false;
        double d = narra.distanceToSqr(Vec3.atBottomCenterOf(home));
        // Within 6 blocks, with camping enabled, she does not move at night or below 35% health;
        // for example, a max health of 20 gives a threshold of 7.
        if (d < 36 && narra.isCampEnabled() && (narra.level().isNight() || narra.getHealth() < narra.getMaxHealth() * .35f)) return false;
        // Otherwise anything beyond 0.3 blocks (0.09 squared) counts as away from home.
        return d > .09;
    }

    public void tick() {
        BlockPos home = narra.getHomePosition();
        if (home == null) return;
        Vec3 target = Vec3.atBottomCenterOf(home);
        if (narra.distanceToSqr(target) > 2500 && narra.level() instanceof ServerLevel server) {
            // Loads the home chunk so the teleport lands in loaded terrain.
            server.getChunk(home);
            NarraSafety.teleportNear(narra, target);
        }
        narra.getNavigation().moveTo(target.x, target.y, target.z, 1);
        // Inside one block, move control is aimed at the exact centre at speed 0.7 so she settles
        // on it.
        if (narra.distanceToSqr(target) < 1) narra.getMoveControl().setWantedPosition(target.x, target.y, target.z, .7);
    }

    public void stop() {
        narra.getNavigation().stop();
    }
}
