/*
 * Runs the tamed companion's leisure moments on the server: dancing to a jukebox, celebrating,
 * greeting the surface, cleaning up after battle, waiting at a container, eating at a campfire,
 * basking in heat and offering a flower. Each tick counts down cooldowns and event timers, tracks
 * how long the companion has stood still, leaves snow footprints, then either supervises a running
 * leisure moment or tries the starts in a fixed priority order. begin is the common gate that
 * starts a moment through NarraMoments and arms a cooldown slot. Some timers are saved in the
 * entity tag; the rest is rebuilt after loading.
 */
package com.obsavik.narracompanion.entity;

import com.obsavik.narracompanion.registry.ModParticles;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.inventory.AbstractFurnaceMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.entity.JukeboxBlockEntity;
import net.minecraft.world.phys.Vec3;

public final class NarraLeisure
{
    /**
     * Moment IDs for the leisure actions; active treats the whole range 27 to 35 as leisure.
     */
    public static final int SURFACE = 27;
    public static final int CLEAN = 28;
    public static final int WAIT = 29;
    public static final int EAT = 30;
    public static final int HEAT = 31;
    public static final int FLOWER = 32;
    public static final int DANCE = 33;
    public static final int CELEBRATE = 34;
    public static final int BOAT = 35;

    private final NarraEntity entity;
    /**
     * Slots by index: 0 SURFACE, 1 CLEAN, 2 WAIT, 3 EAT, 4 HEAT, 5 FLOWER, 6 DANCE, 7 CELEBRATE;
     * BOAT has none here.
     */
    private final int[] cooldown = new int[8];
    /**
     * Consecutive ticks with almost no horizontal movement, capped at 2000.
     */
    private int quiet;
    private int underground;
    /**
     * The three pending counters are windows of up to 600 ticks during which the matching moment
     * may still start.
     */
    private int surfacePending;
    private int battlePending;
    private int winPending;
    private int elapsed;
    private int slot = -1;
    private int step;
    private boolean fighting;
    private Vec3 previous;
    /**
     * Owner position when the moment began; the moment ends if the owner strays more than half a
     * block from it.
     */
    private Vec3 anchor;
    private BlockPos music;
    /**
     * One-item copy of the bag stack being shown, used to confirm that the stack in the slot has
     * not changed before it is eaten or given away.
     */
    private ItemStack displayed = ItemStack.EMPTY;

    public NarraLeisure(final NarraEntity entity) { this.entity = entity; }

    public void achievement()
    {
        // 600 ticks to start a celebration.
        if (this.entity.isTame()) this.winPending = 600;
    }

    public boolean active()
    {
        return this.entity.moments.current() >= SURFACE
            && this.entity.moments.current() <= BOAT;
    }

    /**
     * Starts a leisure moment only after 30 still ticks with no path, no current moment and a free
     * cooldown slot. The offer and lantern are put away first, and the moment may still be refused
     * by NarraMoments.start. DANCE gets a 240-tick cooldown and the others 2400, which EAT and
     * FLOWER then raise to 6000.
     */
    public boolean begin(final int action, final int frames, final int cooldownSlot,
                         final String reaction)
    {
        if (!this.entity.habits.safe()
            || this.entity.isPassenger()
            || this.quiet < 30
            || this.entity.getNavigation().isInProgress()
            || this.entity.moments.current() != NarraMoments.NONE
            || this.cooldown[cooldownSlot] > 0) return false;
        this.entity.extras.stowForOffer();
        this.entity.lantern.clear();
        if (!this.entity.moments.start(action, frames)) return false;
        this.anchor = this.entity.getOwner().position();
        this.elapsed = 0;
        this.cooldown[cooldownSlot] = action == DANCE ? 240 : 2400;
        this.entity.care.dialogue(reaction);
        return true;
    }

    private boolean cooked(final ItemStack stack)
    {
        // Accepts only food with no campfire recipe, so raw food that could still be cooked is
        // skipped, along with four listed harmful foods. The ServerLevel cast holds because this
        // is reached only from tick after the server check.
        return stack.has(DataComponents.FOOD)
            && !stack.is(Items.ROTTEN_FLESH)
            && !stack.is(Items.SPIDER_EYE)
            && !stack.is(Items.POISONOUS_POTATO)
            && !stack.is(Items.CHORUS_FRUIT)
            && ((ServerLevel) this.entity.level()).getRecipeManager()
            .getRecipeFor(RecipeType.CAMPFIRE_COOKING,
                new SingleRecipeInput(stack), this.entity.level()).isEmpty();
    }

