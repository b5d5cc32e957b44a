/*
 * Moves the companion out of the way of nearby threats: a creeper within 5 blocks that is primed
 * or swelling, or a monster within 6 blocks that is using an item while it targets the companion
 * or its owner, or is the companion's own target. canUse scans visible hostile mobs with creepers
 * first, and route picks a safe, reachable destination. start runs there at speed 1.7 and sets
 * adventure.avoidingExplosion, which stop clears. A creeper dodge lasts as long as the creeper
 * stays dangerous plus 20 ticks and re-routes every 5 ticks while the creeper is close; other
 * dodges last 14 ticks or until the companion arrives.
 */
package com.obsavik.narracompanion.entity.ai;

import com.obsavik.narracompanion.entity.NarraEntity;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

public final class NarraDodgeGoal extends Goal {
    private final NarraEntity narra;
    private Vec3 destination;
    private int remaining;
    /**
     * Set only for creeper dodges; whether it is null decides which timing rules apply.
     */
    private Creeper explosive;
    /**
     * Counts ticks since the last re-route during a creeper dodge.
     */
    private int repath;

    private boolean allowed() {
        return narra.isTame() && !narra.isDowned() && !narra.usesLapSword()
            && !narra.isSleeping() && !narra.isInWater() && !narra.care.awaitingOwner();
    }

    /**
     * Any one sign counts: lit by a player, swell direction positive, or any swell already built
     * up.
     */
    private boolean dangerous(Creeper c) {
        return c.isAlive() && (c.isIgnited() || c.getSwellDir() > 0 || c.getSwelling(1.0F) > 0.0F);
    }

    public NarraDodgeGoal(NarraEntity narra) {
        this.narra = narra;
        this.setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        if (!allowed() || !narra.adventure.canDodge()) {
            return false;
        }
        explosive = null;
        // Looks 5 blocks out from the bounding box and skips allies and mobs out of line of sight.
        List<Monster> threats = narra.level().getEntitiesOfClass(Monster.class, narra.getBoundingBox().inflate(5.0), m -> m.isAlive() && !narra.isAlliedTo(m) && narra.hasLineOfSight(m));
        // Creepers are handled first
        threats.sort(Comparator.comparingInt(m -> m instanceof Creeper ? -1 : 0));
        for (Monster threat : threats) {
            boolean explosion = threat instanceof Creeper c && dangerous(c) && narra.distanceToSqr(c) <= 25.0;
            boolean windup = threat.isUsingItem() && narra.distanceToSqr(threat) <= 36.0 && (threat.getTarget() == narra || threat.getTarget() == narra.getOwner() || narra.getTarget() == threat);
            // The first threat that has a usable escape wins; a threat with no route lets the next
            // one be tried.
            if ((explosion || windup) && route(threat, explosion)) {
                explosive = explosion ? (Creeper) threat : null;
                return true;
            }
        }
        return false;
    }

    private boolean route(Monster threat, boolean explosion) {
        // Flattened direction away from the threat; when the threat stands straight above or
        // below, it falls back to +x.
        Vec3 away = narra.position().subtract(threat.position()).multiply(1, 0, 1).normalize();
        if (away.lengthSqr() < 0.01) {
            away = new Vec3(1, 0, 0);
        }
        // Explosions: back away, else step sideways
        Vec3[] offsets = explosion ? new Vec3[] {
                away.scale(4.0), away.scale(3.0), away.scale(2.0),
                new Vec3(-away.z, 0, away.x).scale(2.0)
        } : new Vec3[] {
                new Vec3(-away.z, 0, away.x).scale(2.0),
                new Vec3(away.z, 0, -away.x).scale(2.0)
        };
        // For explosions, tries 4, 3 and 2 blocks straight away, then 2 blocks sideways; for
        // wind-ups, tries 2 blocks to either side. For example, away (1, 0, 0) gives sideways
        // offsets (0, 0, 2) and (0, 0, -2). Each offset is tried level, then one up, then one
        // down.
        for (Vec3 offset : offsets) {
            for (int dy : new int[] {0, 1, -1}) {
                Vec3 candidate = narra.position().add(offset).add(0, dy, 0);
                // An escape from an explosion must end farther from the creeper than the companion
                // is now.
                if (explosion && candidate.distanceToSqr(threat.position()) <= narra.distanceToSqr(threat)) {
                    continue;
                }
                // In command mode 0 the spot must stay within 12 blocks of the owner, and with a
                // guard position within 5 blocks of it.
                if (narra.getOwner() != null && narra.getCommandMode() == 0
                        && candidate.distanceToSqr(narra.getOwner().position()) > 144.0) {
                    continue;
                }
                if (narra.getGuardPosition() != null
                        && candidate.distanceToSqr(Vec3.atCenterOf(narra.getGuardPosition())) > 25.0) {
                    continue;
                }
                if (!NarraSafety.safeLanding(narra, candidate)) {
                    continue;
                }
                Path path = narra.getNavigation()
                        .createPath(BlockPos.containing(candidate), 0);
                if (path != null && path.canReach()) {
                    destination = candidate;
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean canContinueToUse() {
        // A creeper dodge continues while the creeper is dangerous or the grace count remains;
        // other dodges end when time runs out or on arrival within about 0.63 blocks (0.4 squared
        // distance).
        return allowed() && (explosive != null
                ? (dangerous(explosive) || remaining > 0)
                : remaining > 0 && narra.distanceToSqr(destination) > 0.4);
    }

    @Override
    public void start() {
        // 20 ticks for a creeper and 14 for a wind-up.
        remaining = explosive != null ? 20 : 14;
        repath = 0;
        narra.adventure.avoidingExplosion = explosive != null;
        narra.combat.cancel();
        narra.adventure.recordDodge();
        narra.setRunningToOwner(false);
        narra.getNavigation().moveTo(destination.x, destination.y, destination.z, 1.7D);
    }

    @Override
    public void tick() {
        if (explosive != null) {
            narra.combat.cancel();
            if (dangerous(explosive)) {
                remaining = 20;
                // While the creeper stays dangerous, the grace count stays at 20, and after 5
                // ticks a new route is taken if the creeper is within 7 blocks when powered or 6
                // otherwise (49 and 36 are the squares).
                if (++repath >= 5 && narra.distanceToSqr(explosive) < (explosive.isPowered() ? 49 : 36)) {
                    repath = 0;
                    if (route(explosive, true)) {
                        narra.getNavigation().moveTo(destination.x, destination.y, destination.z, 1.7D);
                    } else {
                        narra.getNavigation().stop();
                    }
                }
            } else {
                // The countdown starts only once the creeper stops being dangerous, giving 20
                // ticks of grace.
                remaining--;
            }
            // Arriving stops the navigator but keeps the goal, which holds the MOVE flag, so no
            // other movement goal takes over while the creeper is still a threat.
            if (narra.distanceToSqr(destination) <= 0.4) {
                narra.getNavigation().stop();
            }
            return;
        }
        remaining--;
    }

    @Override
    public void stop() {
        narra.adventure.avoidingExplosion = false;
        explosive = null;
        narra.getNavigation().stop();
    }

    // Ticks every tick, or the dodge and re-route counts above would run at half speed.
    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }
}
