// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.server;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootTable;

public class ReloadableServerRegistries {
    // The server's data-driven registries; only loot tables are asked for.
    public static class Holder {
        public LootTable getLootTable(ResourceKey<LootTable> key) { return LootTable.byKey(key); }
    }
}
