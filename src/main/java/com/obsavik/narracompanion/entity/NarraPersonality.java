/*
 * Drives a tame companion's short friendship scenes on the server. Events such as the owner
 * getting hurt, feeding, fishing catches, rain, edges, a full bag, villages, idle camps and
 * flowers set timers or flags, and tick picks at most one reaction per call in a fixed priority.
 * Each scene started through scene needs a zero cooldown for its slot, enough still ticks and no
 * other running moment, then records the owner's position as anchor. While a scene in the
 * OWNER_CHECK to PICK range runs, tick cancels it once the owner leaves the anchor or the
 * companion moves. Only the flower flag, cooldowns and wet timer survive save and load.
 */
package com.obsavik.narracompanion.entity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;

/** Personality and friendship events: favorite foods, reactions, camp scenes, and flowers. */
public final class NarraPersonality {
    /**
     * Moment ids 37 to 45 form one contiguous range, which tick uses to recognise its own running
     * scenes; new ids outside it would not be cancelled there.
     */
    public static final int OWNER_CHECK = 37;
    public static final int RAIN_DRY = 38;
    public static final int TREASURE = 39;
    public static final int JUNK = 40;
    public static final int EDGE = 41;
    public static final int BAG = 42;
    public static final int VILLAGE = 43;
    public static final int CAMP = 44;
    public static final int PICK = 45;

    private final NarraEntity narra;
    public boolean flowerPicking;
    /**
     * Per-scene cooldowns in ticks, indexed 0 owner check, 1 rain dry, 2 fishing, 3 edge, 4 bag, 5
     * village, 6 camp, 7 flower; scene sets 2400 and flower picking sets 6000.
     */
    private final int[] cooldown = new int[8];
    /**
     * quiet counts consecutive almost-still ticks up to 2000; wet is held at 600 while rained on
     * and then counts down; hurtPending is a 600-tick window after the owner is hurt.
     */
    private int quiet, wet, hurtPending;
    /**
     * fishKind 1 means a treasure catch and 2 junk; fishPending is the 300-tick window in which
     * that reaction may still play.
     */
    private int fishPending, fishKind;
    private ItemStack catchDisplay = ItemStack.EMPTY;
    /**
     * Set once the full-bag or deposit line has been given, so it is not repeated until the bag
     * has room again.
     */
    private boolean fullSeen;
    private Vec3 previous, anchor;

    public NarraPersonality(NarraEntity narra) {
        this.narra = narra;
    }

    public void ownerHurt() {
        hurtPending = 600;
    }

    /**
     * The UUID hash fixes the food for a given entity; floorMod keeps a negative hash in 0..2, so
     * a hash of -7 gives 2 and thus the cookie.
     */
    public Item favorite() {
        return switch (Math.floorMod(narra.getUUID().hashCode(), 3)) {
            case 0 -> Items.PUMPKIN_PIE;
            case 1 -> Items.COOKED_SALMON;
            default -> Items.COOKIE;
        };
    }

    /**
     * Favourite food raises friendship by one; the treasure moment then starts only when nothing
     * else runs and does not check the scene cooldowns.
     */
    public void fed(ItemStack food) {
        if (food.is(favorite()) && narra.isTame()) {
            narra.addFriendship(1);
            narra.care.dialogue("favorite");
            if (narra.habits.safe() && narra.moments.current() == NarraMoments.NONE) {
                narra.moments.start(TREASURE, 45);
                anchor = narra.getOwner().position();
            }
        }
    }

    /**
     * Fish are ignored; a treasure catch always replaces a pending one, while junk registers only
     * when nothing is pending, so junk never overwrites an earlier treasure.
     */
    public void caught(ItemStack item) {
        if (item.isEmpty() || item.is(ItemTags.FISHES)) return;
        boolean treasure = item.is(Items.ENCHANTED_BOOK) || item.is(Items.NAME_TAG)
            || item.is(Items.NAUTILUS_SHELL) || item.is(Items.SADDLE)
            || item.is(Items.BOW) || item.is(Items.FISHING_ROD);
        if (fishPending == 0 || treasure) {
            fishKind = treasure ? 1 : 2;
            catchDisplay = item.copyWithCount(1);
            fishPending = 300;
        }
    }

    /**
     * Returns false with no side effects until the cooldown, safety, riding, running moment, path
     * and 30 still ticks checks pass; after that, extras are stowed and the lantern cleared even
     * if the moment then fails to start, but no cooldown is set.
     */
    private boolean scene(int action, int ticks, int index, String dialogue) {
        if (cooldown[index] > 0 || !narra.habits.safe() || narra.isPassenger()
            || narra.moments.current() != NarraMoments.NONE || narra.getNavigation().isInProgress()
            || quiet < 30) return false;
        narra.extras.stowForOffer();
        narra.lantern.clear();
        if (!narra.moments.start(action, ticks)) return false;
        anchor = narra.getOwner().position();
        // 2400 ticks is two minutes at 20 ticks per second before this scene can replay.
        cooldown[index] = 2400;
        narra.care.dialogue(dialogue);
        return true;
    }

