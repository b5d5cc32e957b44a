/*
 * Picks one activity status for a companion by testing conditions from highest priority to lowest
 * and returning the first match. The constant order of the enum is not that priority: current()
 * tests DODGING and the moment-driven states before SITTING, for example. key() turns the chosen
 * constant into a translation key. rescueBlock reports a reason code, with 0 meaning a rescue may
 * go ahead.
 */
package com.obsavik.narracompanion.entity;

import com.obsavik.narracompanion.NarraConfig;

import java.util.Locale;

import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

/**
 * One short answer for "what is she doing right now?"
 *
 * <p>Exactly one state is selected, in a strict priority order.
 */
public enum NarraStatus {
    DOWNED,
    SLEEPING,
    SITTING,
    FIGHTING,
    RECOVERING,
    HOME,
    GUARDING,
    WAITING_FOR_OWNER,
    WAITING,
    FOLLOWING,
    RUNNING,
    BLOCKED,
    MINING,
    GUIDING,
    DODGING,
    DRINKING,
    BUFFING,
    RESCUING,
    SUMMONING,
    OWNER_UNAVAILABLE,
    OFFERING,
    LOOKING,
    SAD;

    /**
     * Lowercases with Locale.ROOT so the key never depends on the server locale; WAITING_FOR_OWNER
     * becomes narra.activity.waiting_for_owner.
     */
    public String key() {
        return "narra.activity." + name().toLowerCase(Locale.ROOT);
    }

    public static NarraStatus current(NarraEntity narra) {
        // A nonzero boss phase is also reported as DOWNED, so it outranks every other state.
        if (narra.isDowned() || narra.getBossPhase() != 0) {
            return DOWNED;
        }
        // Camp pose 2 counts as sleeping here, and pose 1 counts as sitting further down.
        if (narra.isSleeping() || narra.getCampPose() == 2) {
            return SLEEPING;
        }
        if (narra.adventure.avoidingExplosion) {
            return DODGING;
        }
        // Only four moments are mapped at this rank; LOOK and SAD are checked near the end, and
        // every other moment falls through the default branch.
        switch (narra.moments.current()) {
            case NarraMoments.DRINK -> { return DRINKING; }
            case NarraMoments.BUFF -> { return BUFFING; }
            case NarraMoments.EMBRACE -> { return RESCUING; }
            case NarraMoments.SUMMON -> { return SUMMONING; }
            default -> { }
        }
        if (narra.care.awaitingOwner()) {
            return WAITING_FOR_OWNER;
        }
        if (narra.isOrderedToSit() || narra.getCampPose() == 1) {
            return SITTING;
        }
        if (narra.isRecovering()) {
            return RECOVERING;
        }

        // A destination exists when she has a target, is guiding or mining, is in mode 3 more than
        // 3 blocks (9 squared) from the centre of home, or follows an owner beyond the
        // friendship-based start distance; if followStart gave 6, that means a squared distance
        // over 36.
        PathNavigation nav = narra.getNavigation();
        Path path = nav.getPath();
        boolean destination = narra.getTarget() != null
                || narra.adventure.guiding()
                || narra.adventure.mining()
                || (narra.getCommandMode() == 3
                    && narra.getHomePosition() != null
                    && narra.distanceToSqr(Vec3.atCenterOf(narra.getHomePosition())) > 9.0)
                || (narra.shouldFollowOwner()
                    && narra.getOwner() != null
                    && narra.distanceToSqr(narra.getOwner()) > Math.pow(NarraConfig.followStart(narra.getFriendship()), 2));
        // She counts as blocked only with a destination and either stuck navigation or a path that
        // cannot reach its end after navigation has finished, so a stalled fight shows BLOCKED
        // rather than FIGHTING.
        if (destination && (nav.isStuck() || (path != null && !path.canReach() && nav.isDone()))) {
            return BLOCKED;
        }

        // The order of these checks decides ties, so a companion that has a target while guiding
        // reports FIGHTING.
        if (narra.getTarget() != null) return FIGHTING;
        if (narra.adventure.guiding()) return GUIDING;
        if (narra.adventure.mining()) return MINING;
        if (narra.getCommandMode() == 3) return HOME;
        if (narra.getCommandMode() == 2) return GUARDING;
        if (narra.getOwner() == null || !narra.getOwner().isAlive()) return OWNER_UNAVAILABLE;
        if (narra.isOffering()) return OFFERING;
        if (narra.moments.current() == NarraMoments.LOOK) return LOOKING;
        if (narra.moments.current() == NarraMoments.SAD) return SAD;
        // 0.0004 is squared horizontal speed, so 0.02 blocks per tick; active navigation or that
        // much drift counts as moving.
        if (nav.isInProgress() || narra.getDeltaMovement().horizontalDistanceSqr() > 0.0004) {
            return narra.isRunningToOwner() ? RUNNING : FOLLOWING;
        }
        return WAITING;
    }

    /** Returns 0 when companion is allowed to rescue; other values explain why not. */
    public static int rescueBlock(NarraEntity narra) {
        // Checks run in this order, so a downed companion that is also ordered to sit reports 3,
        // not 1.
        if (narra.isDowned() || narra.getBossPhase() != 0) return 3;
        if (narra.isOrderedToSit()) return 1;
        if (narra.getCombatMode() == 2) return 2;
        // The owner must be a living Player within 12 blocks (144 squared); a non-player owner
        // also gives 4.
        if (!(narra.getOwner() instanceof Player player)
                || !player.isAlive() || narra.distanceToSqr(player) > 144.0) {
            return 4;
        }
        if (player.isCreative() || player.isSpectator()) {
            return 5;
        }
        return 0;
    }
}
