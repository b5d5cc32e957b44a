// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.item;

import net.minecraft.world.entity.LivingEntity;

public class ElytraItem extends Item {
    public ElytraItem(Properties properties) { super(properties); }

    // Glides until one point of durability is left.
    @Override
    public boolean canElytraFly(ItemStack stack, LivingEntity entity) { return stack.getDamageValue() < stack.getMaxDamage() - 1; }
}
