// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

// Only told apart by its class here (a player at a crafting table); crafting itself is not modelled.
public class CraftingMenu extends AbstractContainerMenu {
    public CraftingMenu(int containerId) { super(null, containerId); }

    /**
     * Always true here; Minecraft's checks that the table is still in reach.
     */
    @Override public boolean stillValid(Player player) { return true; }
    @Override public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }
}
