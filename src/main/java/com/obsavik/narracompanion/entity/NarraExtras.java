/*
 * Keeps a companion's side state: a saved home and bed, cooldowns for rescue, gifts and petting, a
 * three-hit combo counter, the sword draw and sheath state, and the synced status code. Each call
 * to tick() counts the cooldowns down, applies or removes an injured speed penalty and advances
 * the sword states. It also tries a rescue, tries a gift every 100 ticks, ticks the bond and
 * publishes status(). save and load move the home, modes and cooldowns through the entity's tag,
 * clamping loaded values to the ranges the code itself sets.
 */
package com.obsavik.narracompanion.entity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;

public final class NarraExtras {
    private final NarraEntity narra;
    /**
     * home stays null until saveHome or load; homeDimension is stored beside it so home() can
     * reject a home in another dimension.
     */
    private BlockPos home; private BlockPos bed; private String homeDimension = ""; private int rescueCooldown;
    /**
     * A new companion waits 12,000 ticks before its first gift.
     */
    private int giftCooldown = 12_000;
    private int affectionCooldown; private int gestureTicks; public final NarraBond bond; private int swordTicks; private int peacefulTicks;
    /**
     * comboHits counts hits toward a finisher and comboGap holds the ticks left before that count
     * resets. INJURED is the fixed id that lets tick() check for the speed modifier and remove it.
     */
    private int comboHits; private int comboGap; private static final ResourceLocation INJURED = ResourceLocation.fromNamespaceAndPath("narracompanion", "injured_speed");
    public NarraExtras(NarraEntity narra) { this.narra = narra; this.bond = new NarraBond(narra); }

    // The home only counts while Narra is in the dimension it was saved in.
    public BlockPos home() { return homeDimension.equals(narra.level().dimension().location().toString()) ? home : null; }
    /**
     * bed is hidden whenever home() is, so a bed from another dimension is never returned.
     */
    public BlockPos bed() { return home() == null ? null : bed; }
    /**
     * Rounds the remaining ticks up to whole seconds: 21 ticks gives (21+19)/20 = 2, 20 gives 1
     * and 0 gives 0.
     */
    public int rescueSeconds() { return (rescueCooldown + 19) / 20; }
    public boolean gesturing() { return gestureTicks > 0; }
    /**
     * Stows the sword at once and sets peacefulTicks past updateSword's 60-tick threshold.
     */
    public void stowForOffer() { swordTicks = 0; peacefulTicks = 61; narra.getEntityData().set(NarraEntity.SWORD_STATE, 0); }
    /**
     * Jumps straight to drawn, skipping the 12-tick drawing step.
     */
    public void prepareParry() { swordTicks = 0; peacefulTicks = 0; narra.getEntityData().set(NarraEntity.SWORD_STATE, 2); }
    public boolean swordReady() { return narra.getSwordState() == 2; }
    /**
     * Changing style also drops the current target.
     */
    public void style(int style) { narra.getEntityData().set(NarraEntity.STYLE, Math.clamp(style, 0, 2)); narra.setTarget(null); }
    /**
     * The stored mode is clamped to 0..2, but clones are removed only when the value passed in is
     * exactly 2.
     */
    public void allays(int mode) { narra.getEntityData().set(NarraEntity.ALLAY_MODE, Math.clamp(mode, 0, 2)); if (mode == 2) narra.removeCombatClones(); }
    // Stores the current position as home and picks the nearest bed head around it.
    public void saveHome() { home = narra.blockPosition(); homeDimension = narra.level().dimension().location().toString();
        // Scans an 11x3x11 box around home. closest starts at 36, so only bed heads with a squared
        // distance under 36 count, and on a tie the first one found wins. betweenClosed yields a
        // reused position, so the match is copied with immutable().
        bed = null; double closest = 36; for (BlockPos pos : BlockPos.betweenClosed(home.offset(-5, -1, -5), home.offset(5, 1, 5))) {
            BlockState state = narra.level().getBlockState(pos); double distance = pos.distSqr(home);
            if (state.getBlock() instanceof BedBlock && state.getValue(BedBlock.PART) == BedPart.HEAD && distance < closest) { bed = pos.immutable(); closest = distance; }
        }
        // HAS_HOME is set even when no bed was found.
        narra.getEntityData().set(NarraEntity.HAS_HOME, true); narra.playSound(SoundEvents.NOTE_BLOCK_CHIME.value(), 0.5F, 1.2F); }
    /**
     * Gestures are refused during utility or focused moments; otherwise the current moment is
     * interrupted and the event byte is broadcast so clients can play it.
     */
    public void gesture(int event, int ticks) { if (narra.moments.utility() || narra.moments.focused()) return; narra.moments.interrupt(); gestureTicks = ticks; narra.level().broadcastEntityEvent(narra, (byte) event); }

