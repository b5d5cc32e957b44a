/*
 * Keeps a tame companion trailing her owner. canUse starts once she is past a friendship-based
 * start distance, which is shorter while the owner is walking. tick teleports her near the owner
 * beyond the teleport distance, runs at speed 1.45 beyond the run distance, and otherwise walks to
 * a formation spot beside and slightly behind a moving owner. The owner found in canUse is cached
 * for the run and cleared in stop.
 */
package com.obsavik.narracompanion.entity.ai;

import com.obsavik.narracompanion.NarraConfig;
import com.obsavik.narracompanion.entity.NarraEntity;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

public class NarraFollowOwnerGoal extends Goal {
    private final NarraEntity narra;
    private LivingEntity owner;

    public NarraFollowOwnerGoal(NarraEntity narra) {
        this.narra = narra;
        setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    public boolean canUse() {
        if (!narra.isTame() || !narra.shouldFollowOwner() || narra.isOrderedToSit() || !narra.shouldFollowOwner()) return false;
        LivingEntity owner = narra.getOwner();
        if (owner == null || !owner.isAlive()) return false;
        if (narra.getTarget() != null) return false;
        this.owner = owner;
        double start = NarraConfig.followStart(narra.getFriendship());
        // .0025 is 0.05 squared, so the owner counts as moving above 0.05 blocks per tick
        // horizontally. The start radius then drops to the stop radius minus 0.2, but no lower
        // than 2.3; for example, start 5 and stop 3 gives 2.8.
        if (owner.getDeltaMovement().horizontalDistanceSqr() > .0025) start = Math.min(start, Math.max(2.3, NarraConfig.followStop(narra.getFriendship()) - .2));
        return narra.distanceToSqr(owner) > start * start;
    }

    public boolean canContinueToUse() {
        if (owner == null || !owner.isAlive() || narra.isOrderedToSit() || !narra.shouldFollowOwner()) return false;
        if (narra.getTarget() != null) return false;
        double stop = NarraConfig.followStop(narra.getFriendship());
        // Within 8 blocks of a moving owner she keeps going until she is within 0.8 blocks (0.64
        // squared) of the formation spot, instead of using the stop radius.
        if (owner.getDeltaMovement().horizontalDistanceSqr() > .0025 && narra.distanceToSqr(owner) < 64) return narra.position().distanceToSqr(formationDestination(owner)) > .64;
        return narra.distanceToSqr(owner) > stop * stop;
    }

    public void tick() {
        if (owner == null) return;
        double d2 = narra.distanceToSqr(owner);
        narra.getLookControl().setLookAt(owner, 10, narra.getMaxHeadXRot());
        if (d2 >= Math.pow(NarraConfig.teleportDistance(), 2)) {
            narra.getNavigation().stop();
            narra.setRunningToOwner(false);
            // Aims about two blocks behind the owner's horizontal look direction, at the owner's
            // height, and passes that point to NarraSafety.
            double tx = owner.getX() - owner.getLookAngle().x * 2;
            double ty = owner.getY();
            double tz = owner.getZ() - owner.getLookAngle().z * 2;
            NarraSafety.teleportNear(narra, new Vec3(tx, ty, tz));
            return;
        }
        if (d2 >= Math.pow(NarraConfig.runDistance(), 2)) {
            narra.setRunningToOwner(true);
            narra.getNavigation().moveTo(owner, 1.45);
            return;
        }
        narra.setRunningToOwner(false);
        Vec3 destination = formationDestination(owner);
        // The formation spot is used only when she is close, the owner is moving, the spot is a
        // safe landing and a path to it is found; otherwise she paths straight at the owner.
        if (d2 < 64
                && owner.getDeltaMovement().horizontalDistanceSqr() > .0025
                && NarraSafety.safeLanding(narra, destination)
                && narra.getNavigation().moveTo(destination.x, destination.y, destination.z, 1)) return;
        narra.getNavigation().moveTo(owner, 1);
    }

    public Vec3 formationDestination(LivingEntity owner) {
        Vec3 velocity = owner.getDeltaMovement();
        Vec3 forward = new Vec3(velocity.x, 0, velocity.z);
        // With almost no horizontal velocity, the owner's look direction stands in for forward.
        if (forward.lengthSqr() < .0025) forward = new Vec3(owner.getLookAngle().x, 0, owner.getLookAngle().z);
        forward = forward.normalize();
        // The side flips every 400 ticks, and the low UUID bit shifts the phase, so companions
        // that differ in that bit take opposite sides.
        double side = ((narra.tickCount / 400 + (narra.getUUID().getLeastSignificantBits() & 1)) % 2 == 0) ? 1.6 : -1.6;
        // (-forward.z, forward.x) is forward turned sideways, so the spot is 1.6 blocks to that
        // side and 0.8 behind. Example: an owner moving along +x with side 1.6 gives offset (-0.8,
        // 0, 1.6).
        return owner.position().add(-forward.z * side - forward.x * .8, 0, forward.x * side - forward.z * .8);
    }

    public void stop() {
        narra.getNavigation().stop();
        narra.setRunningToOwner(false);
        owner = null;
    }
}
