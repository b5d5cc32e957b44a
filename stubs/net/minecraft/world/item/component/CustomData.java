// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.item.component;

import net.minecraft.nbt.CompoundTag;

// An NBT compound carried by a stack; kept as its own copy so later edits to the source do not leak in.
public final class CustomData {
    public static final CustomData EMPTY = new CustomData(new CompoundTag());
    private final CompoundTag tag;

    private CustomData(CompoundTag tag) { this.tag = tag; }

    public static CustomData of(CompoundTag tag) { return new CustomData(tag.copy()); }

    public CompoundTag copyTag() { return tag.copy(); }

    @Override public boolean equals(Object o) { return o instanceof CustomData c && c.tag.equals(tag); }
    @Override public int hashCode() { return tag.hashCode(); }
}
