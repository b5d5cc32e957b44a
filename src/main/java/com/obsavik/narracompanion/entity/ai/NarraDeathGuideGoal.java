/*
 * Leads the owner back toward the place where they died, for as long as adventure reports guiding
 * in the same dimension. Each tick works through distance bands to the owner: beyond the
 * configured teleport distance it teleports, beyond the run distance it runs, and beyond 5 blocks
 * it walks back. Closer than that, every 10 ticks it paths to a spot 3 blocks ahead of the owner
 * in the direction of the death point. Every 100 ticks it shows the owner's remaining distance.
 * canContinueToUse reuses the conditions in canUse.
 */
package com.obsavik.narracompanion.entity.ai;

import com.obsavik.narracompanion.NarraConfig;
import com.obsavik.narracompanion.entity.NarraEntity;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

public final class NarraDeathGuideGoal extends Goal {
    private final NarraEntity narra;

    public NarraDeathGuideGoal(NarraEntity narra) {
        this.narra = narra;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        return narra.adventure.guiding() && narra.adventure.sameDeathDimension()
                && narra.getOwner() != null && narra.getOwner().isAlive()
                && !narra.isDowned() && !narra.usesLapSword() && !narra.isSleeping();
    }

    @Override
    public boolean canContinueToUse() {
        return canUse();
    }

    @Override
    public void tick() {
        LivingEntity owner = narra.getOwner();
        if (owner == null) {
            return;
        }
        // The return happens only if the teleport succeeds; a failed teleport falls through to the
        // running branch.
        if (narra.distanceToSqr(owner) >= Math.pow(NarraConfig.teleportDistance(), 2)
                && NarraSafety.teleportNear(narra, owner.position())) {
            return;
        }
        if (narra.distanceToSqr(owner) >= Math.pow(NarraConfig.runDistance(), 2)) {
            narra.setRunningToOwner(true);
            narra.getNavigation().moveTo(owner, 1.45D);
            return;
        }
        Vec3 death = Vec3.atCenterOf(narra.adventure.death().pos());
        // Clears the running flag set by the branch above once the owner is back within run
        // distance.
        narra.setRunningToOwner(false);
        // 25 is 5 squared: farther than 5 blocks, the companion walks back to the owner before
        // leading again.
        if (narra.distanceToSqr(owner) > 25.0) {
            narra.getNavigation().moveTo(owner, 1.0D);
            return;
        }
        // Walk a few blocks ahead of the owner in the direction of the death point
        Vec3 toDeath = death.subtract(owner.position()).multiply(1, 0, 1).normalize();
        // For example, with the owner at (0, 64, 0) and the death point centre at (30, 70, 40),
        // the flat direction is (0.6, 0, 0.8), so the desired spot is (1.8, 64, 2.4).
        Vec3 desired = owner.position().add(toDeath.scale(3.0));
        narra.getLookControl().setLookAt(death.x, death.y, death.z, 12.0F, 25.0F);
        if (narra.tickCount % 10 == 0) {
            boolean moving = false;
            // Tries the desired height first, then one block up, then one down, and takes the
            // first safe landing with a reachable path; if none works, navigation is stopped so an
            // old path is not kept.
            for (int dy : new int[] {0, 1, -1}) {
                Vec3 candidate = desired.add(0, dy, 0);
                if (!NarraSafety.safeLanding(narra, candidate)) {
                    continue;
                }
                Path path = narra.getNavigation()
                        .createPath(BlockPos.containing(candidate), 0);
                if (path != null && path.canReach()) {
                    narra.getNavigation().moveTo(path, 0.9D);
                    moving = true;
                    break;
                }
            }
            if (!moving) {
                narra.getNavigation().stop();
            }
        }
        // Every 100 ticks (5 seconds) the player gets an action-bar message with the death label
        // and the whole-block distance from the owner to the death point.
        if (narra.tickCount % 100 == 0 && owner instanceof ServerPlayer player) {
            player.displayClientMessage(Component.translatable("narra.guide.distance",
                    narra.getEntityData().get(NarraEntity.DEATH_LABEL),
                    (int) Math.sqrt(owner.distanceToSqr(death))), true);
        }
    }

    @Override
    public void stop() {
        narra.getNavigation().stop();
    }

    // Ticks every tick, or the tick-count checks above would only be met for half the entity ids.
    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }
}