    /** Whether the ground within three blocks ahead of the owner is dangerous. */
    public boolean dangerAhead() {
        // Steps one block at a time along the owner's horizontal look for three blocks: an
        // unloaded chunk ends the check as safe, lava at or under a spot returns true at once, a
        // solid block at foot level ends the check as safe, and an open spot with air for four
        // blocks below counts as a drop.
        var owner = narra.getOwner();
        if (owner == null || !owner.onGround() || owner.isInWater()) return false;
        // The vertical part is dropped before normalizing so looking up or down still probes
        // ground at foot level.
        var look = new Vec3(owner.getLookAngle().x, 0, owner.getLookAngle().z).normalize();
        for (int d = 1; d <= 3; d++) {
            var feet = BlockPos.containing(owner.position().add(look.scale(d)));
            if (!narra.level().hasChunkAt(feet)) return false;
            if (narra.level().getFluidState(feet).is(FluidTags.LAVA)
                || narra.level().getFluidState(feet.below()).is(FluidTags.LAVA)) return true;
            if (!narra.level().getBlockState(feet).getCollisionShape(narra.level(), feet).isEmpty()) return false;
            boolean support = false;
            // Example: air at feet.below(1) through feet.below(4) means a fall of more than four
            // blocks, while a solid block at feet.below(2) counts as support.
            for (int y = 1; y <= 4; y++) if (!narra.level().getBlockState(feet.below(y)).getCollisionShape(narra.level(), feet.below(y)).isEmpty()) { support = true; break; }
            if (!support) return true;
        }
        return false;
    }

    /**
     * Every check, including that the bag can take the drop, runs before destroyBlock, so the
     * flower is removed only when its drop is expected to fit; the reach limit is distance squared
     * 9, three blocks.
     */
    public boolean pickFlower(BlockPos pos) {
        if (!(narra.level() instanceof ServerLevel level) || !flowerPicking || !narra.habits.safe()
            || narra.isPassenger() || narra.moments.current() != NarraMoments.NONE
            || narra.distanceToSqr(Vec3.atCenterOf(pos)) > 9 || !level.hasChunkAt(pos)
            || !EventHooks.canEntityGrief(level, narra)) return false;
        var state = level.getBlockState(pos);
        if (!state.is(BlockTags.SMALL_FLOWERS) || state.is(Blocks.WITHER_ROSE)) return false;
        var drops = Block.getDrops(state, level, pos, null, narra, ItemStack.EMPTY);
        // Flowers yielding zero or several stacks are skipped.
        if (drops.size() != 1 || drops.getFirst().isEmpty() || !narra.getBag().canAddItem(drops.getFirst())) return false;
        if (!level.destroyBlock(pos, false, narra)) return false;
        var left = narra.getBag().addItem(drops.getFirst());
        // Whatever the bag did not accept is dropped at the companion instead of being lost.
        if (!left.isEmpty()) narra.spawnAtLocation(left);
        narra.moments.start(PICK, 60);
        anchor = narra.getOwner().position();
        // 6000 ticks, five minutes, is the longest cooldown and the cap that load applies.
        cooldown[7] = 6000;
        return true;
    }

    private boolean villageBell() {
        // Scans a 7 by 7 area from foot level up two blocks, 147 positions.
        for (var p : BlockPos.betweenClosed(narra.blockPosition().offset(-3, 0, -3), narra.blockPosition().offset(3, 2, 3)))
            if (narra.level().getBlockState(p).is(Blocks.BELL)) return true;
        return false;
    }

