// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.core.component;

// A kind of value an item stack can carry; the name is what item NBT stores it under.
public final class DataComponentType<T> {
    private final String name;

    public DataComponentType(String name) { this.name = name; }

    @Override public String toString() { return "minecraft:" + name; }
}
