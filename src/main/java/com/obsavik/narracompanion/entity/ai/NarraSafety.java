package com.obsavik.narracompanion.entity.ai;

import com.obsavik.narracompanion.entity.NarraEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Shared landing checks for every goal that moves or teleports the companion to a spot. */
public final class NarraSafety {
    /**
     * Only static helpers; no instances.
     */
    private NarraSafety() {}

    /**
     * The block holding the spot must be one she can stand in: a solid, dry floor that is no
     * hazard, air at her feet and head, and room for her box at the block's bottom centre.
     */
    public static boolean safeLanding(NarraEntity narra, Vec3 spot) {
        Level level = narra.level();
        // containing floors each coordinate: a spot at y 64.0 lies in block 64, whose floor is
        // block 63.
        BlockPos pos = BlockPos.containing(spot);
        BlockState floor = level.getBlockState(pos.below());
        // A waterlogged floor is refused even when solid; magma and both campfires hurt whoever
        // stands on them.
        if (!floor.isSolid() || !floor.getFluidState().isEmpty() || floor.is(Blocks.MAGMA_BLOCK)
                || floor.is(Blocks.CAMPFIRE) || floor.is(Blocks.SOUL_CAMPFIRE)) return false;
        // The box is moved so its bottom centre sits at the block's bottom centre, which also
        // checks whatever it reaches beyond the two air blocks.
        return level.getBlockState(pos).isAir() && level.getBlockState(pos.above()).isAir()
                && level.noCollision(narra, narra.getBoundingBox().move(Vec3.atBottomCenterOf(pos).subtract(narra.position())));
    }

    /**
     * Looks for the safe spot nearest to the point within two blocks sideways and one up or down,
     * and moves her there; she stays where she is when none is found.
     */
    public static boolean teleportNear(NarraEntity narra, Vec3 point) {
        BlockPos origin = BlockPos.containing(point);
        Vec3 best = null;
        // 5 × 3 × 5 = 75 candidate blocks around the point.
        for (int dx = -2; dx <= 2; dx++) for (int dy = -1; dy <= 1; dy++) for (int dz = -2; dz <= 2; dz++) {
            Vec3 spot = Vec3.atBottomCenterOf(origin.offset(dx, dy, dz));
            // Distance is checked first, so safeLanding runs only for closer spots; with the
            // strict comparison the first spot found wins a tie.
            if ((best == null || spot.distanceToSqr(point) < best.distanceToSqr(point)) && safeLanding(narra, spot)) best = spot;
        }
        if (best == null) return false;
        // The old path is dropped so it cannot pull her back after the move.
        narra.getNavigation().stop();
        // She keeps her facing.
        narra.moveTo(best.x, best.y, best.z, narra.getYRot(), narra.getXRot());
        return true;
    }
}
