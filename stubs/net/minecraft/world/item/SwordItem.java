// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.item;

public class SwordItem extends Item {
    public SwordItem(Properties properties) { super(properties); }
}
