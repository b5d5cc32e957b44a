// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.level.block;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.Property;

public class ChestBlock extends Block {
    public static final Property<Direction> FACING = new Property<>("facing");
    public static final Property<ChestType> TYPE = new Property<>("type");

    public ChestBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH).setValue(TYPE, ChestType.SINGLE));
    }

    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new ChestBlockEntity(pos, state); }

    // The other half of a double chest lies clockwise of the facing for a left half, else counter-clockwise.
    public static Direction getConnectedDirection(BlockState state) {
        Direction f = state.getValue(FACING);
        Direction cw = switch (f) { case NORTH -> Direction.EAST; case EAST -> Direction.SOUTH; case SOUTH -> Direction.WEST; default -> Direction.NORTH; };
        return state.getValue(TYPE) == ChestType.LEFT ? cw : cw.getOpposite();
    }

    // Host-internal: a placed chest faces the player; a single chest beside it that faces the same
    // way joins it into a double chest.
    @Override public void placeBy(Player player, Level level, BlockPos pos) {
        Direction facing = List.of(Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST).get(Math.floorMod(Math.round(player.getYRot() / 90), 4));
        BlockState single = defaultBlockState().setValue(FACING, facing), state = single;
        for (ChestType type : List.of(ChestType.LEFT, ChestType.RIGHT)) {
            BlockPos other = pos.relative(getConnectedDirection(single.setValue(TYPE, type)));
            if (level.getBlockState(other) != single) continue;
            level.setBlockAndUpdate(other, single.setValue(TYPE, type.getOpposite()));
            state = single.setValue(TYPE, type);
            break;
        }
        level.setBlockAndUpdate(pos, state);
    }

    // A double chest is one container over both halves, the right half's slots first.
    public static Container getContainer(ChestBlock block, BlockState state, Level level, BlockPos pos, boolean ignoreBlocked) {
        // ignoreBlocked is not read: a chest under a solid block still gives its container here,
        // where vanilla gives null for a blocked chest unless ignoreBlocked is true.
        if (!(level.getBlockEntity(pos) instanceof Container c)) return null;
        ChestType type = state.getValue(TYPE);
        BlockPos at = pos.relative(getConnectedDirection(state));
        if (type == ChestType.SINGLE || level.getBlockState(at) != state.setValue(TYPE, type.getOpposite()) || !(level.getBlockEntity(at) instanceof Container d)) return c;
        Container first = type == ChestType.RIGHT ? c : d, second = type == ChestType.RIGHT ? d : c;
        return new Container() {
            @Override public int getContainerSize() { return first.getContainerSize() + second.getContainerSize(); }
            @Override public ItemStack getItem(int slot) { return slot < first.getContainerSize() ? first.getItem(slot) : second.getItem(slot - first.getContainerSize()); }
            @Override public void setItem(int slot, ItemStack stack) {
                if (slot < first.getContainerSize()) first.setItem(slot, stack); else second.setItem(slot - first.getContainerSize(), stack);
            }
            @Override public void setChanged() { first.setChanged(); second.setChanged(); }
        };
    }
}
