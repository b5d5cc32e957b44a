// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.CampfireBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class CampfireBlock extends Block {
    public static final Property<Boolean> LIT = new Property<>("lit");

    public CampfireBlock(Properties properties) {
        super(properties);
        // Only LIT here; vanilla's campfire also has facing, signal fire and waterlogged
        // properties.
        registerDefaultState(defaultBlockState().setValue(LIT, true));
    }

    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new CampfireBlockEntity(pos, state); }
}
