// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.tags;

import net.minecraft.world.item.Item;

public class ItemTags {
    public static final TagKey<Item> SWORDS = TagKey.of("swords", "wooden_sword", "stone_sword", "iron_sword", "golden_sword", "diamond_sword", "netherite_sword");
    public static final TagKey<Item> AXES = TagKey.of("axes", "wooden_axe", "stone_axe", "iron_axe", "golden_axe", "diamond_axe", "netherite_axe");
    public static final TagKey<Item> COALS = TagKey.of("coals", "coal", "charcoal");
    public static final TagKey<Item> FISHES = TagKey.of("fishes", "cod", "cooked_cod", "salmon", "cooked_salmon", "pufferfish", "tropical_fish");
    /**
     * The game's flowers item tag includes the small flowers tag by reference. Here every member
     * is spelled out in one fixed list.
     */
    public static final TagKey<Item> FLOWERS = TagKey.of("flowers", "dandelion", "poppy", "blue_orchid", "allium", "azure_bluet",
            "red_tulip", "orange_tulip", "white_tulip", "pink_tulip", "oxeye_daisy", "cornflower", "lily_of_the_valley", "wither_rose", "torchflower",
            "sunflower", "lilac", "peony", "rose_bush", "pitcher_plant", "flowering_azalea_leaves", "flowering_azalea", "mangrove_propagule",
            "cherry_leaves", "pink_petals", "chorus_flower", "spore_blossom");
    public static final TagKey<Item> COAL_ORES = TagKey.of("coal_ores", "coal_ore", "deepslate_coal_ore");
    public static final TagKey<Item> COPPER_ORES = TagKey.of("copper_ores", "copper_ore", "deepslate_copper_ore");
    public static final TagKey<Item> DIAMOND_ORES = TagKey.of("diamond_ores", "diamond_ore", "deepslate_diamond_ore");
    public static final TagKey<Item> EMERALD_ORES = TagKey.of("emerald_ores", "emerald_ore", "deepslate_emerald_ore");
    public static final TagKey<Item> GOLD_ORES = TagKey.of("gold_ores", "gold_ore", "nether_gold_ore", "deepslate_gold_ore");
    public static final TagKey<Item> IRON_ORES = TagKey.of("iron_ores", "iron_ore", "deepslate_iron_ore");
    public static final TagKey<Item> LAPIS_ORES = TagKey.of("lapis_ores", "lapis_ore", "deepslate_lapis_ore");
    public static final TagKey<Item> REDSTONE_ORES = TagKey.of("redstone_ores", "redstone_ore", "deepslate_redstone_ore");
}