    private boolean fire()
    {
        // Searches a 7 by 3 by 7 box centred on the companion for a lit campfire.
        for (BlockPos position : BlockPos.betweenClosed(
            this.entity.blockPosition().offset(-3, -1, -3),
            this.entity.blockPosition().offset(3, 1, 3)))
        {
            if (this.entity.level().getBlockState(position).is(Blocks.CAMPFIRE)
                && this.entity.level().getBlockState(position).getValue(CampfireBlock.LIT))
                return true;
        }
        return false;
    }

    private BlockPos song()
    {
        // Searches 17 by 5 by 17 blocks; the hit is made immutable because betweenClosed reuses
        // one mutable position.
        for (BlockPos position : BlockPos.betweenClosed(
            this.entity.blockPosition().offset(-8, -2, -8),
            this.entity.blockPosition().offset(8, 2, 8)))
        {
            if (this.entity.level().getBlockEntity(position) instanceof JukeboxBlockEntity jukebox
                && jukebox.getSongPlayer().isPlaying())
                return position.immutable();
        }
        return null;
    }

    public boolean acceptFlower(final Player player)
    {
        // Only the owner within 3 blocks, during a FLOWER moment with a shown slot, may take the
        // flower.
        if (this.entity.level().isClientSide
            || this.entity.moments.current() != FLOWER
            || !this.entity.isOwnedBy(player)
            || !this.entity.habits.safe()
            || this.entity.distanceToSqr(player) > 9.0D
            || this.slot < 0) return false;
        final ItemStack source = this.entity.getBag().getItem(this.slot);
        if (source.isEmpty() || !ItemStack.isSameItemSameComponents(source, this.displayed)) return false;
        final ItemStack gift = source.copyWithCount(1);
        // A full inventory still consumes the interaction but leaves the bag and the moment
        // unchanged.
        if (!player.getInventory().add(gift)) return true;
        source.shrink(1);
        this.entity.getBag().setChanged();
        this.entity.addFriendship(2);
        this.entity.moments.clear();
        this.displayed = ItemStack.EMPTY;
        return true;
    }

    private void finishMeal()
    {
        // Skips the meal if the bag slot was emptied or now holds a different item than the one
        // shown.
        final ItemStack stack = this.slot >= 0 ? this.entity.getBag().getItem(this.slot) : ItemStack.EMPTY;
        if (stack.isEmpty() || !ItemStack.isSameItemSameComponents(stack, this.displayed)) return;
        this.entity.personality.fed(stack);
        final FoodProperties properties = stack.get(DataComponents.FOOD);
        // The effects come from a single-item copy; if that leaves nothing, the food's
        // usingConvertsTo item is used as the leftover, which goes back into the bag or is dropped
        // when the bag is full.
        ItemStack remainder = stack.copyWithCount(1).finishUsingItem(this.entity.level(), this.entity);
        if (remainder.isEmpty() && properties != null)
            remainder = properties.usingConvertsTo().map(ItemStack::copy).orElse(ItemStack.EMPTY);
        stack.shrink(1);
        this.entity.getBag().setChanged();
        if (!remainder.isEmpty())
        {
            final ItemStack left = this.entity.getBag().addItem(remainder);
            if (!left.isEmpty()) this.entity.spawnAtLocation(left);
        }
        // Healing is capped at 4: nutrition 6 heals 4, nutrition 2 heals 2.
        if (properties != null) this.entity.heal(Math.min(4, properties.nutrition()));
        this.entity.moments.hold(ItemStack.EMPTY);
        this.displayed = ItemStack.EMPTY;
    }