    /**
     * Timers count down on every server tick for a tame companion, then at most one reaction
     * fires: owner hurt, drying off, fishing, edge warning and full bag, and only every 40 ticks
     * after 60 still ticks the village, camp and flower scenes.
     */
    public void tick() {
        if (!(narra.level() instanceof ServerLevel level) || !narra.isTame()) return;
        for (int i = 0; i < cooldown.length; i++) if (cooldown[i] > 0) cooldown[i]--;
        if (hurtPending > 0) hurtPending--;
        if (fishPending > 0) fishPending--;
        if (level.isRainingAt(narra.blockPosition())) wet = 600; else if (wet > 0) wet--;
        double moved = previous == null ? 0 : narra.position().distanceToSqr(previous);
        previous = narra.position();
        // A squared step under 0.0004, under 0.02 blocks per tick, counts as standing still.
        quiet = moved < 0.0004 ? Math.min(2000, quiet + 1) : 0;

        int action = narra.moments.current();
        // A scene from this class is running: it is cancelled if things turn unsafe, the owner
        // moves over 0.5 blocks from the anchor (0.25 squared) or the companion moves, and nothing
        // new starts this tick.
        if (action >= OWNER_CHECK && action <= PICK) {
            if (!narra.habits.safe() || narra.isPassenger() || anchor == null
                || narra.getOwner().position().distanceToSqr(anchor) > 0.25
                || moved > 0.0004 || narra.getNavigation().isInProgress()) narra.moments.clear();
            return;
        }
        if (narra.services.wantsDeposit() && !narra.isDowned() && narra.getTarget() == null
            && narra.isCampEnabled() && !narra.flight.active()) {
            // Service duties have precedence over personality scenes.
            if (!fullSeen) { narra.care.dialogue("bag_deposit"); fullSeen = true; }
            return;
        }
        if (narra.flight.active() || !narra.habits.safe() || narra.isPassenger()) return;

        // Within the hurt window the companion first walks to the owner until within two blocks
        // (distance squared 4); only then can the check-in scene start.
        if (hurtPending > 0 && narra.getOwner() != null && narra.distanceToSqr(narra.getOwner()) > 4
            && narra.moments.current() == NarraMoments.NONE) {
            narra.getNavigation().moveTo(narra.getOwner(), 0.9D); return;
        }
        if (hurtPending > 0 && narra.distanceToSqr(narra.getOwner()) <= 4 && scene(OWNER_CHECK, 65, 0, "owner_check")) { hurtPending = 0; return; }
        // Drying off needs shelter: recent rain, not in water, no rain here and no sky view; wet
        // then resets so the scene plays once per soaking.
        if (wet > 0 && !narra.isInWater() && !level.isRainingAt(narra.blockPosition()) && !level.canSeeSky(narra.blockPosition()) && scene(RAIN_DRY, 60, 1, "rain_dry")) { wet = 0; return; }
        if (fishPending > 0 && scene(fishKind == 1 ? TREASURE : JUNK, 60, 2, fishKind == 1 ? "fish_treasure" : "fish_junk")) {
            // Only a treasure catch is handed to the moment for display; both kinds clear the
            // pending catch.
            if (fishKind == 1) narra.moments.hold(catchDisplay);
            fishPending = 0; catchDisplay = ItemStack.EMPTY; return;
        }
        if (narra.services.warnings && dangerAhead() && scene(EDGE, 45, 3, "edge_warning")) { narra.getLookControl().setLookAt(narra.getOwner(), 30, 20); return; }

        boolean full = true;
        // The bag counts as full only when each of the first 27 slots holds a maximum stack; any
        // empty or partial slot stops the scan early.
        for (int i = 0; i < 27; i++) { var s = narra.getBag().getItem(i); if (s.isEmpty() || s.getCount() < s.getMaxStackSize()) { full = false; break; } }
        if (!full) fullSeen = false;
        if (full && !fullSeen && scene(BAG, 65, 4, narra.services.chestPosition() != null ? "bag_deposit" : "bag_full")) { fullSeen = true; return; }
        // Ambient scenes are tried only every 40 ticks and after three seconds without moving.
        if (narra.tickCount % 40 != 0 || quiet < 60) return;

        if (cooldown[5] == 0 && (villageBell() || !level.getEntitiesOfClass(Villager.class, narra.getBoundingBox().inflate(5), Villager::isAlive).isEmpty()) && scene(VILLAGE, 100, 5, "village")) return;
        if (quiet >= 180 && cooldown[6] == 0) {
            // Line priority is owner under half health, then rain, then a cold biome (base
            // temperature under 0.3), then an ultra-warm dimension, else a story; a healthy owner
            // in rain in a cold biome gets camp_rain.
            String line = narra.getOwner() != null && narra.getOwner().getHealth() < narra.getOwner().getMaxHealth() * 0.5 ? "camp_worry"
                : level.isRaining() ? "camp_rain"
                : level.getBiome(narra.blockPosition()).value().getBaseTemperature() < 0.3 ? "camp_cold"
                : level.dimensionType().ultraWarm() ? "camp_nether" : "camp_story";
            if (scene(CAMP, 100, 6, line)) return;
        }
        if (flowerPicking && cooldown[7] == 0) {
            // Scans 5 by 5 at foot level and one above; immutable copies are passed because
            // betweenClosed reuses one mutable position.
            for (var p : BlockPos.betweenClosed(narra.blockPosition().offset(-2, 0, -2), narra.blockPosition().offset(2, 1, 2)))
                if (pickFlower(p.immutable())) return;
        }
    }

    public void save(CompoundTag tag) {
        tag.putBoolean("FlowerPicking", flowerPicking);
        tag.putIntArray("PersonalityCooldowns", cooldown);
        tag.putInt("RainWetMemory", wet);
    }

    public void load(CompoundTag tag) {
        flowerPicking = tag.getBoolean("FlowerPicking");
        var saved = tag.getIntArray("PersonalityCooldowns");
        // A shorter or missing array zeroes the remaining slots, and each value is clamped to
        // 0..6000, the largest cooldown ever set.
        for (int i = 0; i < cooldown.length; i++) cooldown[i] = i < saved.length ? Math.clamp(saved[i], 0, 6000) : 0;
        wet = Math.clamp(tag.getInt("RainWetMemory"), 0, 600);
        // Pending reactions, movement history and the anchor start empty, so a reloaded entity
        // starts no scene from stale state.
        fishPending = hurtPending = quiet = 0;
        fullSeen = false;
        anchor = null;
        previous = null;
        catchDisplay = ItemStack.EMPTY;
    }
}
