// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.item.alchemy;

import java.util.List;
import net.minecraft.world.effect.MobEffectInstance;

public record PotionContents(List<MobEffectInstance> customEffects) {
    /**
     * Unlike Minecraft, there is no base potion, so only custom effects come back.
     */
    public Iterable<MobEffectInstance> getAllEffects() { return customEffects; }
}