    public void tick()
    {
        final ServerLevel level = this.entity.level() instanceof ServerLevel server ? server : null;
        if (level == null || !this.entity.isTame()) return;
        for (int index = 0; index < this.cooldown.length; index++)
            if (this.cooldown[index] > 0) this.cooldown[index]--;
        if (this.surfacePending > 0) this.surfacePending--;
        if (this.battlePending > 0) this.battlePending--;
        if (this.winPending > 0) this.winPending--;

        final boolean combat = this.entity.getTarget() != null || this.entity.combat.animating();
        // Only the tick when combat ends arms the after-battle window.
        if (this.fighting && !combat) this.battlePending = 600;
        this.fighting = combat;
        final boolean cave = this.entity.getY() < 64.0D
            && !level.canSeeSky(this.entity.blockPosition().above());
        // Counts ticks below y 64 without sky overhead, up to 12000; leaving after at least 6000
        // such ticks arms the surface greeting.
        if (cave) this.underground = Math.min(12_000, this.underground + 1);
        else
        {
            if (this.underground > 0 && this.underground >= 6_000) this.surfacePending = 600;
            this.underground = 0;
        }

        final double movement = this.previous == null ? 0.0D
            : this.entity.position().subtract(this.previous).horizontalDistanceSqr();
        this.previous = this.entity.position();
        // 0.0004 is 0.02 blocks squared, so anything below 0.02 blocks of horizontal movement per
        // tick counts as still.
        this.quiet = movement < 0.0004D ? Math.min(2_000, this.quiet + 1) : 0;

        // Footprints need a step between 0.02 and 2 blocks, on a snow block or inside a snow
        // layer, and appear on every fifth tick.
        if (movement > 0.0004D
            && movement < 4.0D
            && this.entity.onGround()
            && !this.entity.isPassenger()
            && this.entity.isCampEnabled()
            && (level.getBlockState(this.entity.blockPosition().below()).is(Blocks.SNOW_BLOCK)
                || level.getBlockState(this.entity.blockPosition()).is(Blocks.SNOW))
            && this.entity.tickCount % 5 == 0)
        {
            // Alternates 0.12 blocks left and right of the look direction, using its cross product
            // with up as the sideways axis.
            final Vec3 side = this.entity.getLookAngle().cross(new Vec3(0.0D, 1.0D, 0.0D))
                .normalize().scale((this.step++ % 2 == 0 ? 1.0D : -1.0D) * 0.12D);
            final Vec3 footprint = this.entity.position().add(side);
            // In a snow layer the print sits on the layer's top: 3 layers gives block y + 0.375 +
            // 0.005.
            final double y = level.getBlockState(this.entity.blockPosition()).is(Blocks.SNOW)
                ? this.entity.blockPosition().getY()
                + level.getBlockState(this.entity.blockPosition()).getValue(SnowLayerBlock.LAYERS) / 8.0D + 0.005D
                : this.entity.getY() + 0.005D;
            // With a count of zero the offsets act as a direction, here the horizontal look
            // vector.
            level.sendParticles(ModParticles.FOOTPRINT.get(), footprint.x, y, footprint.z, 0,
                this.entity.getLookAngle().x, 0.0D, this.entity.getLookAngle().z, 1.0D);
        }

        final int action = this.entity.moments.current();
        // While the meal itself is being consumed, the moment is not checked.
        if (action == EAT && this.entity.care.consuming()) return;
        // Running moments other than BOAT end when the owner moves away from the anchor, the
        // companion moves or paths, or habits report unsafe.
        if (action >= SURFACE && action < BOAT)
        {
            if (!this.entity.habits.safe()
                || this.anchor == null
                || this.entity.getOwner().position().distanceToSqr(this.anchor) > 0.25D
                || movement > 0.0004D
                || this.entity.getNavigation().isInProgress())
            {
                this.entity.moments.clear();
                this.displayed = ItemStack.EMPTY;
                return;
            }
            this.elapsed++;
            if (action == DANCE
                && (this.music == null
                    || !(level.getBlockEntity(this.music) instanceof JukeboxBlockEntity jukebox)
                    || !jukebox.getSongPlayer().isPlaying()))
                this.entity.moments.clear();
            if (action == WAIT
                && !(this.entity.getOwner() instanceof ServerPlayer player
                    && this.working(player)))
                this.entity.moments.clear();
            // The meal completes on tick 55 of its 90 frames; losing the campfire ends it with
            // nothing eaten.
            if (action == EAT)
            {
                if (!this.fire()) { this.entity.moments.clear(); return; }
                if (this.elapsed == 55)
                {
                    this.finishMeal();
                    this.entity.moments.clear();
                }
            }
            return;
        }
        // New moments start only when idle, still and not riding.
        if (!this.entity.habits.safe()
            || this.entity.isPassenger()
            || this.quiet < 30
            || action != NarraMoments.NONE) return;

        // Starts are tried in order, and the first that begins ends this tick.
        if (this.entity.tickCount % 20 == 0 && this.cooldown[6] == 0)
        {
            final BlockPos song = this.song();
            if (song != null && this.begin(DANCE, 160, 6, "music")) { this.music = song; return; }
        }
        if (this.winPending > 0 && this.begin(CELEBRATE, 60, 7, "celebrate"))
        {
            this.winPending = 0; return;
        }
        if (this.surfacePending > 0
            && level.isDay()
            && level.canSeeSky(this.entity.blockPosition().above())
            && this.begin(SURFACE, 70, 0, "surface"))
        {
            this.surfacePending = 0; return;
        }
        if (this.battlePending > 0 && this.begin(CLEAN, 80, 1, "after_battle"))
        {
            this.battlePending = 0; return;
        }
        if (this.entity.getOwner() instanceof ServerPlayer player
            && this.working(player)
            && this.begin(WAIT, 90, 2, "waiting")) return;
        if (this.entity.tickCount % 40 == 0 && this.cooldown[6] == 0)
        {
            final BlockPos song = this.song();
            if (song != null && this.begin(DANCE, 160, 6, "music")) { this.music = song; return; }
        }
        // The first cooked item in the bag is shown and eaten; its cooldown becomes 6000.
        if (this.quiet >= 60 && this.cooldown[3] == 0 && this.fire())
        {
            for (int index = 0; index < this.entity.getBag().getContainerSize(); index++)
            {
                final ItemStack stack = this.entity.getBag().getItem(index);
                if (this.cooked(stack) && this.begin(EAT, 90, 3, "camp_meal"))
                {
                    this.slot = index;
                    this.displayed = stack.copyWithCount(1);
                    this.entity.moments.hold(this.displayed);
                    this.cooldown[3] = 6_000;
                    return;
                }
            }
        }
        // Heat needs a base biome temperature of at least 1.0 with no rain, and either an
        // ultra-warm dimension or open sky by day.
        if (level.getBiome(this.entity.blockPosition()).value().getBaseTemperature() >= 1.0F
            && !level.isRaining()
            && (level.dimensionType().ultraWarm()
                || level.isDay() && level.canSeeSky(this.entity.blockPosition().above()))
            && this.begin(HEAT, 80, 4, "heat")) return;
        // A flower offer needs 200 still ticks and a flower in the bag.
        if (this.quiet >= 200 && this.cooldown[5] == 0)
        {
            for (int index = 0; index < this.entity.getBag().getContainerSize(); index++)
            {
                final ItemStack stack = this.entity.getBag().getItem(index);
                if (stack.is(ItemTags.FLOWERS) && this.begin(FLOWER, 140, 5, "flower_gift"))
                {
                    this.slot = index;
                    this.displayed = stack.copyWithCount(1);
                    this.entity.moments.hold(this.displayed);
                    this.cooldown[5] = 6_000;
                    return;
                }
            }
        }
    }

