// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockEntity {
    protected Level level;
    protected final BlockPos worldPosition;

    protected BlockEntity(BlockPos pos, BlockState state) { this.worldPosition = pos; }

    public BlockState getBlockState() { return level.getBlockState(worldPosition); }
    /**
     * Does nothing here; vanilla marks the chunk for saving.
     */
    public void setChanged() { }

    // Host-internal: the level sets itself when placing the block, and ticks the entity each server tick.
    public void setLevel(Level level) { this.level = level; }
    public void tick() { }
}
