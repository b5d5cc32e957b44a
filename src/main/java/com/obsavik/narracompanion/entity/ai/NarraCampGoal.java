/*
 * Sends the companion to rest. In the evening or at night, or when badly hurt, it finds a free bed
 * nearby, walks to a reachable spot beside it and sleeps there; when tired, it rests where it
 * stands next to a nearly still owner. canUse sets the destination pos, the optional bedHead and
 * arrivalPose, and tick walks there and applies the camp pose: 0 while walking, 1 for sitting or
 * resting, 2 for the bed. In the evening, with the owner still awake, it first sits on the foot of
 * the bed and lies down only once the owner sleeps. canContinueToUse keeps the goal only while the
 * reason that started it still holds, and stop wakes the companion and resets its pose.
 */
package com.obsavik.narracompanion.entity.ai;

import com.obsavik.narracompanion.entity.NarraEntity;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

public class NarraCampGoal extends Goal {
    private final NarraEntity narra;
    private BlockPos pos;
    private BlockPos campfire;
    private BlockPos bedHead;
    /**
     * Pose applied on arrival: 1 for resting in place or sitting on the bed, 2 for a bed rest.
     */
    private int arrivalPose;
    /**
     * True in evening mode, where the companion sits on the foot of the bed until the owner is
     * asleep.
     */
    private boolean approachBed;
    /**
     * tickCount value before which canUse will not search again.
     */
    private int cooldown;

