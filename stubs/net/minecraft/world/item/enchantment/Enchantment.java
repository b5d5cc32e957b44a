// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.item.enchantment;

import java.util.Set;
import net.minecraft.core.component.DataComponentType;

// damageBase/damagePerLevel: extra attack damage at level 1 and per further level.
public record Enchantment(float damageBase, float damagePerLevel, Set<DataComponentType<?>> effects) {
    public float damageBonus(int level) { return level > 0 ? damageBase + damagePerLevel * (level - 1) : 0; }
}
