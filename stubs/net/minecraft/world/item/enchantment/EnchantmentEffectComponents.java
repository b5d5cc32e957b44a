// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.component.DataComponentType;

public class EnchantmentEffectComponents {
    public static final DataComponentType<Boolean> PREVENT_ARMOR_CHANGE = new DataComponentType<>("prevent_armor_change");
}
