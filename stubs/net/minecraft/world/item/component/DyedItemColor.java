// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.item.component;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;

public record DyedItemColor(int rgb, boolean showInTooltip) {
    public static int getOrDefault(ItemStack stack, int fallback) {
        // Gives rgb as stored; Minecraft makes the alpha byte opaque.
        DyedItemColor color = stack.get(DataComponents.DYED_COLOR);
        return color == null ? fallback : color.rgb();
    }
}