    public boolean pet(Player owner) {
        if (!narra.isOwnedBy(owner) || narra.isDowned() || narra.isSleeping() || narra.getTarget() != null || narra.moments.utility()
                || narra.combat.animating() || affectionCooldown > 0) return false;
        // The owner must be within 4 blocks (16 squared). Success adds 2 friendship, blocks
        // petting for 100 ticks and plays gesture 93 for 30 ticks.
        if (narra.distanceToSqr(owner) > 16) return false; affectionCooldown = 100; narra.addFriendship(2); gesture(93, 30);
        if (narra.level() instanceof ServerLevel server) server.sendParticles(ParticleTypes.HEART, narra.getX(), narra.getY() + 1.8, narra.getZ(), 5, .25, .15, .25, 0); return true;
    }

    public boolean giveGift() {
        // Needs friendship of at least 40 and the owner within 3 blocks (9 squared).
        if (giftCooldown > 0 || narra.getFriendship() < 40 || narra.isDowned() || narra.isSleeping() || narra.getTarget() != null
                || !(narra.getOwner() instanceof Player owner) || narra.distanceToSqr(owner) > 9) return false;
        Item[] gifts = {Items.POPPY, Items.DANDELION, Items.AMETHYST_SHARD, Items.GLOW_BERRIES};
        ItemStack gift = new ItemStack(gifts[narra.getRandom().nextInt(gifts.length)]);
        // If the owner's inventory has no room, the gift drops at the owner instead.
        if (!owner.getInventory().add(gift)) owner.drop(gift, false);
        // The next gift comes after 12,000 to 17,999 ticks, which stays inside load's 18,000
        // clamp.
        giftCooldown = 12_000 + narra.getRandom().nextInt(6_000); narra.playSound(SoundEvents.ALLAY_ITEM_GIVEN, .6F, 1F); return true;
    }

