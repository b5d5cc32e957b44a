// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.level.block;

import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class Block extends BlockBehaviour implements ItemLike {
    private BlockState defaultState = BlockState.of(this, Map.of());

    public Block(BlockBehaviour.Properties properties) { super(properties); }

    protected final void registerDefaultState(BlockState state) { defaultState = state; }
    public final BlockState defaultBlockState() { return defaultState; }

    // The item of the same id, as vanilla names a block's item.
    @Override public Item asItem() { return BuiltInRegistries.ITEM.get(BuiltInRegistries.BLOCK.getKey(this)); }

    // Host-internal: a player places this block from its item.
    public void placeBy(Player player, Level level, BlockPos pos) { level.setBlockAndUpdate(pos, defaultBlockState()); }

    // Host-internal: the block entity a placed state of this block gets, if any.
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return null; }

    // A broken block drops itself.
    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, BlockEntity blockEntity, Entity entity, ItemStack tool) {
        // Vanilla takes drops from the block's loot table and the tool, so stone gives
        // cobblestone; this stub ignores both.
        ItemStack drop = state.isAir() ? ItemStack.EMPTY : new ItemStack(state.getBlock());
        return drop.isEmpty() ? List.of() : List.of(drop);
    }

    @Override public String toString() { return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}"; }
}
