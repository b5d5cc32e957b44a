// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.level.border;

import net.minecraft.world.phys.AABB;

// The vanilla border: 29,999,984 blocks out from the centre each way.
public class WorldBorder {
    private static final double HALF = 29_999_984;

    public boolean isWithinBounds(AABB box) {
        return box.maxX > -HALF && box.minX < HALF && box.maxZ > -HALF && box.minZ < HALF;
    }
}
