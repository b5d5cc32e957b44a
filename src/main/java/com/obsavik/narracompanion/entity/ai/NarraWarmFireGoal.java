/*
 * Lets a companion stand by a lit campfire next to a still owner, either to warm up in a snowy
 * biome or to cook raw food on a free slot. canUse rescans for a fire at most every 40 ticks and
 * chooses the nearest reachable standing spot two blocks from a fire. That choice, along with the
 * cooking mode, is kept in fields for tick. tick walks to the spot, waits until she stops sliding,
 * and then starts a WARM or COOK moment once. The goal ends on a time limit, when the owner moves,
 * or when the moment changes.
 */
package com.obsavik.narracompanion.entity.ai;

import com.obsavik.narracompanion.entity.NarraEntity;
import com.obsavik.narracompanion.entity.NarraMoments;

import java.util.EnumSet;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.entity.CampfireBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class NarraWarmFireGoal extends Goal {

    private final NarraEntity narra;
    /**
     * Campfire chosen by the last scan, and the standing spot beside it; stop clears both.
     */
    private BlockPos fire;
    private BlockPos stand;
    /**
     * Owner position at start; moving more than half a block from it ends the goal.
     */
    private Vec3 ownerAnchor;
    /**
     * Tick count before which canUse skips the scan.
     */
    private int nextCheck;
    /**
     * Ticks since start, including walking; the goal ends at 180.
     */
    private int elapsed;
    /**
     * Ticks spent at the fire after set-up. It stays 0 until a moment has started, which makes
     * set-up run only once.
     */
    private int warmTicks;
    /**
     * Chosen in canUse and kept for the whole run: true means cook, false means warm up.
     */
    private boolean cooking;

    public NarraWarmFireGoal(NarraEntity narra) {
        this.narra = narra;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    private boolean available() {
        LivingEntity owner = narra.getOwner();
        // The owner must be within 4 blocks (16 squared), and 0.0025 limits the owner's horizontal
        // speed to 0.05 blocks per tick.
        return narra.isTame()
                && narra.isCampEnabled()
                && narra.getCommandMode() == 0
                && !narra.isOrderedToSit()
                && !narra.isDowned()
                && !narra.isSleeping()
                && !narra.isRecovering()
                && !narra.rest.tired()
                && narra.getCampPose() == 0
                && narra.getBossPhase() == 0
                && !narra.isInWater()
                && !narra.isOnFire()
                && !narra.voidStory.busy()
                && !narra.combat.animating()
                && !narra.moments.utility()
                && !narra.extras.gesturing()
                && !narra.isOffering()
                && !narra.adventure.avoidingExplosion
                && !narra.adventure.guiding()
                && !narra.adventure.mining()
                && !narra.services.wantsDeposit()
                && narra.getTarget() == null
                && owner != null
                && owner.isAlive()
                && !owner.isSleeping()
                && !owner.isInWater()
                && narra.distanceToSqr(owner) <= 16D
                // Ägaren ska stå nästan still.
                && owner.getDeltaMovement().horizontalDistanceSqr() < 0.0025D
                && narra.extras.safeToRest();
    }

    /**
     * True when the biome at the companion's own block is cold enough for snow there.
     */
    public boolean cold() {
        return narra.level().getBiome(narra.blockPosition())
                .value().coldEnoughToSnow(narra.blockPosition());
    }

    /**
     * Only a plain campfire counts; a soul campfire is not accepted here or in the scan.
     */
    private boolean lit() {
        return fire != null
                && narra.level().hasChunkAt(fire)
                && narra.level().getBlockState(fire).is(Blocks.CAMPFIRE)
                && narra.level().getBlockState(fire).getValue(CampfireBlock.LIT);
    }

    @Override
    public boolean canUse() {
        if (!available() || !narra.warmth.ready() || narra.moments.current() != NarraMoments.NONE) return false;
        // The throttle is set only once the cheap checks below pass, so a scan happens at most
        // every 40 ticks.
        if (narra.tickCount < nextCheck) return false;
        cooking = narra.daily.cookReady() && narra.daily.hasRawFood();
        // Without food to cook, warming is only worth doing in the cold.
        if (!cooking && !cold()) return false;
        if (!narra.onGround()) return false;
        if (narra.level().isNight() || narra.getHealth() < narra.getMaxHealth() * 0.35F) {
            if (new NarraCampGoal(narra).canUse()) {
                // Lägret tar över på natten eller vid låg hälsa.
                return false;
            }
        }
        nextCheck = narra.tickCount + 40;

        fire = null;
        stand = null;

        double best = Double.MAX_VALUE;
        BlockPos origin = narra.blockPosition();

        // Scans a 13 by 3 by 13 box around her block, 507 positions. The iterator reuses one
        // mutable position, which is why hits are copied with immutable().
        for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-6, -1, -6), origin.offset(6, 1, 6))) {
            if (!narra.level().hasChunkAt(pos)) continue;
            if (!narra.level().getBlockState(pos).is(Blocks.CAMPFIRE)) continue;
            if (!narra.level().getBlockState(pos).getValue(CampfireBlock.LIT)) continue;
            if (cooking) {
                // Kokning kräver en ledig plats på elden.
                if (!(narra.level().getBlockEntity(pos) instanceof CampfireBlockEntity campfire)
                        || campfire.getItems().stream().noneMatch(ItemStack::isEmpty)) continue;
            }

            // Ståplats två block ut från elden åt varje håll.
            for (Direction dir : Direction.Plane.HORIZONTAL) {
                BlockPos candidate = pos.relative(dir, 2);
                Vec3 center = Vec3.atBottomCenterOf(candidate);
                double distance = narra.distanceToSqr(center);
                BlockState ground = narra.level().getBlockState(candidate.below());

                // The cheap distance checks come first, so a path is built only for spots within 5
                // blocks that beat the best so far and lie within 4 blocks of the owner.
                if (distance > 25D) continue;
                if (distance >= best) continue;
                if (narra.getOwner().distanceToSqr(center) > 16D) continue;
                if (!narra.level().hasChunkAt(candidate)) continue;
                // Needs a floor with a solid top that does not burn, with air at body and head
                // height.
                if (!ground.isFaceSturdy(narra.level(), candidate.below(), Direction.UP)) continue;
                if (ground.is(Blocks.MAGMA_BLOCK)
                        || ground.is(Blocks.CAMPFIRE)
                        || ground.is(Blocks.SOUL_CAMPFIRE)) continue;

                if (!narra.level().getBlockState(candidate).isAir()
                        || !narra.level().getBlockState(candidate.above()).isAir()) continue;
                // Tests her actual bounding box moved onto the spot, which catches partial blocks
                // that the air checks miss.
                if (!narra.level().noCollision(narra,
                        narra.getBoundingBox().move(center.subtract(narra.position())))) continue;

                // Fri siktlinje från ståplatsen till elden.
                Vec3 eye = center.add(0.0D, 1.0D, 0.0D);
                Vec3 fireCenter = Vec3.atCenterOf(pos).add(0.0D, 0.5D, 0.0D);
                BlockHitResult result = narra.level().clip(new ClipContext(eye, fireCenter,
                        ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, narra));
                // Either a clear line or a hit on this same campfire is accepted; a hit on any
                // other block rejects the spot.
                if (result.getType() != HitResult.Type.MISS && !result.getBlockPos().equals(pos)) continue;

                Path path = narra.getNavigation().createPath(candidate, 0);
                // A path that exists but stops short of the spot is rejected too.
                if (path == null || !path.canReach()) continue;

                best = distance;
                fire = pos.immutable();
                stand = candidate.immutable();
            }
        }
        return stand != null;
    }

    @Override
    public void start() {
        // ownerAnchor is taken here rather than in canUse, so it is the owner's position when the
        // goal actually starts.
        elapsed = 0;
        warmTicks = 0;
        ownerAnchor = narra.getOwner().position();
        // Clears whatever moment was running; canContinueToUse then allows only no moment or this
        // goal's own one.
        narra.moments.interrupt();
        narra.setRunningToOwner(false);
    }

    @Override
    public boolean canContinueToUse() {
        // Moment 8 = värma sig, 13 = laga mat.
        return available()
                && lit()
                && stand != null
                && elapsed < 180
                && warmTicks < (cooking ? 80 : 100)
                && (cooking || cold())
                && ownerAnchor != null
                && narra.getOwner().position().distanceToSqr(ownerAnchor) <= 0.25D
                && (narra.moments.current() == NarraMoments.NONE
                || narra.moments.current() == (cooking ? NarraMoments.COOK : NarraMoments.WARM));
    }

    @Override
    public void tick() {
        // The counter rises even on ticks that return early, so a stalled walk still runs out at
        // 180.
        elapsed++;
        if (!canContinueToUse()) return;

        Vec3 spot = Vec3.atBottomCenterOf(stand);
        // She walks at speed 0.7 until within 0.6 blocks (0.36 squared) of the spot's floor
        // center.
        if (narra.position().distanceToSqr(spot) > 0.36D) {
            narra.getNavigation().moveTo(spot.x, spot.y, spot.z, 0.7D);
            return;
        }
        narra.getNavigation().stop();
        // Set-up waits until she has stopped sliding, since moments end at once while she moves.
        if (warmTicks == 0 && narra.getDeltaMovement().horizontalDistanceSqr() > 0.0004D) return;
        if (warmTicks == 0) {
            narra.extras.stowForOffer();
            narra.lantern.clear();
            // Inget lades på elden: avsluta rundan.
            if (cooking && narra.daily.cookBatch(fire) == 0) {
                elapsed = 180;
                return;
            }
            // If the moment does not start, warmTicks stays 0 and set-up is tried again next tick.
            if (!narra.moments.start(cooking ? NarraMoments.COOK : NarraMoments.WARM, cooking ? 90 : 110)) {
                return;
            }
            narra.care.dialogue(cooking ? "cook" : "warm_fire");
        }
        warmTicks++;
        narra.lookAt(EntityAnchorArgument.Anchor.EYES,
                Vec3.atCenterOf(fire).add(0.0D, 0.5D, 0.0D));
        // The body and head are pinned to the yaw just set by lookAt, so she faces the fire with
        // her whole body.
        narra.yBodyRot = narra.getYRot();
        narra.setYHeadRot(narra.getYRot());
    }

    @Override
    public void stop() {
        // Clears the moment only if it is one this goal started, so other moments are left
        // running.
        if (narra.moments.current() == NarraMoments.WARM || narra.moments.current() == NarraMoments.COOK) {
            narra.moments.clear();
        }
        narra.getNavigation().stop();
        // Calls warmth.rest(); canUse will not start again until warmth.ready() holds.
        narra.warmth.rest();
        fire = null;
        stand = null;
    }
}
