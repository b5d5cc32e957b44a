/*
 * Drives a tamed companion's small everyday idle moments (drying off after swimming, stretching
 * after a long walk, shivering in the cold, watching the sunset) and her cooking of raw food on a
 * lit campfire. The entity calls tick each server tick; it counts down cooldowns, tracks wetness,
 * distance walked and how long both companion and owner have stood still, then starts at most one
 * moment through begin. A running moment is kept only while safe() holds and the owner stays near
 * the anchor recorded at its start. Cooldowns, distance and the last sunset day persist through
 * save and load; the rest is rebuilt after loading.
 */
package com.obsavik.narracompanion.entity;

import com.obsavik.narracompanion.registry.ModParticles;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.entity.CampfireBlockEntity;
import net.minecraft.world.phys.Vec3;

public final class NarraDaily {
    private final NarraEntity narra;
    /**
     * previous and previousOwner hold last tick's positions for movement deltas, and ownerAnchor
     * is where the owner stood when the current moment began.
     */
    private Vec3 previous, ownerAnchor, previousOwner;
    /**
     * All counters are in ticks; quietTicks and ownerStill saturate at 1000, and wetTicks
     * saturates at 200.
     */
    private int wetTicks, shakePending, quietTicks, ownerStill, shakeCooldown, stretchCooldown, shiverCooldown, cookCooldown, poseTicks;
    /**
     * Horizontal blocks walked on dry ground since the last stretch, capped at 600.
     */
    private double travel;
    private boolean wasWet;
    /**
     * Index of the last in-game day that had a sunset moment; -1 means none yet, so the first
     * eligible day always qualifies.
     */
    private long sunsetDay = -1;

    public NarraDaily(final NarraEntity narra) { this.narra = narra; }

    public boolean cold() { return narra.level().getBiome(narra.blockPosition()).value().coldEnoughToSnow(narra.blockPosition()); }

    /**
     * Scans a 9x3x9 box around the companion for a lit campfire, skipping unloaded chunks, so
     * shivering and frost breath stop near a fire.
     */
    private boolean nearbyFire() {
        for (final var position : BlockPos.betweenClosed(narra.blockPosition().offset(-4, -1, -4), narra.blockPosition().offset(4, 1, 4)))
            if (narra.level().hasChunkAt(position) && narra.level().getBlockState(position).is(Blocks.CAMPFIRE)
                    && narra.level().getBlockState(position).getValue(CampfireBlock.LIT)) return true;
        return false;
    }

    /**
     * Shared gate for both starting and continuing a moment, and for cooking: the companion must
     * be idle and unthreatened, and the owner must be alive, awake and within 4 blocks (squared
     * distance 16).
     */
    private boolean safe() {
        final var owner = narra.getOwner();
        return narra.isTame() && narra.isAlive() && narra.isCampEnabled() && !narra.isDowned() && !narra.isRecovering() && !narra.isSleeping()
                && !narra.rest.tired() && !narra.isOrderedToSit() && narra.getCampPose() == 0 && narra.getCommandMode() == 0 && narra.getBossPhase() == 0
                && !narra.isInWater() && !narra.isOnFire() && !narra.voidStory.busy()&& !narra.combat.animating() && !narra.moments.utility() && !narra.extras.gesturing()
                && !narra.isOffering() && !narra.adventure.avoidingExplosion && !narra.adventure.guiding()
                && !narra.adventure.mining() && !narra.services.wantsDeposit() && narra.getTarget() == null && owner != null && owner.isAlive()
                && !owner.isSleeping() && narra.distanceToSqr(owner) <= 16 && narra.extras.safeToRest();
    }

    /**
     * Starts a moment only after the companion has been still for 30 ticks and the owner for 20.
     * The sunset moment keeps held items and the lantern, while the other moments stow them first,
     * before moments.start is tried.
     */
    private boolean begin(final int action, final int duration, final String dialogue) {
        if (!safe() || narra.moments.current() != NarraMoments.NONE || quietTicks < 30 || ownerStill < 20) return false;
        if (action != NarraMoments.SUNSET) {
            narra.extras.stowForOffer();
            narra.lantern.clear();
        }
        if (!narra.moments.start(action, duration)) return false;
        // This anchor lets tick cancel the moment once the owner wanders more than half a block
        // away.
        ownerAnchor = narra.getOwner().position();
        poseTicks = 0;
        narra.care.dialogue(dialogue);
        return true;
    }

    public boolean cookReady() { return cookCooldown == 0; }

    /**
     * Food counts as raw when it has a food component and a campfire-cooking recipe accepts it;
     * the hands and then every bag slot are checked.
     */
    public boolean hasRawFood() {
        if (!(narra.level() instanceof final ServerLevel level)) return false;
        if (raw(narra.getMainHandItem(), level) || raw(narra.getOffhandItem(), level)) return true;
        for (var slot = 0; slot < narra.getBag().getContainerSize(); slot++) {
            final var stack = narra.getBag().getItem(slot);
            if (stack.has(DataComponents.FOOD) && level.getRecipeManager().getRecipeFor(RecipeType.CAMPFIRE_COOKING, new SingleRecipeInput(stack), level).isPresent())
                return true;
        }
        return false;
    }

