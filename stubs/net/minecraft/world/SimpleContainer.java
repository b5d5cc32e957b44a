// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world;

import java.util.Arrays;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final ItemStack[] items;

    public SimpleContainer(int size) {
        items = new ItemStack[size];
        Arrays.fill(items, ItemStack.EMPTY);
    }

    @Override public int getContainerSize() { return items.length; }
    @Override public ItemStack getItem(int slot) { return slot >= 0 && slot < items.length ? items[slot] : ItemStack.EMPTY; }

    @Override public void setItem(int slot, ItemStack stack) {
        items[slot] = stack;
        stack.limitSize(getMaxStackSize(stack));
        setChanged();
    }

    private int getMaxStackSize(ItemStack stack) { return Math.min(getMaxStackSize(), stack.getMaxStackSize()); }

    // Fills stacks of the same item first, then empty slots; returns what did not fit.
    public ItemStack addItem(ItemStack stack) {
        ItemStack left = stack.copy();
        for (int pass = 0; pass < 2 && !left.isEmpty(); pass++) {
            for (int i = 0; i < getContainerSize() && !left.isEmpty(); i++) {
                ItemStack here = getItem(i);
                if (pass == 0 && !here.isEmpty() && ItemStack.isSameItemSameComponents(here, left)) {
                    int moved = Math.min(left.getCount(), getMaxStackSize(here) - here.getCount());
                    if (moved > 0) { here.grow(moved); left.shrink(moved); setChanged(); }
                } else if (pass == 1 && here.isEmpty()) {
                    int moved = Math.min(left.getCount(), getMaxStackSize(left));
                    setItem(i, left.split(moved));
                }
            }
        }
        return left.isEmpty() ? ItemStack.EMPTY : left;
    }

    public boolean canAddItem(ItemStack stack) {
        for (int i = 0; i < getContainerSize(); i++) {
            ItemStack here = getItem(i);
            if (here.isEmpty() || ItemStack.isSameItemSameComponents(here, stack) && here.getCount() < getMaxStackSize(here)) return true;
        }
        return false;
    }

    public int countItem(Item item) {
        int count = 0;
        for (int i = 0; i < getContainerSize(); i++) if (getItem(i).is(item)) count += getItem(i).getCount();
        return count;
    }
}
