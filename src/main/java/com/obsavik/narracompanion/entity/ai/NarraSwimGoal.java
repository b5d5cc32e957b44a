/*
 * Keeps a tamed companion with its owner while it is in water, steering it by setting its velocity
 * directly rather than through path navigation. Each tick it first tries a teleport near a far-off
 * owner. Otherwise it swims toward the owner, or toward a landing spot near an owner standing on
 * dry ground; findShore picks that spot, and it is kept in the shore field and refreshed every 20
 * ticks.
 */
package com.obsavik.narracompanion.entity.ai;

import com.obsavik.narracompanion.NarraConfig;
import com.obsavik.narracompanion.entity.NarraEntity;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

public final class NarraSwimGoal extends Goal {

    private final NarraEntity narra;
    /**
     * Landing spot last chosen near the dry owner, or null; start and stop both reset it.
     */
    private Vec3 shore;

    public NarraSwimGoal(NarraEntity narra) {
        this.narra = narra;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        // A fresh boat goal is asked whether it could start, and swimming yields whenever it
        // could.
        if (narra.isPassenger() || new NarraBoatGoal(narra).canUse()) return false;
        LivingEntity owner = narra.getOwner();
        return narra.isTame()
                && narra.getCommandMode() == 0
                && owner != null
                && owner.isAlive()
                && narra.isInWater()
                && !narra.isDowned()
                && !narra.usesLapSword()
                && !narra.isRecovering()
                && narra.getTarget() == null;
    }

    @Override
    public boolean canContinueToUse() {
        return canUse();
    }

    /**
     * Searches square rings around the target's block, from ring 0 out to ring 6, trying heights
     * 0, +1 and then -1 at each cell. It returns the first spot that is within 16 blocks of the
     * companion (256 is 16 squared) and that NarraSafety accepts, or null. Because the rings grow
     * outward, the result is close to the target rather than to the companion.
     */
    public Vec3 findShore(Vec3 target) {
        BlockPos center = BlockPos.containing(target);
        for (int ring = 0; ring <= 6; ring++) {
            for (int x = -ring; x <= ring; x++) {
                for (int z = -ring; z <= ring; z++) {
                    // Skips inner cells so each ring visits only its border: ring 1 gives 8 cells
                    // and ring 2 gives 16.
                    if (Math.max(Math.abs(x), Math.abs(z)) != ring) continue;
                    for (int y : new int[]{0, 1, -1}) {
                        Vec3 spot = Vec3.atBottomCenterOf(center.offset(x, y, z));
                        if (spot.distanceToSqr(narra.position()) <= 256D && NarraSafety.safeLanding(narra, spot)) {
                            return spot;
                        }
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void start() {
        shore = null;
        narra.getNavigation().stop();
    }

    @Override
    public void tick() {
        LivingEntity owner = narra.getOwner();
        if (owner == null) return;

        if (narra.distanceToSqr(owner) >= Math.pow(NarraConfig.teleportDistance(), 2D)
                && NarraSafety.teleportNear(narra, owner.position())) {
            return;
        }

        narra.setRunningToOwner(false);
        narra.getLookControl().setLookAt(owner, 12F, 25F);

        // The shore is looked for only while the owner is out of the water; a stale shore is then
        // ignored by the goal choice below.
        if (!owner.isInWater() && (shore == null || narra.tickCount % 20 == 0)) {
            shore = findShore(owner.position());
        }

        Vec3 goal = !owner.isInWater() && shore != null ? shore : owner.position();
        Vec3 toGoal = goal.subtract(narra.position());

        // The stop radius is 0.4 blocks (0.16 squared) for a shore spot and 1.5 blocks (2.25) when
        // swimming to the owner; inside it no push is applied.
        double stop = shore != null && !owner.isInWater() ? 0.16D : 2.25D;
        if (toGoal.horizontalDistanceSqr() > stop) {
            // Adds a 0.035 nudge toward the goal each tick and drops the vertical part, which is
            // handled separately as lift.
            Vec3 delta = narra.getDeltaMovement()
                    .add(toGoal.multiply(1.0D, 0.0D, 1.0D).normalize().scale(0.035D))
                    .multiply(1.0D, 0.0D, 1.0D);
            // Caps horizontal speed at 0.2 blocks per tick, since 0.04 is 0.2 squared.
            if (delta.lengthSqr() > 0.04D) {
                delta = delta.normalize().scale(0.2D);
            }
            // Rises steadily while the eyes are under water. At the surface the lift follows the
            // goal's height: a goal 2 blocks up gives 0.05, and 4 blocks up is clamped to 0.06.
            double lift = narra.isEyeInFluid(FluidTags.WATER)
                    ? 0.04D
                    : Mth.clamp(toGoal.y * 0.025D, -0.02D, 0.06D);
            narra.setDeltaMovement(delta.x, narra.getDeltaMovement().y + lift, delta.z);
            narra.getMoveControl().setWantedPosition(goal.x, goal.y, goal.z, 1.0D);
        }

        // Jumps up onto a shore spot that sits more than 0.3 blocks higher once it is within 2
        // blocks horizontally.
        if (shore != null && !owner.isInWater()
                && goal.y > narra.getY() + 0.3D
                && toGoal.horizontalDistanceSqr() < 4D) {
            narra.getJumpControl().jump();
        }
    }

    @Override
    public void stop() {
        shore = null;
        narra.getNavigation().stop();
    }

    // Ticks every tick, or the tick-count check above would only be met for half the entity ids.
    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }
}
