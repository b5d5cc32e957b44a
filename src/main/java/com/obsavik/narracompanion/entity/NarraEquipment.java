/*
 * Presents the companion's head, chest, legs, feet and main-hand equipment as a five-slot
 * container, where index i maps to SLOTS[i]. Reads and writes go straight to the entity's
 * equipment slots rather than to the container's own item list, so menus and the entity share a
 * single copy.
 */
package com.obsavik.narracompanion.entity;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public final class NarraEquipment extends SimpleContainer {
    public static final EquipmentSlot[] SLOTS = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET, EquipmentSlot.MAINHAND
    };

    private final NarraEntity narra;

    public NarraEquipment(final NarraEntity narra) {
        super(SLOTS.length);
        this.narra = narra;
    }

    @Override
    public ItemStack getItem(final int index) { return narra.getItemBySlot(SLOTS[index]); }

    @Override
    public void setItem(final int index, final ItemStack stack) {
        narra.setItemSlot(SLOTS[index], stack);
        // Anything placed through this container always drops in full when the companion dies: a
        // chance over 1 drops whoever killed her, and without random wear.
        narra.setDropChance(SLOTS[index], 2);
        setChanged();
    }

    @Override
    public ItemStack removeItem(final int index, final int amount) {
        final var stack = getItem(index);
        // Splits from the live stack the entity holds; an emptied stack is replaced through
        // setItem so the slot is cleared on the entity.
        final var removed = stack.split(amount);
        if (stack.isEmpty()) setItem(index, ItemStack.EMPTY);
        else setChanged();
        return removed;
    }

    @Override
    public ItemStack removeItemNoUpdate(final int index) {
        // Returns the stack that was in the slot, then clears the slot through setItem.
        final var old = getItem(index);
        setItem(index, ItemStack.EMPTY);
        return old;
    }

    @Override
    public boolean isEmpty() {
        // Overridden because the inherited list is never filled, so emptiness must be read from
        // the entity's slots.
        for (var i = 0; i < SLOTS.length; i++) if (!getItem(i).isEmpty()) return false;
        return true;
    }

    @Override
    public void clearContent() {
        for (var i = 0; i < SLOTS.length; i++) setItem(i, ItemStack.EMPTY);
    }
}
