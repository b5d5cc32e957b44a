/*
 * Carves an obsidian crater around a point, builds a beacon shrine, and sets Narra onto the crater
 * floor after a landing, all in a server world. Each public entry first checks the config switch
 * and the mob griefing rule and changes nothing when either is off. Digging touches only natural
 * terrain without a block entity or fluid. The shrine footprint is fully checked before any block
 * is set. finishLanding looks for the floor materials that place lays down.
 */
package com.obsavik.narracompanion.entity;

import com.obsavik.narracompanion.NarraConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.EndPortalFrameBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Impact crater and ritual beacon construction, gated by config and the mob griefing rule. */
public final class NarraCrater {
    private static boolean enabled(ServerLevel level) {
        return NarraConfig.impactCrater() && level.getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING);
    }

    private static boolean natural(BlockState s) {
        return s.is(BlockTags.BASE_STONE_OVERWORLD) || s.is(BlockTags.BASE_STONE_NETHER) || s.is(BlockTags.DIRT)
                || s.is(BlockTags.SAND) || s.is(BlockTags.TERRACOTTA) || s.is(Blocks.GRAVEL)
                || s.is(Blocks.END_STONE) || s.is(Blocks.SOUL_SAND) || s.is(Blocks.SOUL_SOIL);
    }

    /**
     * place runs this on every block of a column, floor included, before changing any of it, so a
     * column with one unsuitable block is left whole.
     */
    private static boolean diggable(ServerLevel level, BlockPos p) {
        return !level.isOutsideBuildHeight(p) && level.hasChunkAt(p)
                && level.getBlockEntity(p) == null && level.getBlockState(p).getFluidState().isEmpty()
                && natural(level.getBlockState(p));
    }

    /**
     * A block that already matches the desired block passes even with a block entity, so an
     * existing beacon counts. Otherwise, besides natural terrain, air and replaceable blocks,
     * crater floor materials and both shrine glass colours are accepted, so a shrine can go over a
     * crater or an earlier shrine.
     */
    private static boolean ritualReplaceable(ServerLevel level, BlockPos p, BlockState desired) {
        if (level.isOutsideBuildHeight(p) || !level.hasChunkAt(p)) {
            return false;
        }
        BlockState state = level.getBlockState(p);
        if (state.is(desired.getBlock())) {
            return true;
        }
        return level.getBlockEntity(p) == null && state.getFluidState().isEmpty()
                && (natural(state) || state.isAir() || state.canBeReplaced()
                || state.is(Blocks.OBSIDIAN) || state.is(Blocks.CRYING_OBSIDIAN)
                || state.is(Blocks.MAGMA_BLOCK) || state.is(Blocks.RED_NETHER_BRICKS)
                || state.is(Blocks.POLISHED_BLACKSTONE_BRICKS) || state.is(Blocks.RED_STAINED_GLASS)
                || state.is(Blocks.PURPLE_STAINED_GLASS));
    }

    private static boolean ritualFits(ServerLevel level, BlockPos centre, boolean crimson) {
        // The beacon sits three blocks below centre, on a 3x3 iron base one block lower, with two
        // glass blocks stacked on it; for centre y=64 the base is at 60, the beacon at 61 and the
        // glass at 62 and 63.
        BlockPos beacon = centre.below(3);
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                if (!ritualReplaceable(level, beacon.offset(x, -1, z), Blocks.IRON_BLOCK.defaultBlockState())) {
                    return false;
                }
            }
        }
        for (int y = 0; y <= 2; y++) {
            BlockState desired = y == 0 ? Blocks.BEACON.defaultBlockState()
                    : (crimson ? Blocks.RED_STAINED_GLASS : Blocks.PURPLE_STAINED_GLASS).defaultBlockState();
            if (!ritualReplaceable(level, beacon.above(y), desired)) {
                return false;
            }
        }
        return true;
    }

    /** Nearest spot within four blocks where the ritual beacon fits and Narra's box is clear. */
    public static BlockPos ritualSite(ServerLevel level, BlockPos centre, NarraEntity narra) {
        if (!enabled(level)) {
            return null;
        }
        // Rings use Manhattan distance: radius 0 tests only the centre, radius 1 four spots,
        // radius 2 eight. The first fitting spot in ring order is returned, or null after radius
        // 4.
        for (int radius = 0; radius <= 4; radius++) {
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    if (Math.abs(x) + Math.abs(z) != radius) {
                        continue;
                    }
                    BlockPos candidate = centre.offset(x, 0, z);
                    // Narra's box is shifted by the same horizontal offset as the candidate, never
                    // vertically; boss form 3 picks red glass for the fit test.
                    if (level.noCollision(narra, narra.getBoundingBox().move(x, 0, z))
                            && ritualFits(level, candidate, narra.getBossForm() == 3)) {
                        return candidate;
                    }
                }
            }
        }
        return null;
    }

    public static boolean ritual(ServerLevel level, BlockPos centre) {
        return ritual(level, centre, false);
    }

    public static boolean ritual(ServerLevel level, BlockPos centre, boolean crimson) {
        // All twelve shrine positions are tested first, so no block is placed unless each one
        // passes.
        if (!enabled(level) || !ritualFits(level, centre, crimson)) {
            return false;
        }

        BlockPos beacon = centre.below(3);
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                level.setBlockAndUpdate(beacon.offset(x, -1, z), Blocks.IRON_BLOCK.defaultBlockState());
            }
        }
        level.setBlockAndUpdate(beacon, Blocks.BEACON.defaultBlockState());
        BlockState glass = (crimson ? Blocks.RED_STAINED_GLASS : Blocks.PURPLE_STAINED_GLASS).defaultBlockState();
        level.setBlockAndUpdate(beacon.above(), glass);
        level.setBlockAndUpdate(beacon.above(2), glass);
        return true;
    }

    public static int place(ServerLevel level, BlockPos centre) {
        return place(level, centre, false);
    }

    public static int place(ServerLevel level, BlockPos centre, boolean crimson) {
        if (!enabled(level)) {
            return 0;
        }
        int changed = 0;
        // The crater covers a disc of r2 up to 40 inside a 13x13 square, skipping the centre
        // column. Example: x=3, z=1 gives r2=10, depth 2, so y=-2 and -1 become air and y=-3
        // becomes floor.
        for (int x = -6; x <= 6; x++) {
            for (int z = -6; z <= 6; z++) {
                int r2 = x * x + z * z;
                if (r2 == 0 || r2 > 40) {
                    continue;
                }
                // Depth 0 means the column is not dug; only the block just below centre level is
                // replaced.
                int depth = r2 <= 10 ? 2 : r2 <= 25 ? 1 : 0;
                BlockPos floor = centre.offset(x, -1 - depth, z);
                boolean clear = true;
                for (int y = -1 - depth; y <= -1; y++) {
                    if (!diggable(level, centre.offset(x, y, z))) {
                        clear = false;
                        break;
                    }
                }
                if (!clear) {
                    continue;
                }

                // The pattern depends only on position, so the layout repeats at the same spot.
                // Example: x=1, z=0 gives 73 mod 29 = 15; 15 is not divisible by 7 or 6 but is by
                // 3, so that block becomes crying obsidian.
                int pattern = Math.floorMod(x * 73 + z * 37 + x * z * 13, 29);
                BlockState material;
                if (pattern % 7 == 0 && r2 < 25) {
                    material = Blocks.MAGMA_BLOCK.defaultBlockState();
                } else if (r2 >= 28 && pattern % 6 == 0) {
                    material = Blocks.END_PORTAL_FRAME.defaultBlockState()
                            .setValue(EndPortalFrameBlock.FACING, Math.abs(x) > Math.abs(z)
                                    ? (x > 0 ? Direction.WEST : Direction.EAST)
                                    : (z > 0 ? Direction.NORTH : Direction.SOUTH))
                            .setValue(EndPortalFrameBlock.HAS_EYE, false);
                } else if (pattern % 3 == 0) {
                    material = Blocks.CRYING_OBSIDIAN.defaultBlockState();
                } else {
                    material = Blocks.OBSIDIAN.defaultBlockState();
                }
                // The crimson palette replaces the whole choice above, so crimson craters never
                // get portal frames.
                if (crimson) {
                    material = pattern % 7 == 0 && r2 < 25 ? Blocks.MAGMA_BLOCK.defaultBlockState()
                            : pattern % 3 == 0 ? Blocks.RED_NETHER_BRICKS.defaultBlockState()
                            : pattern % 4 == 0 ? Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState()
                            : Blocks.OBSIDIAN.defaultBlockState();
                }
                // changed counts only setBlockAndUpdate calls that report a change, so blocks
                // already in place are not counted.
                if (level.setBlockAndUpdate(floor, material)) {
                    changed++;
                }
                for (int y = -depth; y <= -1; y++) {
                    if (level.setBlockAndUpdate(centre.offset(x, y, z), Blocks.AIR.defaultBlockState())) {
                        changed++;
                    }
                }

                BlockPos fire = floor.above();
                // A lit campfire goes on the block above the floor, in the ring r2 18 to 30 where
                // pattern is divisible by 11, only if that block is air and no living entity is
                // within a quarter block of it.
                if (r2 >= 18 && r2 <= 30 && pattern % 11 == 0 && level.getBlockState(fire).isAir()
                        && level.getEntitiesOfClass(LivingEntity.class, new AABB(fire).inflate(0.25)).isEmpty()) {
                    level.setBlockAndUpdate(fire, Blocks.CAMPFIRE.defaultBlockState().setValue(CampfireBlock.LIT, true));
                    changed++;
                }
            }
        }
        return changed;
    }

    public static void finishLanding(ServerLevel level, NarraEntity narra) {
        if (!enabled(level)) {
            return;
        }
        BlockPos centre = narra.blockPosition();
        // Square rings of radius 2, then 3, are scanned; in each column dy -1 is tried before -2.
        // Only a position whose block below is a crater floor material qualifies. Example: at x=2,
        // z=0, r2=4 gives depth 2, floor at -3, so dy=-2 matches. The first spot where Narra's box
        // fits wins, and she is moved there.
        for (int radius = 2; radius <= 3; radius++) {
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    if (Math.max(Math.abs(x), Math.abs(z)) != radius) {
                        continue;
                    }
                    for (int dy = -1; dy >= -2; dy--) {
                        BlockPos pos = centre.offset(x, dy, z);
                        BlockPos floor = pos.below();
                        BlockState state = level.getBlockState(floor);
                        if (!(state.is(Blocks.OBSIDIAN) || state.is(Blocks.CRYING_OBSIDIAN)
                                || state.is(Blocks.RED_NETHER_BRICKS)
                                || state.is(Blocks.POLISHED_BLACKSTONE_BRICKS))) {
                            continue;
                        }
                        Vec3 destination = Vec3.atBottomCenterOf(pos);
                        if (level.noCollision(narra, narra.getBoundingBox().move(destination.subtract(narra.position())))) {
                            narra.moveTo(destination);
                            narra.setDeltaMovement(Vec3.ZERO);
                            narra.setOnGround(true);
                            return;
                        }
                    }
                }
            }
        }
    }

    private NarraCrater() {
    }
}
