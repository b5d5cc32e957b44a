// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public class SnowLayerBlock extends Block {
    public static final Property<Integer> LAYERS = new Property<>("layers");

    public SnowLayerBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(LAYERS, 1));
    }

    // One layer less than it shows, so a single layer has no collision.
    @Override protected VoxelShape getCollisionShape(BlockState state) {
        int layers = state.getValue(LAYERS);
        return layers == 1 ? VoxelShape.EMPTY : new VoxelShape(new AABB(0, 0, 0, 1, (layers - 1) / 8.0, 1));
    }

    /**
     * Vanilla snow also takes added snow layers below eight.
     */
    @Override protected boolean canBeReplaced(BlockState state) { return state.getValue(LAYERS) == 1; }
}