    private boolean raw(final ItemStack stack, final ServerLevel level) {
        return stack.has(DataComponents.FOOD) && level.getRecipeManager().getRecipeFor(RecipeType.CAMPFIRE_COOKING, new SingleRecipeInput(stack), level).isPresent();
    }

    /**
     * Returns how many items went onto the campfire, at most 4 per call, taking from the hands
     * first and then the bag in slot order. The campfire must be lit, loaded and within 3 blocks
     * of the block centre (squared distance 9), otherwise the result is 0.
     */
    public int cookBatch(final BlockPos position) {
        if (!(narra.level() instanceof final ServerLevel level) || !safe() || !cookReady() || narra.distanceToSqr(position.getCenter()) > 9 || !level.hasChunkAt(position)
                || !level.getBlockState(position).is(Blocks.CAMPFIRE) || !level.getBlockState(position).getValue(CampfireBlock.LIT)
                || !(level.getBlockEntity(position) instanceof final CampfireBlockEntity fire)) return 0;
        var placed = 0;
        for (final var hand : InteractionHand.values()) {
            final var stack = narra.getItemInHand(hand);
            while (raw(stack, level) && placed < 4) {
                final var recipe = fire.getCookableRecipe(stack);
                // Stops on this stack when the fire has no recipe for it or refuses the item, so a
                // full campfire ends the loop instead of spinning.
                if (recipe.isEmpty() || !fire.placeFood(narra, stack, recipe.get().value().getCookingTime())) break;
                placed++;
            }
        }
        for (var slot = 0; slot < narra.getBag().getContainerSize() && placed < 4; slot++) {
            final var stack = narra.getBag().getItem(slot);
            if (!stack.has(DataComponents.FOOD)) continue;
            while (!stack.isEmpty() && placed < 4) {
                final var recipe = fire.getCookableRecipe(stack);
                if (recipe.isEmpty() || !fire.placeFood(narra, stack, recipe.get().value().getCookingTime())) break;
                placed++;
                // The bag stack is changed in place, so the bag is flagged changed after each
                // placement.
                narra.getBag().setChanged();
            }
        }
        // A successful batch blocks cooking for 40 ticks; a batch that places nothing leaves the
        // cooldown at 0 so the next scan may retry.
        if (placed > 0) cookCooldown = 40;
        return placed;
    }

    public void tick() {
        if (!(narra.level() instanceof final ServerLevel level)) return;
        if (shakeCooldown > 0) shakeCooldown--;
        if (stretchCooldown > 0) stretchCooldown--;
        if (shiverCooldown > 0) shiverCooldown--;
        if (cookCooldown > 0) cookCooldown--;
        // Cooldowns keep counting down even while untamed or dead, but wetness tracking resets so
        // an old swim cannot trigger a shake later.
        if (!narra.isTame() || !narra.isAlive()) {
            previous = null;
            wasWet = false;
            wetTicks = 0;
            return;
        }
        final var wet = narra.isInWater();
        if (wet) wetTicks = Math.min(200, wetTicks + 1);
        else if (wasWet) {
            // Drying off needs at least 10 ticks in water, and leaving the water opens a 200-tick
            // window for the shake to start.
            if (wetTicks >= 10) shakePending = 200;
            wetTicks = 0;
        }
        wasWet = wet;
        if (shakePending > 0) shakePending--;
        final var moved = previous == null ? 0 : narra.position().subtract(previous).horizontalDistanceSqr();
        previous = narra.position();
        // The square root turns squared displacement into blocks. Steps over 2 blocks per tick
        // (squared 4) are ignored, so teleports add nothing; for example, walking 0.2 blocks a
        // tick reaches the 250-block stretch threshold after 1250 ticks.
        if (narra.onGround() && !wet && moved > 0 && moved <= 4) travel = Math.min(600, travel + Math.sqrt(moved));
        // Still means under 0.02 blocks of horizontal movement this tick (squared 0.0004) with no
        // path in progress.
        final var still = moved < 0.0004 && !narra.getNavigation().isInProgress();
        quietTicks = still ? Math.min(1000, quietTicks + 1) : 0;
        final var owner = narra.getOwner();
        if (owner != null) {
            ownerStill = previousOwner != null && owner.position().distanceToSqr(previousOwner) < 0.0004 ? Math.min(1000, ownerStill + 1) : 0;
            previousOwner = owner.position();
        }
        else {
            ownerStill = 0;
            previousOwner = null;
        }
        // Once a second the companion tries each position in a 5x3x5 box and stops at the first
        // campfire that accepts food.
        if (narra.tickCount % 20 == 0 && cookReady() && hasRawFood() && !narra.moments.focused() && !narra.moments.utility() && safe()) {
            for (final var position : BlockPos.betweenClosed(narra.blockPosition().offset(-2, -1, -2), narra.blockPosition().offset(2, 1, 2)))
                if (cookBatch(position) > 0) break;
        }
        final var action = narra.moments.current();
        // Daily moments: 9 dry off, 10 stretch, 11 shiver, 12 sunset.
        if (action >= NarraMoments.SHAKE && action <= NarraMoments.SUNSET) {
            // Any moment from SHAKE to SUNSET ends as soon as the companion moves, stops being
            // safe, or the owner leaves the anchor by more than 0.5 blocks (squared 0.25).
            if (!safe() || !still || ownerAnchor == null || owner == null || owner.position().distanceToSqr(ownerAnchor) > 0.25) {
                narra.moments.clear();
                return;
            }
            poseTicks++;
            if (action == NarraMoments.SHIVER && cold() && !nearbyFire()) breathe(level);
            if (action == NarraMoments.SHAKE && poseTicks % 8 == 0) level.sendParticles(ParticleTypes.SPLASH, narra.getX(), narra.getY() + 0.9, narra.getZ(), 5, 0.3, 0.45, 0.3, 0.01);
            if (action == NarraMoments.SUNSET) {
                if (!sunsetWeather()) {
                    narra.moments.clear();
                    return;
                }
                // Keeps the head and body turned toward a point 10 blocks along negative X and 3
                // up for the whole sunset.
                narra.lookAt(EntityAnchorArgument.Anchor.EYES, narra.getEyePosition().add(-10, 3, 0));
                narra.yBodyRot = narra.getYRot();
                narra.setYHeadRot(narra.getYRot());
            }
            return;
        }
        if (safe() && cold() && !nearbyFire() && (action == NarraMoments.NONE || action == NarraMoments.LOOK) && narra.tickCount % 40 == 0) breathe(level);
        if (action != NarraMoments.NONE) return;
        // The checks run in priority order, and each success returns, so at most one moment starts
        // per tick.
        if (shakePending > 0 && shakeCooldown == 0 && begin(NarraMoments.SHAKE, 40, "dry_off")) {
            shakePending = 0;
            shakeCooldown = 600;
            return;
        }
        if (travel >= 250 && stretchCooldown == 0 && begin(NarraMoments.STRETCH, 70, "stretch")) {
            travel = 0;
            stretchCooldown = 2400;
            return;
        }
        if (cold() && !nearbyFire() && shiverCooldown == 0 && begin(NarraMoments.SHIVER, 50, "cold")) {
            shiverCooldown = 1200;
            return;
        }
        // Example: day time 36000 gives day 1 and time of day 12000, which falls in the sunset
        // window, so the moment can run once on that day.
        final var day = Math.floorDiv(level.getDayTime(), 24000);
        if (day != sunsetDay && sunsetWeather() && begin(NarraMoments.SUNSET, 140, "sunset")) sunsetDay = day;
    }

