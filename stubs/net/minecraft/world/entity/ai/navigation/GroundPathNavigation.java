// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.AABB;

// For walkers: a target in the air settles on the ground below, one inside solid blocks rises out.
public class GroundPathNavigation extends PathNavigation {
    public GroundPathNavigation(Mob mob, Level level) { super(mob, level); }

    @Override
    protected boolean canUpdatePath() { return mob.onGround() || mob.isInWater() || mob.isInLava() || mob.isPassenger(); }

    @Override
    protected BlockPos adjustTarget(BlockPos pos) {
        BlockPos p = pos;
        if (level.getBlockState(p).isAir()) {
            while (p.getY() > level.getMinBuildHeight() && level.getBlockState(p.below()).isAir()) p = p.below();
        } else {
            while (p.getY() < level.getMaxBuildHeight() && level.getBlockState(p).isSolid()) p = p.above();
        }
        return p;
    }

    // Room for the mob, ground under it (or water to swim in), and no lava if lava is forbidden.
    @Override
    protected boolean canStandAt(BlockPos pos) {
        AABB box = boxAt(pos);
        if (!level.noCollision(mob, box)) return false;
        if (mob.getPathfindingMalus(PathType.LAVA) < 0.0F
                && (level.getFluidState(pos).is(FluidTags.LAVA) || level.getFluidState(pos.below()).is(FluidTags.LAVA))) return false;
        return !level.noCollision(mob, new AABB(box.minX, box.minY - 0.1, box.minZ, box.maxX, box.minY, box.maxZ))
                || canFloat && level.getFluidState(pos).is(FluidTags.WATER);
    }
}
