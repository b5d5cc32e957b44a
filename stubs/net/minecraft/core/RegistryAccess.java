// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.core;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;

// What a level offers for its data-driven registries (here: enchantments). Built once and shared,
// so holders from any level are the same objects.
public class RegistryAccess implements HolderLookup.Provider {
    private static Registry<Enchantment> enchantments;

    @SuppressWarnings("unchecked")
    public <T> Registry<T> registryOrThrow(ResourceKey<? extends Registry<T>> key) {
        // Any key but enchantment throws here; Minecraft's access holds many registries.
        if (!key.equals(Registries.ENCHANTMENT)) throw new IllegalStateException("Missing registry: " + key.location());
        synchronized (RegistryAccess.class) {
            if (enchantments == null) {
                MappedRegistry<Enchantment> registry = new MappedRegistry<>(Registries.ENCHANTMENT);
                enchantments = registry;
                Enchantments.bootstrap(registry);
            }
            return (Registry<T>) enchantments;
        }
    }
}