    public NarraCampGoal(NarraEntity narra) {
        this.narra = narra;
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    /**
     * Because && binds tighter than ||, the home-position test is used only in command mode 3,
     * while the test for the owner being within 6 blocks (36 is 6 squared) is allowed in any mode.
     */
    private boolean available() {
        return !narra.moments.focused() && !narra.flight.active() && narra.isTame() && !narra.isDowned()
            && !narra.isOrderedToSit() && narra.isCampEnabled() && narra.getTarget() == null && !narra.isRecovering()
            && (narra.getCommandMode() == 3 && narra.getHomePosition() != null
                && narra.distanceToSqr(Vec3.atBottomCenterOf(narra.getHomePosition())) < 36.0
                || narra.getOwner() != null && narra.distanceToSqr(narra.getOwner()) < 36.0);
    }

    @Override
    public boolean canUse() {
        if (!available() || narra.tickCount < cooldown) {
            return false;
        }
        // The cooldown is set before any other checks, so the bed scan (11 x 11 x 3 = 363 blocks,
        // plus pathfinding) runs at most once every 40 ticks, even when it finds nothing.
        cooldown = narra.tickCount + 40;
        // Clears the previous choice so a failed search leaves no stale destination.
        pos = null;
        campfire = null;
        bedHead = null;
        arrivalPose = 0;
        approachBed = false;
        // Command mode 2 never camps, but it still uses up the cooldown.
        if (narra.getCommandMode() == 2) {
            return false;
        }
        // Evening through night: look for a bed nearby
        long time = narra.level().getDayTime() % 24000L;
        if (time >= 11000L && time < 23000L && findBed()) {
            // Evening mode is used only outside command mode 3 and only while the owner is awake;
            // it overrides the pose 2 set by findBed with 1 so the companion sits first.
            approachBed = narra.getCommandMode() != 3
                && narra.getOwner() != null && !narra.getOwner().isSleeping();
            if (approachBed) {
                arrivalPose = 1;
            }
            return true;
        }
        // Badly hurt means below 35 percent of maximum health, for example under 7 out of 20; at
        // such times a bed is looked for even during the day.
        boolean hurt = narra.getHealth() < narra.getMaxHealth() * 0.35F && narra.extras.safeToRest();
        if (hurt && findBed()) {
            return true;
        }
        // Rest in place: the destination is the companion's own block, and the pose is 1.
        if (narra.rest.tired() && narra.extras.safeToRest() && ownerIsStillNearby()) {
            pos = narra.blockPosition();
            arrivalPose = 1;
            return true;
        }
        return false;
    }

    /**
     * The owner must be within 4 blocks and nearly still, with horizontal speed squared under
     * 0.0025, which is under 0.05 blocks per tick.
     */
    private boolean ownerIsStillNearby() {
        return narra.getOwner() != null
            && narra.distanceToSqr(narra.getOwner()) <= 16.0
            && narra.getOwner().getDeltaMovement().horizontalDistanceSqr() < 0.0025;
    }

    /**
     * Scans an 11 by 3 by 11 box for bed heads; in command mode 3 with a bed assigned, only that
     * bed counts. Both halves must be free, face the same way, and have air above. best is shared
     * across all beds, so the spot kept is the nearest one that passes safe, beside either half of
     * any bed. Sets pos, bedHead and arrivalPose = 2 as side effects and reports whether a bed was
     * found.
     */
    private boolean findBed() {
        double best = Double.MAX_VALUE;
        for (BlockPos head : BlockPos.betweenClosed(narra.blockPosition().offset(-5, -1, -5), narra.blockPosition().offset(5, 1, 5))) {
            if (narra.getCommandMode() == 3 && narra.extras.bed() != null && !head.equals(narra.extras.bed())) {
                continue;
            }
            BlockState state = narra.level().getBlockState(head);
            if (!(state.getBlock() instanceof BedBlock) || state.getValue(BedBlock.PART) != BedPart.HEAD || state.getValue(BedBlock.OCCUPIED)) {
                continue;
            }
            Direction facing = state.getValue(BedBlock.FACING);
            BlockPos foot = head.relative(facing.getOpposite());
            BlockState footState = narra.level().getBlockState(foot);
            if (!(footState.getBlock() instanceof BedBlock) || footState.getValue(BedBlock.PART) != BedPart.FOOT
                || footState.getValue(BedBlock.FACING) != facing || footState.getValue(BedBlock.OCCUPIED)) {
                continue;
            }
            if (!narra.level().getBlockState(head.above()).isAir()
                || !narra.level().getBlockState(foot.above()).isAir()) {
                continue;
            }
            // Pick the closest reachable spot beside either half of the bed
            for (BlockPos seat : new BlockPos[] {foot, head.immutable()}) {
                for (Direction side : Direction.Plane.HORIZONTAL) {
                    BlockPos candidate = seat.relative(side);
                    double d = narra.distanceToSqr(Vec3.atBottomCenterOf(candidate));
                    if (d < best && safe(candidate)) {
                        pos = candidate;
                        bedHead = head.immutable();
                        arrivalPose = 2;
                        best = d;
                    }
                }
            }
        }
        return bedHead != null;
    }

    /**
     * A spot is safe when it is within 5 blocks (25 is 5 squared), has a solid floor and two
     * blocks of air, fits the companion's bounding box, and has a path that fully reaches it; the
     * path search runs last because it costs the most.
     */
    private boolean safe(BlockPos candidate) {
        if (narra.distanceToSqr(Vec3.atBottomCenterOf(candidate)) > 25.0) {
            return false;
        }
        boolean space = narra.level().getBlockState(candidate.below()).isSolid()
            && narra.level().getBlockState(candidate).isAir()
            && narra.level().getBlockState(candidate.above()).isAir()
            && narra.level().noCollision(narra, narra.getBoundingBox()
                .move(Vec3.atBottomCenterOf(candidate).subtract(narra.position())));
        if (!space) {
            return false;
        }
        Path route = narra.getNavigation()
            .createPath(candidate, 0);
        return route != null && route.canReach();
    }

    /**
     * With no bed, resting in place is always usable. An occupied head still counts when it is the
     * companion's own sleeping position, so going to sleep does not end the goal.
     */
    private boolean usableBed() {
        if (bedHead == null) {
            return true;
        }
        BlockState s = narra.level().getBlockState(bedHead);
        return s.getBlock() instanceof BedBlock && s.getValue(BedBlock.PART) == BedPart.HEAD
            && (!s.getValue(BedBlock.OCCUPIED)
                || narra.getSleepingPos().filter(bedHead::equals).isPresent());
    }

    @Override
    public boolean canContinueToUse() {
        // Three cases: evening mode needs the evening window and a nearby, still owner; a bed rest
        // (pose 2) needs night, or health below 50 percent while it is safe to rest, which is
        // looser than the 35 percent needed to start; resting in place needs rest.needsRest and a
        // nearby owner.
        return available() && pos != null && usableBed()
            && (approachBed ? (narra.level().getDayTime() % 24000L) >= 11000L
                && (narra.level().getDayTime() % 24000L) < 23000L && ownerIsStillNearby()
                : arrivalPose == 2 ? (narra.level().isNight()
                    || (narra.getHealth() < narra.getMaxHealth() * 0.5F
                        && narra.extras.safeToRest()))
                : narra.rest.needsRest() && ownerIsStillNearby());
    }

    private boolean litCampfire() {
        if (campfire == null) {
            return false;
        }
        BlockState s = narra.level().getBlockState(campfire);
        return s.getBlock() instanceof CampfireBlock && s.getValue(CampfireBlock.LIT);
    }

    @Override
    public void tick() {
        // Once asleep, the companion only keeps its navigation stopped.
        if (narra.isSleeping()) {
            narra.getNavigation().stop();
            return;
        }
        Vec3 target = Vec3.atBottomCenterOf(pos);
        if (approachBed && bedHead != null) {
            // Sit on the foot half of the bed until the owner goes to sleep
            Direction facing = narra.level().getBlockState(bedHead).getValue(BedBlock.FACING);
            // The seat is the centre of the foot block raised by 0.5625 (9/16 of a block), the top
            // surface of the bed.
            Vec3 seat = Vec3.atBottomCenterOf(bedHead.relative(facing.getOpposite())).add(0, 0.5625, 0);
            // Within 0.2 blocks of the seat (0.04 is 0.2 squared), the companion counts as seated.
            if (narra.position().distanceToSqr(seat) < 0.04) {
                narra.getNavigation().stop();
                narra.setCampPose(1);
                if (narra.getOwner() != null && narra.getOwner().isSleeping()) {
                    approachBed = false;
                    arrivalPose = 2;
                    narra.setCampPose(2);
                    narra.startSleeping(bedHead);
                }
                return;
            }
            // Within 0.8 blocks of the spot beside the bed, and with room for its bounding box,
            // the companion is placed straight onto the seat instead of pathing up onto the bed.
            if (narra.position().distanceToSqr(target) < 0.64
                && narra.level().noCollision(narra, narra.getBoundingBox()
                    .move(seat.subtract(narra.position())))) {
                narra.getNavigation().stop();
                narra.setPos(seat.x, seat.y, seat.z);
                narra.setDeltaMovement(Vec3.ZERO);
                narra.setCampPose(1);
                return;
            }
        }
        double dx = narra.getX() - target.x;
        double dz = narra.getZ() - target.z;
        double horizontal = dx * dx + dz * dz;
        double vertical = Math.abs(narra.getY() - target.y);
        // Arrival needs to be within 0.15 blocks horizontally (0.0225 is 0.15 squared) and 0.2
        // blocks vertically.
        if (horizontal > 0.0225 || vertical > 0.2) {
            narra.setCampPose(0);
            narra.getNavigation().moveTo(target.x, target.y, target.z, 0.8D);
            // Within 1 block horizontally and 0.5 vertically, the move control is also aimed at
            // the exact centre so the companion settles inside the tight arrival tolerance.
            if (horizontal < 1.0 && vertical < 0.5) {
                narra.getMoveControl().setWantedPosition(target.x, target.y, target.z, 0.8D);
            }
            return;
        }
        narra.getNavigation().stop();
        narra.setCampPose(arrivalPose);
        // Covers an owner who falls asleep while the companion is standing beside the bed because
        // it could not be placed on the seat.
        if (approachBed && narra.getOwner() != null && narra.getOwner().isSleeping()) {
            approachBed = false;
            arrivalPose = 2;
            narra.setCampPose(2);
        }
        // Sleeps only when the bed is still free and the companion is not waiting for the owner;
        // otherwise it watches the owner.
        if (bedHead != null && usableBed() && !approachBed) {
            narra.startSleeping(bedHead);
        } else if (narra.getOwner() != null) {
            narra.getLookControl().setLookAt(narra.getOwner(), 10.0F, 20.0F);
        }
    }

    @Override
    public void stop() {
        // Waking is needed here because tick put the companion to sleep on a bed.
        if (narra.isSleeping()) {
            narra.stopSleeping();
        }
        pos = null;
        bedHead = null;
        narra.setCampPose(0);
        narra.getNavigation().stop();
    }
}
