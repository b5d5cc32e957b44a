/*
 * Makes the tamed companion climb into the boat its owner is riding and ride along as a leisure
 * moment. canUse accepts only a boat that is not a chest boat, holds just the owner, and is within
 * 12 blocks. tick walks or swims to the boat, boards it once within 4 blocks, and starts a
 * one-minute BOAT moment. canContinueToUse keeps the goal for as long as the owner stays in that
 * boat, but allows only 240 ticks to reach it. stop dismounts the companion, teleports it near an
 * owner who has left the boat, and clears the BOAT moment.
 */
package com.obsavik.narracompanion.entity.ai;

import com.obsavik.narracompanion.entity.NarraEntity;
import com.obsavik.narracompanion.entity.NarraLeisure;

import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.entity.vehicle.ChestBoat;
import net.minecraft.world.phys.Vec3;

public final class NarraBoatGoal extends Goal {
    private final NarraEntity n;
    private Boat boat;
    /**
     * Counts ticks since start; the approach is abandoned after 240 ticks, which is 12 seconds at
     * 20 ticks per second.
     */
    private int ticks;

    public NarraBoatGoal(NarraEntity n) {
        this.n = n;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    /**
     * Both canUse and canContinueToUse check this every time, so any of these states also ends a
     * ride that is already under way.
     */
    private boolean willing() {
        return n.isTame() && n.isAlive() && n.isCampEnabled() && !n.isDowned()
            && !n.isRecovering() && !n.isSleeping() && !n.isOrderedToSit()
            && n.getCommandMode() == 0 && n.getBossPhase() == 0
            && n.getTarget() == null && !n.combat.animating() && !n.moments.utility()
            && !n.voidStory.busy() && n.getOwner() != null && n.getOwner().isAlive();
    }

    @Override
    public boolean canUse() {
        if (!willing() || n.isPassenger()) {
            return false;
        }
        // Only join a plain boat where the owner is the sole passenger
        if (!(n.getOwner().getVehicle() instanceof Boat b)
            || b instanceof ChestBoat
            || b.getPassengers().size() != 1 || n.distanceToSqr(b) > 144.0) {
            return false;
        }
        // Kept until stop; later checks compare both riders' vehicles to this exact boat, so the
        // goal ends if the owner moves to a different boat.
        boat = b;
        return true;
    }

    @Override
    public void start() {
        // Resets the counter so the 240-tick approach limit counts from this start.
        ticks = 0;
        n.moments.interrupt();
        n.extras.stowForOffer();
    }

    @Override
    public boolean canContinueToUse() {
        if (!willing() || boat == null || boat.isRemoved()) {
            return false;
        }
        // Checked before the riding case, so the goal ends even while seated if the owner gets
        // out; stop then handles the dismount and teleport.
        if (n.getOwner().getVehicle() != boat) {
            return false;
        }
        // Once aboard, neither the timer nor the distance limit applies.
        if (n.getVehicle() == boat) {
            return true;
        }
        // Still approaching: 256 is 16 squared, which leaves 4 blocks of slack beyond the 12-block
        // limit in canUse, and a second passenger means there is no room left.
        return ticks < 240 && boat.getPassengers().size() == 1
            && n.distanceToSqr(boat) < 256.0;
    }

    @Override
    public void tick() {
        ticks++;
        // While riding, the navigator stays idle, and the BOAT moment (20 * 60 = 1200 ticks) is
        // started again if it has ended or been replaced.
        if (n.getVehicle() == boat) {
            n.getNavigation().stop();
            if (n.moments.current() != NarraLeisure.BOAT) {
                n.moments.start(NarraLeisure.BOAT, 20 * 60);
            }
            return;
        }
        // Boarding needs the companion within 4 blocks (16 is 4 squared) and the boat still
        // holding only the owner; startRiding is called with force set to true.
        if (n.distanceToSqr(boat) <= 16.0 && boat.getPassengers().size() == 1
            && n.getOwner().getVehicle() == boat && n.startRiding(boat, true)) {
            n.getNavigation().stop();
            n.moments.start(NarraLeisure.BOAT, 20 * 60);
            n.care.dialogue("boat");
            return;
        }
        if (n.isInWater()) {
            // Swim toward the boat while matching its horizontal drift
            n.getNavigation().stop();
            Vec3 d = boat.position().subtract(n.position());
            // Velocity is the unit vector toward the boat scaled to 0.26, plus the boat's
            // horizontal motion, plus 0.08 of lift; for example, a boat drifting 0.1 east with the
            // companion due south of it gives (0.1, 0.08, -0.26).
            n.setDeltaMovement(d.normalize().scale(0.26)
                .add(boat.getDeltaMovement().multiply(1, 0, 1)).add(0, 0.08, 0));
            n.getLookControl().setLookAt(boat, 30, 30);
            return;
        }
        n.getNavigation().moveTo(boat, 0.9D);
    }

    @Override
    public void stop() {
        n.getNavigation().stop();
        if (n.getVehicle() == boat) {
            n.stopRiding();
            // The teleport happens only when the owner is no longer in this boat; if the goal
            // ended for some other reason, the companion is simply dismounted where it is.
            if (n.getOwner() != null && n.getOwner().getVehicle() != boat) {
                NarraSafety.teleportNear(n, n.getOwner().position());
            }
        }
        // Only a BOAT moment is cleared, so a different moment started in the meantime survives.
        if (n.moments.current() == NarraLeisure.BOAT) {
            n.moments.clear();
        }
        boat = null;
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }
}
