// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

// Indices 0-8 hotbar, 9-35 main grid, 36-39 armor (feet to head), 40 offhand.
public class Inventory implements Container {
    public static final int ARMOR_START = 36, OFFHAND = 40;
    public final Player player;
    public int selected;
    private final ItemStack[] items = new ItemStack[41];

    public Inventory(Player player) {
        this.player = player;
        Arrays.fill(items, ItemStack.EMPTY);
    }

    @Override public int getContainerSize() { return items.length; }
    @Override public ItemStack getItem(int slot) { return slot >= 0 && slot < items.length ? items[slot] : ItemStack.EMPTY; }
    @Override public void setItem(int slot, ItemStack stack) { items[slot] = stack; }

    // Tops up equal stacks in hotbar and main grid, then fills empty ones; the stack shrinks by
    // what went in. True when anything went in.
    public boolean add(ItemStack stack) {
        // The real inventory tops up the selected slot and offhand first; this skips the offhand.
        int before = stack.getCount();
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int i = 0; i < ARMOR_START && !stack.isEmpty(); i++) {
                ItemStack here = items[i];
                if (pass == 0 && !here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack)) {
                    int moved = Math.min(stack.getCount(), here.getMaxStackSize() - here.getCount());
                    if (moved > 0) { here.grow(moved); stack.shrink(moved); }
                } else if (pass == 1 && here.isEmpty()) {
                    items[i] = stack.split(stack.getMaxStackSize());
                }
            }
        }
        return stack.getCount() < before;
    }
}
