// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

// rows x 9 container slots, then the player's 27 inventory and 9 hotbar slots.
public class ChestMenu extends AbstractContainerMenu {
    private final Container container;
    private final int rows;

    public ChestMenu(MenuType<?> type, int containerId, Inventory inventory, Container container, int rows) {
        super(type, containerId);
        this.container = container;
        this.rows = rows;
        // Minecraft first checks that the container holds at least rows * 9 slots; this stub does
        // not.
        container.startOpen(inventory.player);
        for (int i = 0; i < rows * 9; i++) addSlot(new Slot(container, i, 8 + i % 9 * 18, 18 + i / 9 * 18));
        for (int i = 9; i < 36; i++) addSlot(new Slot(inventory, i, 8 + i % 9 * 18, 31 + rows * 18 + i / 9 * 18));
        for (int i = 0; i < 9; i++) addSlot(new Slot(inventory, i, 8 + i * 18, 89 + rows * 18));
    }

    // A plain 27-slot chest menu (no menu type: it is never opened on a client here).
    public static ChestMenu threeRows(int containerId, Inventory inventory) {
        return new ChestMenu(null, containerId, inventory, new SimpleContainer(27), 3);
    }

    @Override public boolean stillValid(Player player) { return container.stillValid(player); }

    // Chest slots go to the player's inventory (from the end), the player's to the chest.
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack item = slot.getItem(), copy = item.copy();
        int chest = rows * 9;
        if (index < chest ? !moveItemStackTo(item, chest, slots.size(), true) : !moveItemStackTo(item, 0, chest, false)) return ItemStack.EMPTY;
        if (item.isEmpty()) slot.setByPlayer(ItemStack.EMPTY); else slot.setChanged();
        return copy;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        container.stopOpen(player);
    }
}
