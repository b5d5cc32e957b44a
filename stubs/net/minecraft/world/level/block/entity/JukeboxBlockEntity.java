// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class JukeboxBlockEntity extends BlockEntity {
    private ItemStack item = ItemStack.EMPTY;
    private final SongPlayer songPlayer = new SongPlayer();

    public JukeboxBlockEntity(BlockPos pos, BlockState state) { super(pos, state); }

    public void setTheItem(ItemStack stack) { item = stack; setChanged(); }
    public SongPlayer getSongPlayer() { return songPlayer; }

    // Plays for as long as a disc is in.
    public class SongPlayer {
        /**
         * Vanilla stops at the song's end.
         */
        public boolean isPlaying() { return !item.isEmpty(); }
    }
}
