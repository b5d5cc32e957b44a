// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

// One box in block-local coordinates (0..1), or none.
public final class VoxelShape {
    public static final VoxelShape EMPTY = new VoxelShape(null), BLOCK = new VoxelShape(new AABB(0, 0, 0, 1, 1, 1));
    private final AABB box;

    public VoxelShape(AABB box) { this.box = box; }

    public boolean isEmpty() { return box == null; }
    /**
     * Empty gives null; Minecraft throws.
     */
    public AABB bounds() { return box; }
}