    private boolean sunsetWeather() {
        // The sunset window covers ticks 11300 to 12500 of the 24000-tick day, and the sky must be
        // clear and visible from the block above the companion.
        final var time = Math.floorMod(narra.level().getDayTime(), 24000);
        return time >= 11300 && time <= 12500 && narra.level().dimensionType().hasSkyLight()
                && !narra.level().isRaining() && !narra.level().isThundering() && narra.level().canSeeSky(narra.blockPosition().above());
    }

    private void breathe(final ServerLevel level) {
        // Callers may run every tick, but breath particles appear only on ticks that are multiples
        // of 40.
        if (narra.tickCount % 40 != 0) return;
        final var point = narra.getEyePosition().add(narra.getLookAngle().scale(0.28)).add(0, -0.12, 0);
        level.sendParticles(ModParticles.FROST_BREATH.get(), point.x, point.y, point.z, 2, 0.025, 0.015, 0.025, 0.004);
    }

    public void save(final CompoundTag tag) {
        tag.putDouble("DailyTravel", travel);
        tag.putLong("DailySunsetDay", sunsetDay);
        tag.putInt("DailyShakeCooldown", shakeCooldown);
        tag.putInt("DailyStretchCooldown", stretchCooldown);
        tag.putInt("DailyShiverCooldown", shiverCooldown);
        tag.putInt("DailyCookCooldown", cookCooldown);
    }

    /**
     * Loaded values are clamped to the ranges tick itself keeps, and a non-finite distance falls
     * back to 0. Movement and wetness tracking restart empty, because positions from before saving
     * are stale.
     */
    public void load(final CompoundTag tag) {
        travel = Double.isFinite(tag.getDouble("DailyTravel")) ? Math.clamp(tag.getDouble("DailyTravel"), 0, 600) : 0;
        sunsetDay = tag.contains("DailySunsetDay") ? tag.getLong("DailySunsetDay") : -1;
        shakeCooldown = Math.clamp(tag.getInt("DailyShakeCooldown"), 0, 600);
        stretchCooldown = Math.clamp(tag.getInt("DailyStretchCooldown"), 0, 2400);
        shiverCooldown = Math.clamp(tag.getInt("DailyShiverCooldown"), 0, 1200);
        cookCooldown = Math.clamp(tag.getInt("DailyCookCooldown"), 0, 1200);
        previous = null;
        previousOwner = null;
        ownerAnchor = null;
        quietTicks = ownerStill = wetTicks = shakePending = 0;
        wasWet = false;
    }
}
