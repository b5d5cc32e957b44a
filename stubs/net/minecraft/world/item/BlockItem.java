// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
    }

    // Places the block against the clicked face when that spot is free.
    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        // Always the neighbouring spot; Minecraft places into a replaceable clicked block itself.
        BlockPos pos = context.getClickedPos().relative(context.getClickedFace());
        if (block == null || block == Blocks.AIR || !level.getBlockState(pos).isAir()) return InteractionResult.FAIL;
        if (!level.isClientSide) {
            block.placeBy(context.getPlayer(), level, pos);
            if (context.getPlayer() == null || !context.getPlayer().getAbilities().instabuild) context.getItemInHand().shrink(1);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
