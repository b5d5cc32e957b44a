// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;

// A route to a target; whoever plans it says whether it gets all the way there.
public class Path {
    private final BlockPos target;
    private final boolean reached;

    public Path(BlockPos target, boolean reached) {
        this.target = target;
        this.reached = reached;
    }

    public BlockPos getTarget() { return target; }
    public boolean canReach() { return reached; }
}
