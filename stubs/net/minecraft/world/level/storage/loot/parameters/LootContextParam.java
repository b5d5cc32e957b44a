// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.level.storage.loot.parameters;

public record LootContextParam<T>(String name) {
}
