// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.level.storage.loot;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class BuiltInLootTables {
    static final ResourceKey<Registry<LootTable>> REGISTRY = ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("loot_table"));
    public static final ResourceKey<LootTable> FISHING = ResourceKey.create(REGISTRY, ResourceLocation.withDefaultNamespace("gameplay/fishing"));
}
