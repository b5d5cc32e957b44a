// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

// For flyers: any spot with room for the mob will do.
public class FlyingPathNavigation extends PathNavigation {
    public FlyingPathNavigation(Mob mob, Level level) { super(mob, level); }

    @Override
    protected boolean canStandAt(BlockPos pos) { return level.noCollision(mob, boxAt(pos)); }

    // The stand-in's world has no doors, so these settings change nothing.
    public void setCanOpenDoors(boolean canOpenDoors) {}
    public void setCanPassDoors(boolean canPassDoors) {}
}
