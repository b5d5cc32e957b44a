// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.JukeboxBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

// The vanilla blocks the mod names, each registered as minecraft:<lower_name>.
public class Blocks {
    public static final Block AIR = register("air", new Block(Properties.of().air()));
    public static final Block STONE = register("stone", new Block(Properties.of()));
    public static final Block SMOOTH_STONE = register("smooth_stone", new Block(Properties.of()));
    /**
     * Plain Block here, so gravel does not fall: a scheduled tick reaches the empty tick of
     * BlockBehaviour, unlike vanilla's gravel, which falls.
     */
    public static final Block GRAVEL = register("gravel", new Block(Properties.of().sound(SoundType.GRAVEL)));
    public static final Block END_STONE = register("end_stone", new Block(Properties.of()));
    public static final Block SOUL_SAND = register("soul_sand", new Block(Properties.of().sound(SoundType.SAND).shape(0, 14)));
    public static final Block SOUL_SOIL = register("soul_soil", new Block(Properties.of().sound(SoundType.SAND)));
    public static final Block OBSIDIAN = register("obsidian", new Block(Properties.of()));
    public static final Block CRYING_OBSIDIAN = register("crying_obsidian", new Block(Properties.of().lightLevel(s -> 10)));
    public static final Block MAGMA_BLOCK = register("magma_block", new Block(Properties.of().lightLevel(s -> 3)));
    public static final Block RED_NETHER_BRICKS = register("red_nether_bricks", new Block(Properties.of()));
    public static final Block POLISHED_BLACKSTONE_BRICKS = register("polished_blackstone_bricks", new Block(Properties.of()));
    public static final Block IRON_BLOCK = register("iron_block", new Block(Properties.of().sound(SoundType.METAL)));
    /**
     * No block entity here, since newBlockEntity gives null, unlike vanilla's beacon, which has
     * one.
     */
    public static final Block BEACON = register("beacon", new Block(Properties.of().sound(SoundType.GLASS).lightLevel(s -> 15)));
    public static final Block RED_STAINED_GLASS = register("red_stained_glass", new Block(Properties.of().sound(SoundType.GLASS)));
    public static final Block PURPLE_STAINED_GLASS = register("purple_stained_glass", new Block(Properties.of().sound(SoundType.GLASS)));
    public static final Block SNOW_BLOCK = register("snow_block", new Block(Properties.of().sound(SoundType.SNOW)));
    public static final Block SNOW = register("snow", new SnowLayerBlock(Properties.of().sound(SoundType.SNOW)));
    public static final Block POWDER_SNOW = register("powder_snow", new Block(Properties.of().sound(SoundType.SNOW).noCollission()));
    public static final Block CACTUS = register("cactus", new Block(Properties.of().sound(SoundType.WOOD).shape(1, 15)));
    public static final Block SWEET_BERRY_BUSH = register("sweet_berry_bush", new Block(Properties.of().sound(SoundType.GRASS).noCollission()));
    public static final Block WITHER_ROSE = register("wither_rose", new Block(Properties.of().sound(SoundType.GRASS).noCollission()));
    public static final Block TORCH = register("torch", new Block(Properties.of().sound(SoundType.WOOD).noCollission().lightLevel(s -> 14)));
    public static final Block WATER = register("water", new Block(Properties.of().noCollission().replaceable().fluid(FluidState.WATER)));
    public static final Block LIGHT = register("light", new LightBlock(Properties.of().noCollission().replaceable().lightLevel(s -> s.getValue(LightBlock.LEVEL))));
    /**
     * A full cube with no block entity here, where vanilla's bell has a smaller shape and a block
     * entity.
     */
    public static final Block BELL = register("bell", new Block(Properties.of().sound(SoundType.METAL)));
    public static final Block END_PORTAL_FRAME = register("end_portal_frame", new EndPortalFrameBlock(Properties.of().sound(SoundType.GLASS).shape(0, 13).lightLevel(s -> 1)));
    public static final Block CAMPFIRE = register("campfire", new CampfireBlock(Properties.of().sound(SoundType.WOOD).shape(0, 7).lightLevel(s -> s.getValue(CampfireBlock.LIT) ? 15 : 0)));
    public static final Block SOUL_CAMPFIRE = register("soul_campfire", new CampfireBlock(Properties.of().sound(SoundType.WOOD).shape(0, 7).lightLevel(s -> s.getValue(CampfireBlock.LIT) ? 10 : 0)));
    // Host-internal: vanilla blocks a world holds that the mod finds by kind or tag (a bed, a chest,
    // an ore, a small flower).
    public static final Block RED_BED = register("red_bed", new BedBlock(Properties.of().sound(SoundType.WOOD).shape(0, 9)));
    public static final Block CHEST = register("chest", new ChestBlock(Properties.of().sound(SoundType.WOOD).shape(1, 14)));
    /**
     * Plain Block, so getDrops gives the ore block itself, where vanilla's loot gives a diamond
     * unless it is mined with silk touch.
     */
    public static final Block DIAMOND_ORE = register("diamond_ore", new Block(Properties.of()));
    public static final Block POPPY = register("poppy", new Block(Properties.of().sound(SoundType.GRASS).noCollission()));
    public static final Block JUKEBOX = register("jukebox", new Block(Properties.of().sound(SoundType.WOOD)) {
        @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new JukeboxBlockEntity(pos, state); }
    });
    // A barrel holds 27 slots like a single chest.
    public static final Block BARREL = register("barrel", new Block(Properties.of().sound(SoundType.WOOD)) {
        // ChestBlockEntity here, where vanilla's barrel has its own BarrelBlockEntity.
        @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new ChestBlockEntity(pos, state); }
    });

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), block);
    }
}
