// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.effect;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.jetbrains.annotations.Nullable;

// Vanilla effects the mod uses; each registers itself under minecraft:<name>.
public class MobEffects {
    private static final Map<ResourceLocation, Holder<MobEffect>> BY_ID = new HashMap<>();

    public static final Holder<MobEffect> DAMAGE_BOOST = register("strength", new MobEffect(MobEffectCategory.BENEFICIAL)
            .addAttributeModifier(Attributes.ATTACK_DAMAGE, ResourceLocation.withDefaultNamespace("effect.strength"), 3.0,
                    AttributeModifier.Operation.ADD_VALUE));
    // Resistance is applied where damage is taken (20% less per level).
    public static final Holder<MobEffect> DAMAGE_RESISTANCE = register("resistance", new MobEffect(MobEffectCategory.BENEFICIAL));
    public static final Holder<MobEffect> FIRE_RESISTANCE = register("fire_resistance", new MobEffect(MobEffectCategory.BENEFICIAL));
    public static final Holder<MobEffect> WATER_BREATHING = register("water_breathing", new MobEffect(MobEffectCategory.BENEFICIAL));
    /**
     * No modifier here; Minecraft's absorption raises max absorption by 4 per level and fills it
     * when the effect starts.
     */
    public static final Holder<MobEffect> ABSORPTION = register("absorption", new MobEffect(MobEffectCategory.BENEFICIAL));
    // Harmful effects that food gives (rotten flesh, spider eye).
    public static final Holder<MobEffect> HUNGER = register("hunger", new MobEffect(MobEffectCategory.HARMFUL));
    /**
     * Does nothing when ticked here; Minecraft's poison hurts at intervals while health is above
     * 1.
     */
    public static final Holder<MobEffect> POISON = register("poison", new MobEffect(MobEffectCategory.HARMFUL));
    public static final Holder<MobEffect> HEAL = register("instant_health", new MobEffect(MobEffectCategory.BENEFICIAL) {
        @Override public boolean isInstantenous() { return true; }
        // Heals even undead here; Minecraft hurts entities with inverted heal and harm instead.
        @Override public boolean applyEffectTick(LivingEntity entity, int amplifier) {
            entity.heal(Math.max(4 << amplifier, 0));
            return true;
        }
        @Override public void applyInstantenousEffect(Entity source, Entity indirect, LivingEntity entity, int amplifier, double health) {
            // Unrounded here; Minecraft heals (int) (health * amount + 0.5).
            entity.heal((float) (Math.max(4 << amplifier, 0) * health));
        }
    });
    public static final Holder<MobEffect> REGENERATION = register("regeneration", new MobEffect(MobEffectCategory.BENEFICIAL) {
        @Override public boolean applyEffectTick(LivingEntity entity, int amplifier) {
            if (entity.getHealth() < entity.getMaxHealth()) entity.heal(1.0F);
            return true;
        }
        @Override public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
            int interval = 50 >> amplifier;
            return interval == 0 || duration % interval == 0;
        }
    });

    private static Holder<MobEffect> register(String name, MobEffect effect) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        Holder<MobEffect> holder = Holder.direct(Registry.register(BuiltInRegistries.MOB_EFFECT, id, effect));
        BY_ID.put(id, holder);
        return holder;
    }

    // Host-internal: the holder of a registered vanilla effect, for loading saved effects.
    @Nullable
    public static Holder<MobEffect> byId(@Nullable ResourceLocation id) { return BY_ID.get(id); }
}
