// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.level.storage.loot.parameters;

public class LootContextParamSets {
    public static final LootContextParamSet FISHING = new LootContextParamSet("fishing");
}