    // Shields a badly hurt owner and pushes nearby monsters away from them.
    public boolean rescueOwner() {
        // Fires only when the owner is at or below 30% health and within 12 blocks; combat mode 2
        // turns rescues off.
        if (rescueCooldown > 0 || !narra.isTame() || narra.isDowned() || narra.isOrderedToSit() || narra.getCombatMode() == 2
                || !(narra.getOwner() instanceof Player owner) || !owner.isAlive() || owner.isCreative() || owner.isSpectator()
                || owner.getHealth() > owner.getMaxHealth() * .3F || narra.distanceToSqr(owner) > 144) return false;
        // The box grown by 4 only prefilters; the predicate keeps monsters within 4 blocks of the
        // owner that the owner can see and Narra may engage.
        List<Monster> enemies = narra.level().getEntitiesOfClass(Monster.class, owner.getBoundingBox().inflate(4), enemy -> narra.canEngage(enemy) && owner.hasLineOfSight(enemy) && owner.distanceToSqr(enemy) <= 16);
        if (enemies.isEmpty()) return false;
        rescueCooldown = 3_600; narra.care.dialogue("rescue"); owner.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 2_400, 0));
        owner.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 2_400, 0));
        // knockback pushes against the direction it is given, so passing the enemy-to-owner vector
        // drives each monster away from the owner.
        for (Monster enemy : enemies) enemy.knockback(1.2, owner.getX() - enemy.getX(), owner.getZ() - enemy.getZ());
        narra.setTarget(enemies.getFirst()); narra.moments.start(NarraMoments.EMBRACE, 70); narra.playSound(SoundEvents.TOTEM_USE, .55F, 1.2F);
        if (narra.level() instanceof ServerLevel server) server.sendParticles(ParticleTypes.ENCHANT, owner.getX(), owner.getY() + 1, owner.getZ(), 30, .7, .7, .7, .1);
        return true;
    }

    /**
     * True when the next comboFinisher call will land the third hit.
     */
    public boolean willFinishCombo() { return comboHits == 2; }

    /**
     * Each hit restarts the 60-tick gap. Hits at ticks 0, 30 and 80 make the third one a finisher,
     * which returns true and resets the count. A pause of 60 ticks instead lets tick() reset
     * comboHits to 0.
     */
    public boolean comboFinisher() { comboGap = 60; if (++comboHits == 3) { comboHits = 0; return true; } return false; }
    /**
     * Resting is allowed only when no living, non-allied monster that Narra can see is inside the
     * box grown by 8.
     */
    public boolean safeToRest() { return narra.level().getEntitiesOfClass(Monster.class, narra.getBoundingBox().inflate(8), enemy -> enemy.isAlive() && !narra.isAlliedTo(enemy) && narra.hasLineOfSight(enemy)).isEmpty(); }

    /**
     * Returns one priority-ordered code, where the first matching check wins, from 0 for downed to
     * 9 for idle. tick() writes it to STATUS every tick.
     */
    public int status() {
        if (narra.isDowned()) return 0; if (narra.isSleeping() || narra.getCampPose() > 0) return 1;
        if (narra.isOrderedToSit()) return 2; if (narra.getTarget() != null) return 3;
        if (narra.isRecovering()) return 4; if (narra.getCommandMode() == 3) return 5;
        if (narra.getCommandMode() == 2) return 6; if (narra.getHealth() < narra.getMaxHealth() * .35F) return 7;
        if (gesturing()) return 8; return 9;
    }

    // Sword states: 0 stowed, 1 drawing, 2 drawn, 3 sheathing.
    private void updateSword(boolean combat) {
        // While downed, sleeping or using the lap sword, the sword is held drawn and any
        // transition timer is cancelled.
        if (narra.isDowned() || narra.isSleeping() || narra.usesLapSword()) { swordTicks = 0; narra.getEntityData().set(NarraEntity.SWORD_STATE, 2); return; }
        // When the 12-tick transition ends, the state settles on drawn in combat or stowed
        // otherwise, whichever was in progress.
        if (swordTicks > 0 && --swordTicks == 0) narra.getEntityData().set(NarraEntity.SWORD_STATE, combat ? 2 : 0);
        if (combat) {
            // Combat cancels a sheath in progress by jumping back to drawn.
            peacefulTicks = 0; if (narra.getSwordState() == 3) { swordTicks = 0; narra.getEntityData().set(NarraEntity.SWORD_STATE, 2); }
            if (narra.getSwordState() == 0) { narra.getEntityData().set(NarraEntity.SWORD_STATE, 1); swordTicks = 12; gesture(95, 12); }
        } else { peacefulTicks++;
            // Sheathing starts after more than 60 peaceful ticks with the sword drawn. The state
            // changes even if gesture refuses the animation.
            if (peacefulTicks > 60 && narra.getSwordState() == 2 && !gesturing()) { narra.getEntityData().set(NarraEntity.SWORD_STATE, 3); swordTicks = 12; gesture(96, 12); }
        }
    }

    /**
     * Each cooldown drops by one per tick and stops at zero.
     */
    public void tick() { if (rescueCooldown > 0) rescueCooldown--; if (giftCooldown > 0) giftCooldown--; if (affectionCooldown > 0) affectionCooldown--; if (gestureTicks > 0) gestureTicks--;
        if (comboGap > 0 && --comboGap == 0) comboHits = 0;
        var speed = narra.getAttribute(Attributes.MOVEMENT_SPEED);
        // A tame, non-downed companion below 35% health (below 7 of 20, for example) loses 25% of
        // its total speed. The modifier is added once and removed as soon as the condition fails.
        if (narra.isTame() && narra.getHealth() < narra.getMaxHealth() * .35F && !narra.isDowned()) { if (!speed.hasModifier(INJURED))
            speed.addTransientModifier(new AttributeModifier(INJURED, -.25, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)); }
        else speed.removeModifier(INJURED);
        // A dead target does not count as combat.
        boolean combat = narra.getTarget() != null && narra.getTarget().isAlive(); updateSword(combat);
        if (narra.isTame() && !narra.isDowned()) { rescueOwner();
        // A gift is tried every 100 ticks while peaceful and idle; giveGift still checks its own
        // cooldown and the distance to the owner.
        if (!combat && !narra.isOrderedToSit() && !narra.isSleeping() && !narra.isRecovering() && narra.tickCount % 100 == 0) giveGift(); }
        bond.tick(); narra.getEntityData().set(NarraEntity.STATUS, status()); }

    /**
     * Home and its dimension are written only when home is set, and the bed is written only when
     * it is set.
     */
    public void save(CompoundTag tag) { bond.save(tag); tag.putInt("FightStyle", narra.getFightStyle());
        tag.putInt("AllayMode", narra.getAllayMode()); if (home != null) { tag.putLong("Home", home.asLong()); tag.putString("HomeDimension", homeDimension); }
        if (bed != null) tag.putLong("HomeBed", bed.asLong());
        tag.putInt("RescueCooldown", rescueCooldown); tag.putInt("GiftCooldown", giftCooldown); tag.putInt("AffectionCooldown", affectionCooldown); }
    /**
     * Missing ints read as 0 except GiftCooldown, which falls back to 12,000. Styles and cooldowns
     * are clamped to the ranges the code produces.
     */
    public void load(CompoundTag tag) { bond.load(tag); narra.getEntityData().set(NarraEntity.STYLE, Math.clamp(tag.getInt("FightStyle"), 0, 2));
        narra.getEntityData().set(NarraEntity.ALLAY_MODE, Math.clamp(tag.getInt("AllayMode"), 0, 2));
        home = tag.contains("Home") ? BlockPos.of(tag.getLong("Home")) : null; bed = tag.contains("HomeBed") ? BlockPos.of(tag.getLong("HomeBed")) : null;
        homeDimension = tag.getString("HomeDimension"); narra.getEntityData().set(NarraEntity.HAS_HOME, home != null);
        rescueCooldown = Math.clamp(tag.getInt("RescueCooldown"), 0, 3_600); giftCooldown = tag.contains("GiftCooldown") ? Math.clamp(tag.getInt("GiftCooldown"), 0, 18_000) : 12_000;
        affectionCooldown = Math.clamp(tag.getInt("AffectionCooldown"), 0, 100); }
}
