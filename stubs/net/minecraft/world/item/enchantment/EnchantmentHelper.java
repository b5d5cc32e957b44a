// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

public class EnchantmentHelper {
    public static boolean has(ItemStack stack, DataComponentType<?> effect) {
        for (var entry : stack.getEnchantments().entrySet()) if (entry.getKey().value().effects().contains(effect)) return true;
        return false;
    }

    // Adds each enchantment's damage bonus for its level (Sharpness 5 adds 3).
    public static float modifyDamage(ServerLevel level, ItemStack weapon, Entity target, DamageSource source, float damage) {
        for (var entry : weapon.getEnchantments().entrySet()) damage += entry.getKey().value().damageBonus(entry.getIntValue());
        return damage;
    }

    // None of the enchantments in this stand-in has an after-attack effect (fire, knockback...).
    public static void doPostAttackEffects(ServerLevel level, Entity target, DamageSource source) {
    }
}
