/*
 * Keeps a temporary light block beside a tamed companion while it or its owner stands in the dark.
 * Every tick, tick checks whether the lantern may be used at all and removes it if not. Every
 * tenth tick it checks for darkness, picks a free cell at head or foot height, places a level-14
 * companion light there and schedules a block tick. The light block reads position to decide
 * whether it is still claimed, and clear removes the block only if it is still the companion
 * light.
 */
package com.obsavik.narracompanion.entity;

import com.obsavik.narracompanion.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.LightBlock;

public final class NarraLantern
{
    private final NarraEntity entity;
    private BlockPos position;

    public NarraLantern(NarraEntity entity)
    {
        this.entity = entity;
    }

    public BlockPos position()
    {
        return this.position;
    }

    public void clear()
    {
        if (this.position != null && this.entity.level().getBlockState(this.position).is(ModBlocks.COMPANION_LIGHT.get()))
        {
            this.entity.level().removeBlock(this.position, false);
        }
        this.position = null;
        this.entity.getEntityData().set(NarraEntity.TORCH, false);
    }

    // Light that the companion's own lantern could explain is ignored.
    private boolean dark(BlockPos pos)
    {
        // Sky light counts minus the current sky darkening, floored at zero; the spot is dark when
        // the larger of sky and block light is below 8.
        final int sky = Math.max(0, this.entity.level().getBrightness(LightLayer.SKY, pos)
            - this.entity.level().getSkyDarken());
        int block = this.entity.level().getBrightness(LightLayer.BLOCK, pos);
        if (this.position != null)
        {
            // Example: with the lantern 3 blocks away by Manhattan distance, ownLight is 11, so
            // block light 11 reads as 0 while 12 still counts.
            final int distance = pos.distManhattan(this.position);
            final int ownLight = Math.max(0, 14 - distance);
            if (block <= ownLight) block = 0;
        }
        return Math.max(sky, block) < 8;
    }

    public void tick()
    {
        final LivingEntity owner = this.entity.getOwner();
        // 144.0 is 12 squared, so the owner must be within 12 blocks; allowed moments are those
        // below WARM, SUNSET and the MINE habit.
        final boolean usable = this.entity.autoTorch()
            && this.entity.isAlive()
            && this.entity.isTame()
            && owner != null
            && this.entity.distanceToSqr(owner) < 144.0D
            && !this.entity.isDowned()
            && this.entity.getBossPhase() == 0
            && !this.entity.isSleeping()
            && (this.entity.moments.current() < NarraMoments.WARM
                || this.entity.moments.current() == NarraMoments.SUNSET
                || this.entity.moments.current() == NarraHabits.MINE)
            && !this.entity.isInWater()
            && this.entity.getOffhandItem().isEmpty();
        if (!usable)
        {
            this.clear();
            return;
        }

        if (this.entity.tickCount % 10 != 0) return;
        final boolean needed = this.dark(this.entity.blockPosition().above())
            || this.dark(owner.blockPosition().above());
        if (!needed)
        {
            this.clear();
            return;
        }

        // Tries head height first, then the feet; a cell that already holds the companion light
        // counts as free, so the current block can be kept.
        BlockPos next = this.entity.blockPosition().above();
        if (!this.entity.level().getBlockState(next).isAir()
            && !this.entity.level().getBlockState(next).is(ModBlocks.COMPANION_LIGHT.get()))
        {
            next = this.entity.blockPosition();
            if (!this.entity.level().getBlockState(next).isAir()
                && !this.entity.level().getBlockState(next).is(ModBlocks.COMPANION_LIGHT.get()))
            {
                this.clear(); return;
            }
        }
        // A new cell removes the old block first; clear also resets TORCH, which is set back to
        // true just below.
        if (!next.equals(this.position))
        {
            this.clear();
            this.position = next.immutable();
        }

        this.entity.getEntityData().set(NarraEntity.TORCH, true);
        this.entity.level().setBlock(this.position,
            ModBlocks.COMPANION_LIGHT.get().defaultBlockState()
                .setValue(LightBlock.LEVEL, 14), 3);
        // The scheduled tick lets the block decide for itself whether a companion still claims it.
        this.entity.level().scheduleTick(this.position, ModBlocks.COMPANION_LIGHT.get(), 20);
    }
}
