// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.item;

public class AxeItem extends Item {
    /**
     * Strips no logs here, unlike Minecraft.
     */
    public AxeItem(Properties properties) { super(properties); }
}
