// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.item.enchantment;

import java.util.Set;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Only four enchantments are registered here, with only Sharpness damage and the binding lock
 * modelled; the game registers every vanilla enchantment with full effects.
 */
public class Enchantments {
    public static final ResourceKey<Enchantment> SHARPNESS = key("sharpness");
    public static final ResourceKey<Enchantment> UNBREAKING = key("unbreaking");
    public static final ResourceKey<Enchantment> PROTECTION = key("protection");
    public static final ResourceKey<Enchantment> BINDING_CURSE = key("binding_curse");

    private static ResourceKey<Enchantment> key(String name) {
        return ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.withDefaultNamespace(name));
    }

    // Host-internal: fills the level's enchantment registry when RegistryAccess first builds it.
    public static void bootstrap(Registry<Enchantment> registry) {
        Registry.register(registry, SHARPNESS.location(), new Enchantment(1.0F, 0.5F, Set.of()));
        Registry.register(registry, UNBREAKING.location(), new Enchantment(0, 0, Set.of()));
        Registry.register(registry, PROTECTION.location(), new Enchantment(0, 0, Set.of()));
        Registry.register(registry, BINDING_CURSE.location(), new Enchantment(0, 0, Set.of(EnchantmentEffectComponents.PREVENT_ARMOR_CHANGE)));
    }
}