    private boolean working(final ServerPlayer player)
    {
        // True while the owner has a chest, crafting table or furnace-type menu open.
        return player.containerMenu instanceof ChestMenu
            || player.containerMenu instanceof CraftingMenu
            || player.containerMenu instanceof AbstractFurnaceMenu;
    }

    public void save(final CompoundTag tag)
    {
        // battlePending and the per-moment state are not saved.
        tag.putIntArray("LeisureCooldowns", this.cooldown);
        tag.putInt("LeisureUnderground", this.underground);
        tag.putInt("LeisureSurface", this.surfacePending);
        tag.putInt("LeisureWin", this.winPending);
    }

    public void load(final CompoundTag tag)
    {
        final int[] loaded = tag.getIntArray("LeisureCooldowns");
        // Values are clamped to their ranges, and a short or missing array leaves the remaining
        // slots at 0.
        for (int index = 0; index < this.cooldown.length; index++)
            this.cooldown[index] = index < loaded.length
                ? Math.clamp(loaded[index], 0, 6_000) : 0;
        this.underground = Math.clamp(tag.getInt("LeisureUnderground"), 0, 12_000);
        this.surfacePending = Math.clamp(tag.getInt("LeisureSurface"), 0, 600);
        this.winPending = Math.clamp(tag.getInt("LeisureWin"), 0, 600);
        this.battlePending = 0;
        this.elapsed = 0;
        // Resetting quiet means 30 more still ticks before any leisure can start after loading.
        this.quiet = 0;
        this.fighting = false;
        this.anchor = null;
        this.previous = null;
        this.slot = -1;
        this.displayed = ItemStack.EMPTY;
        this.music = null;
    }
}
