/*
 * Makes the companion fish beside her owner. canUse waits until the owner is fishing and she has a
 * rod and no other moment running. It then searches a small box around the owner's bobber, or
 * around the water she last used, for the nearest visible open water source. start begins the FISH
 * moment, puts a copy of the rod in her hands and casts a NarraFishingHook at that block. tick
 * keeps her still and watching the hook, and stop discards the hook, clears the moment and sets a
 * 60-tick cooldown.
 */
package com.obsavik.narracompanion.entity.ai;

import com.obsavik.narracompanion.entity.NarraEntity;
import com.obsavik.narracompanion.entity.NarraFishingHook;
import com.obsavik.narracompanion.entity.NarraHabits;
import com.obsavik.narracompanion.entity.NarraMoments;
import com.obsavik.narracompanion.registry.ModEntities;

import java.util.EnumSet;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class NarraFishingGoal extends Goal {
    private final NarraEntity n;
    private NarraFishingHook hook;
    private BlockPos water;
    /**
     * Tick count before which canUse refuses; stop sets it 60 ticks ahead.
     */
    private int cooldown;

    public NarraFishingGoal(NarraEntity n) {
        this.n = n;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    public boolean canUse() {
        if (n.tickCount < cooldown || !n.habits.safe() || n.moments.current() != NarraMoments.NONE || !n.onGround() || n.habits.fishingRod().isEmpty() || !(n.getOwner() instanceof ServerPlayer p) || !n.habits.ownerFishing()) return false;
        if (p.fishing == null && water == null) return false;
        // 144 is 12 squared, so the bobber must be within 12 blocks of her.
        if (p.fishing != null && p.fishing.distanceToSqr(n) > 144) return false;

        BlockPos origin = p.fishing != null && !p.fishing.isRemoved() ? p.fishing.blockPosition() : water;
        if (origin == null) return false;
        // Cleared before the scan so a failed search leaves no old target behind and canUse
        // returns false.
        water = null;
        double best = Double.MAX_VALUE;
        // Scans a 5 by 4 by 5 box, from two below to one above the origin. A block is skipped
        // unless it is closer than the best so far, within 10 blocks (100 squared), loaded, a
        // water source, and has air above it.
        for (BlockPos q : BlockPos.betweenClosed(origin.offset(-2, -2, -2), origin.offset(2, 1, 2))) {
            double d = n.distanceToSqr(Vec3.atCenterOf(q));
            if (d >= best || d > 100 || !n.level().hasChunkAt(q) || !n.level().getFluidState(q).is(FluidTags.WATER) || !n.level().getFluidState(q).isSource() || !n.level().getBlockState(q.above()).isAir()) continue;
            // Ray from her eyes to 0.4 above the block centre that ignores fluids; only a miss,
            // meaning nothing solid in the way, accepts the block.
            BlockHitResult hit = n.level().clip(new ClipContext(n.getEyePosition(), Vec3.atCenterOf(q).add(0, .4, 0), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, n));
            if (hit.getType() == HitResult.Type.MISS) {
                water = q.immutable();
                best = d;
            }
        }
        return water != null;
    }

    public void start() {
        n.getNavigation().stop();
        n.extras.stowForOffer();
        n.lantern.clear();
        n.moments.start(NarraHabits.FISH, 740);
        n.moments.hold(n.habits.fishingRod().copyWithCount(1));
        n.lookAt(EntityAnchorArgument.Anchor.EYES, Vec3.atCenterOf(water));
        // Sets her body yaw to the yaw that lookAt just set, so her body faces the water too.
        n.yBodyRot = n.getYRot();
        hook = ModEntities.FISHING_HOOK.get().create(n.level());
        hook.cast(n, water);
        n.level().addFreshEntity(hook);
        n.playSound(SoundEvents.FISHING_BOBBER_THROW, .5F, 1);
        n.care.dialogue("fishing");
    }

    public boolean canContinueToUse() {
        // The run ends if the hook is gone, she is over 12 blocks from the owner, the owner stops
        // fishing, or another moment has replaced FISH.
        return hook != null && !hook.isRemoved() && n.habits.safe() && n.distanceToSqr(n.getOwner()) <= 144 && n.moments.current() == NarraHabits.FISH && n.habits.ownerFishing();
    }

    public void tick() {
        n.getNavigation().stop();
        n.getLookControl().setLookAt(hook, 30, 20);
    }

    public void stop() {
        if (hook != null) hook.discard();
        hook = null;
        // The moment is cleared only while it is still FISH, so a moment that displaced it keeps
        // running.
        if (n.moments.current() == NarraHabits.FISH) n.moments.clear();
        cooldown = n.tickCount + 60;
    }

    public boolean requiresUpdateEveryTick() { return true; }
}
