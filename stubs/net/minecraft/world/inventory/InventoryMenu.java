// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

// The player's own menu (container id 0), open whenever no other menu is: one slot per
// inventory index (hotbar, main, armor, offhand).
public class InventoryMenu extends AbstractContainerMenu {
    public InventoryMenu(Inventory inventory) {
        super(null, 0);
        // Unlike Minecraft's, no crafting or armor slots come first here.
        for (int i = 0; i < inventory.getContainerSize(); i++) addSlot(new Slot(inventory, i, 8 + i % 9 * 18, 84 + i / 9 * 18));
    }

    @Override public boolean stillValid(Player player) { return true; }

    // Hotbar and main grid move into each other.
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem() || index >= 36) return ItemStack.EMPTY;
        ItemStack item = slot.getItem(), copy = item.copy();
        if (index < 9 ? !moveItemStackTo(item, 9, 36, false) : !moveItemStackTo(item, 0, 9, false)) return ItemStack.EMPTY;
        if (item.isEmpty()) slot.setByPlayer(ItemStack.EMPTY); else slot.setChanged();
        return copy;
    }
}
