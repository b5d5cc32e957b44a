// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.food;

import java.util.List;
import java.util.Optional;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;

// saturation: the saturation points eating gives.
public record FoodProperties(int nutrition, float saturation, boolean canAlwaysEat, Optional<ItemStack> usingConvertsTo, List<PossibleEffect> effects) {
    public FoodProperties(int nutrition, float saturation) { this(nutrition, saturation, false, Optional.empty(), List.of()); }

    public record PossibleEffect(MobEffectInstance effect, float probability) {}
}
