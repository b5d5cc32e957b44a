/*
 * Moves the companion to her owner when she is startled, or out of the rain. canUse checks the
 * startle case first and targets the owner's position. Otherwise, at most every 80 ticks while
 * rain falls on her, it picks the nearest reachable rain-free safe spot within 5 blocks of her
 * that is also within 6 blocks of the owner. Either run lasts only while the owner stays within
 * 0.5 blocks of where they stood at start and is not fishing.
 */
package com.obsavik.narracompanion.entity.ai;

import com.obsavik.narracompanion.entity.NarraEntity;
import com.obsavik.narracompanion.entity.NarraMoments;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

public final class NarraShelterGoal extends Goal {
    private final NarraEntity n;
    /**
     * spot is the destination; ownerAnchor is the owner's position captured in start.
     */
    private Vec3 spot, ownerAnchor;
    private int ticks, cooldown;
    /**
     * Set in canUse and read in start and canContinueToUse, so the two cases use different
     * dialogue and end conditions.
     */
    private boolean frightened;

    public NarraShelterGoal(NarraEntity n) {
        this.n = n;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    public boolean canUse() {
        if (!n.habits.safe() || n.moments.current() != NarraMoments.NONE) return false;
        frightened = n.habits.startleTicks() > 0;
        if (frightened) {
            spot = n.getOwner().position();
            // She runs to the owner only when more than 1.5 blocks (2.25 squared) away.
            return n.distanceToSqr(spot) > 2.25;
        }
        if (n.tickCount < cooldown || !n.level().isRainingAt(n.blockPosition())) return false;
        cooldown = n.tickCount + 80;
        double best = Double.MAX_VALUE;
        spot = null;
        // Covers an 11 by 3 by 11 box from one level below to one above her feet.
        for (BlockPos p : BlockPos.betweenClosed(n.blockPosition().offset(-5, -1, -5), n.blockPosition().offset(5, 1, 5))) {
            Vec3 v = Vec3.atBottomCenterOf(p);
            double d = n.distanceToSqr(v);
            if (d >= best || n.getOwner().distanceToSqr(v) > 36 || n.level().isRainingAt(p) || !NarraSafety.safeLanding(n, v)) continue;
            // Only candidates that beat the best distance so far get a path query.
            Path path = n.getNavigation().createPath(p, 0);
            if (path != null && path.canReach()) {
                spot = v;
                best = d;
            }
        }
        return spot != null;
    }

    public void start() {
        ticks = 0;
        ownerAnchor = n.getOwner().position();
        n.care.dialogue(frightened ? "storm_close" : "shelter");
    }

    public boolean canContinueToUse() {
        // 0.25 is 0.5 squared, so almost any owner movement ends the run.
        return n.habits.safe() && n.getOwner().position().distanceToSqr(ownerAnchor) <= 0.25
                && (!(n.getOwner() instanceof Player player) || player.fishing == null)
                && (frightened ? ticks < 160 && n.habits.startleTicks() > 0 && n.distanceToSqr(spot) > 2.25 : n.level().isRaining());
    }

    public void tick() {
        ticks++;
        // Within about 0.7 blocks (0.5 squared) she stops instead of pathing again.
        if (n.distanceToSqr(spot) <= .5) n.getNavigation().stop();
        else n.getNavigation().moveTo(spot.x, spot.y, spot.z, .8);
    }

    public void stop() {
        n.getNavigation().stop();
        spot = null;
    }

    public boolean requiresUpdateEveryTick() { return true; }
}
