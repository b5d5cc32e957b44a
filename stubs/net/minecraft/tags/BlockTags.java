// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.tags;

import net.minecraft.world.level.block.Block;

public class BlockTags {
    public static final TagKey<Block> BASE_STONE_OVERWORLD = TagKey.of("base_stone_overworld", "stone", "granite", "diorite", "andesite", "tuff", "deepslate");
    public static final TagKey<Block> BASE_STONE_NETHER = TagKey.of("base_stone_nether", "netherrack", "basalt", "blackstone");
    public static final TagKey<Block> DIAMOND_ORES = TagKey.of("diamond_ores", "diamond_ore", "deepslate_diamond_ore");
    public static final TagKey<Block> DIRT = TagKey.of("dirt", "dirt", "grass_block", "podzol", "coarse_dirt", "mycelium", "rooted_dirt", "moss_block", "mud", "muddy_mangrove_roots");
    public static final TagKey<Block> FIRE = TagKey.of("fire", "fire", "soul_fire");
    public static final TagKey<Block> SAND = TagKey.of("sand", "sand", "red_sand", "suspicious_sand");
    /**
     * The game's flowers tag includes this tag by reference. Here FLOWERS repeats these names as a
     * separate list, so an edit to one list does not reach the other.
     */
    public static final TagKey<Block> SMALL_FLOWERS = TagKey.of("small_flowers", "dandelion", "poppy", "blue_orchid", "allium", "azure_bluet",
            "red_tulip", "orange_tulip", "white_tulip", "pink_tulip", "oxeye_daisy", "cornflower", "lily_of_the_valley", "wither_rose", "torchflower");
    public static final TagKey<Block> FLOWERS = TagKey.of("flowers", "dandelion", "poppy", "blue_orchid", "allium", "azure_bluet",
            "red_tulip", "orange_tulip", "white_tulip", "pink_tulip", "oxeye_daisy", "cornflower", "lily_of_the_valley", "wither_rose", "torchflower",
            "sunflower", "lilac", "peony", "rose_bush", "pitcher_plant", "flowering_azalea_leaves", "flowering_azalea", "mangrove_propagule",
            "cherry_leaves", "pink_petals", "chorus_flower", "spore_blossom");
    public static final TagKey<Block> TERRACOTTA = TagKey.of("terracotta", "terracotta", "white_terracotta", "orange_terracotta", "magenta_terracotta",
            "light_blue_terracotta", "yellow_terracotta", "lime_terracotta", "pink_terracotta", "gray_terracotta", "light_gray_terracotta",
            "cyan_terracotta", "purple_terracotta", "blue_terracotta", "brown_terracotta", "green_terracotta", "red_terracotta", "black_terracotta");
}
