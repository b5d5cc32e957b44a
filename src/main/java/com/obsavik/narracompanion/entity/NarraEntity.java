/*
 * Implements a tamable sword-fighting companion mob that can also appear as a boss, with GeckoLib
 * animations driven by synchronized entity data. Server-side state lives in the synced data
 * accessors and in a set of helper objects (state, moments, voidStory, combat, care and others).
 * tick() and customServerAiStep() run the helpers each server tick, and readAdditionalSaveData and
 * addAdditionalSaveData pass the save tag through them in the same order. Incoming damage passes
 * through isInvulnerableTo, hurt and die, where a tame or boss entity kneels instead of dying. The
 * server also broadcasts byte entity events, which handleEntityEvent turns into triggered
 * animations on the client.
 */
package com.obsavik.narracompanion.entity;

import com.obsavik.narracompanion.NarraSkinFiles;
import com.obsavik.narracompanion.entity.ai.NarraBoatGoal;
import com.obsavik.narracompanion.entity.ai.NarraCampGoal;
import com.obsavik.narracompanion.entity.ai.NarraDeathGuideGoal;
import com.obsavik.narracompanion.entity.ai.NarraDepositGoal;
import com.obsavik.narracompanion.entity.ai.NarraDodgeGoal;
import com.obsavik.narracompanion.entity.ai.NarraExploreGoal;
import com.obsavik.narracompanion.entity.ai.NarraFishingGoal;
import com.obsavik.narracompanion.entity.ai.NarraFollowOwnerGoal;
import com.obsavik.narracompanion.entity.ai.NarraGuardGoal;
import com.obsavik.narracompanion.entity.ai.NarraHomeGoal;
import com.obsavik.narracompanion.entity.ai.NarraMiningGoal;
import com.obsavik.narracompanion.entity.ai.NarraPickupGoal;
import com.obsavik.narracompanion.entity.ai.NarraShelterGoal;
import com.obsavik.narracompanion.entity.ai.NarraSupportGoal;
import com.obsavik.narracompanion.entity.ai.NarraSwimGoal;
import com.obsavik.narracompanion.entity.ai.NarraWarmFireGoal;
import com.obsavik.narracompanion.registry.ModEntities;
import com.obsavik.narracompanion.registry.ModSounds;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.SitWhenOrderedToGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Every EntityDataAccessor declared here must get a default in defineSynchedData before it is read
 * or set. The client's animation controllers read those synced values, so a server-side change
 * shows up as a new animation without any extra packet.
 */
public class NarraEntity extends TamableAnimal implements GeoEntity {
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.narra.idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.narra.moving");
    private static final RawAnimation RUN = RawAnimation.begin().thenLoop("animation.narra.running");
    private static final RawAnimation SIT = RawAnimation.begin().thenLoop("animation.narra.sit");
    /**
     * Trigger names for move_controller's one-shot attacks. Index i must line up with
     * ATTACK_ANIMATIONS[i], with the event byte ATTACK_EVENT + i, and with the case i in
     * playAttackSound. Adding or reordering an entry means changing all four together.
     */
    private static final String[] ATTACK_NAMES = {
            "attack_right",
            "attack_left",
            "attack_down",
            "attack_sweep",
            "attack_spin",
            "attack_up",
            "counter",
            "attack_wide"
    };
    /**
     * Animation resource names matching ATTACK_NAMES by index; registerControllers pairs them as
     * triggerable animations.
     */
    private static final String[] ATTACK_ANIMATIONS = {
            "animation.narra.swing.right.attack",
            "animation.narra.swing.left.attack",
            "animation.narra.swing.downward.attack",
            "animation.narra.sweeping.attack",
            "animation.narra.spinning.attack",
            "animation.narra.swing.upward.attack",
            "animation.narra.counter",
            "animation.narra.swing.right.wide.attack"
    };
    /**
     * Private helper that many public methods delegate to: friendship, command mode, boss forms,
     * guard position, bag, parry, kneeling and save data.
     */
    private final NarraState state = new NarraState(this);
    public static final EntityDataAccessor<Integer> FRIENDSHIP = SynchedEntityData.defineId(NarraEntity.class, EntityDataSerializers.INT);
    public static final EntityDataAccessor<Integer> COMMAND_MODE = SynchedEntityData.defineId(NarraEntity.class, EntityDataSerializers.INT);
    public static final EntityDataAccessor<Integer> COMBAT_MODE = SynchedEntityData.defineId(NarraEntity.class, EntityDataSerializers.INT);
    public static final EntityDataAccessor<Integer> CAMP_POSE = SynchedEntityData.defineId(NarraEntity.class, EntityDataSerializers.INT);
    public static final EntityDataAccessor<Boolean> CAMP_ENABLED = SynchedEntityData.defineId(NarraEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * When true, hurt ignores all damage that does not bypass invulnerability, the goal at
     * priority 0 holds movement, and the kneel animation plays.
     */
    public static final EntityDataAccessor<Boolean> DOWNED = SynchedEntityData.defineId(NarraEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Boss form number: 0 means a normal companion, and formAsset maps 1, 2 and 3 to their asset
     * names.
     */
    public static final EntityDataAccessor<Integer> BOSS_FORM = SynchedEntityData.defineId(NarraEntity.class, EntityDataSerializers.INT);
    public static final EntityDataAccessor<Integer> BOSS_PHASE = SynchedEntityData.defineId(NarraEntity.class, EntityDataSerializers.INT);
    public static final EntityDataAccessor<Integer> SKIN = SynchedEntityData.defineId(NarraEntity.class, EntityDataSerializers.INT);
    /**
     * Id of the moment currently playing. The server sets it, and on the client it selects a
     * move_controller animation and resets moment_controller.
     */
    public static final EntityDataAccessor<Integer> MOMENT = SynchedEntityData.defineId(NarraEntity.class, EntityDataSerializers.INT);
    public static final EntityDataAccessor<Long> MOMENT_STARTED = SynchedEntityData.defineId(NarraEntity.class, EntityDataSerializers.LONG);
    public static final EntityDataAccessor<ItemStack> MOMENT_ITEM = SynchedEntityData.defineId(NarraEntity.class, EntityDataSerializers.ITEM_STACK);
    public final NarraMoments moments = new NarraMoments(this);
    public static final EntityDataAccessor<Integer> VOID_SCENE = SynchedEntityData.defineId(NarraEntity.class, EntityDataSerializers.INT);
    public static final EntityDataAccessor<Integer> VOID_TIME = SynchedEntityData.defineId(NarraEntity.class, EntityDataSerializers.INT);
    public static final EntityDataAccessor<Float> VOID_HEIGHT = SynchedEntityData.defineId(NarraEntity.class, EntityDataSerializers.FLOAT);
    public static final EntityDataAccessor<Boolean> CRIMSON_ENCOUNTER = SynchedEntityData.defineId(NarraEntity.class, EntityDataSerializers.BOOLEAN);
    public static final EntityDataAccessor<Boolean> CRIMSON_FRENZY = SynchedEntityData.defineId(NarraEntity.class, EntityDataSerializers.BOOLEAN);
    public final NarraVoid voidStory = new NarraVoid(this);
    public static final EntityDataAccessor<Boolean> TORCH = SynchedEntityData.defineId(NarraEntity.class, EntityDataSerializers.BOOLEAN);
    public static final EntityDataAccessor<Boolean> AUTO_TORCH = SynchedEntityData.defineId(NarraEntity.class, EntityDataSerializers.BOOLEAN);
    public final NarraLantern lantern = new NarraLantern(this);
    public final NarraWarmth warmth = new NarraWarmth();
    public final NarraDaily daily = new NarraDaily(this);
    public final NarraHabits habits = new NarraHabits(this);
    public final NarraLeisure leisure = new NarraLeisure(this);
    public final NarraPersonality personality = new NarraPersonality(this);
    public final NarraFlight flight = new NarraFlight(this);

    /**
     * Bit 7 of the vanilla shared entity flags is the fall-flying flag, so setting it makes the
     * entity count as gliding, as with an elytra.
     */
    public void flightFlag(boolean active) {
        setSharedFlag(7, active);
    }

    public static final EntityDataAccessor<String> CUSTOM_SKIN = SynchedEntityData.defineId(NarraEntity.class,
            EntityDataSerializers.STRING);
    public static final int SKIN_COUNT = 1;

    public String getCustomSkin() {
        return entityData.get(CUSTOM_SKIN);
    }

    public void setCustomSkin(String skinName) {
        // Names rejected by NarraSkinFiles.validName are stored as an empty string rather than
        // kept.
        entityData.set(CUSTOM_SKIN, NarraSkinFiles.validName(skinName) ? skinName : "");
    }

    public int getSkin() { return entityData.get(SKIN); }
    /**
     * The argument is not used; the stored value is 0 after every call.
     */
    public void setSkin(int skin) { entityData.set(SKIN, 0); }
    public boolean holdingTorch() { return entityData.get(TORCH); }
    public boolean autoTorch() { return entityData.get(AUTO_TORCH); }

    /**
     * Turning auto-torch off also clears the lantern state right away, so no torch stays active
     * after the switch.
     */
    public void setAutoTorch(boolean enabled) {
        entityData.set(AUTO_TORCH, enabled);
        if (!enabled) lantern.clear();
    }

    public int getFriendship() { return entityData.get(FRIENDSHIP); }

    @Override
    public boolean startRiding(Entity vehicle, boolean force) {
        // A tame companion may board a boat only while camping is enabled, the command mode is 0
        // and the owner is already in that same boat. Untamed entities and non-boat vehicles go
        // straight to the vanilla rules.
        if (isTame() && vehicle instanceof net.minecraft.world.entity.vehicle.Boat
                && (!isCampEnabled() || getCommandMode() != 0 || getOwner() == null || getOwner().getVehicle() != vehicle))
            return false;
        return super.startRiding(vehicle, force);
    }

    public int getCommandMode() { return entityData.get(COMMAND_MODE); }

    public int getCombatMode() { return entityData.get(COMBAT_MODE); }

    public final NarraExtras extras = new NarraExtras(this);
    public final NarraCare care = new NarraCare(this);
    public final NarraServices services = new NarraServices(this);
    public final NarraCombat combat = new NarraCombat(this);
    public final NarraAdventure adventure = new NarraAdventure(this);

    public static final EntityDataAccessor<String> DEATH_LABEL = SynchedEntityData.defineId(NarraEntity.class,
            EntityDataSerializers.STRING);
    public static final EntityDataAccessor<Boolean> ARMOR_VISIBLE = SynchedEntityData.defineId(NarraEntity.class,
            EntityDataSerializers.BOOLEAN);
    public static final EntityDataAccessor<ItemStack> OFFERED_ITEM = SynchedEntityData.defineId(NarraEntity.class,
            EntityDataSerializers.ITEM_STACK);
    public static final EntityDataAccessor<String> FRIEND_LIST = SynchedEntityData.defineId(NarraEntity.class,
            EntityDataSerializers.STRING);
    public static final EntityDataAccessor<String> FRIEND_NAME = SynchedEntityData.defineId(NarraEntity.class,
            EntityDataSerializers.STRING);
    public static final EntityDataAccessor<Integer> STYLE = SynchedEntityData.defineId(NarraEntity.class,
            EntityDataSerializers.INT);
    public int getFightStyle() { return entityData.get(STYLE); }
    public static final EntityDataAccessor<Integer> ALLAY_SKIN = SynchedEntityData.defineId(NarraEntity.class,
            EntityDataSerializers.INT);
    public static final EntityDataAccessor<Integer> ALLAY_MODE = SynchedEntityData.defineId(NarraEntity.class,
            EntityDataSerializers.INT);
    public static final EntityDataAccessor<Integer> STATUS = SynchedEntityData.defineId(NarraEntity.class,
            EntityDataSerializers.INT);
    public static final EntityDataAccessor<Integer> SWORD_STATE = SynchedEntityData.defineId(NarraEntity.class,
            EntityDataSerializers.INT);
    public static final EntityDataAccessor<Boolean> HAS_HOME = SynchedEntityData.defineId(NarraEntity.class,
            EntityDataSerializers.BOOLEAN);
    /**
     * Tick until which the boost visual shows; entity event 98 sets it 16 ticks ahead on the
     * client.
     */
    public int boostVisualUntil;
    /**
     * tickCount recorded whenever SWORD_STATE changes, on both sides, through onSyncedDataUpdated;
     * isSwordOnBack measures from it.
     */
    private int swordChangedAt;
    public int getAllaySkin() { return entityData.get(ALLAY_SKIN); }

    public void setAllaySkin(int skin) { entityData.set(ALLAY_SKIN, 0); }

    public int getAllayMode() { return entityData.get(ALLAY_MODE); }

    public int getSwordState() { return entityData.get(SWORD_STATE); }

    /**
     * The offer pose needs an offered item and a free, calm entity: not seated with the lap sword,
     * not sleeping, downed, fighting or animating an attack, with no target, and with STATUS not 3
     * or 4. social_controller loops the offer animation while this holds.
     */
    public boolean isOffering() {
        int status = entityData.get(STATUS);
        return !services.offered().isEmpty() && !usesLapSword() && !isSleeping() && !isDowned()
                && !combat.animating()
                && getTarget() == null && status != 3 && status != 4 && !isPlayingAttackAnimation();
    }

    /**
     * Sword state 0 is always on the back and 2 never is. State 1 stays on the back for the first
     * 6 ticks after the change, and state 3 moves to the back after 6 ticks. For example, state 3
     * set at tick 100 gives false at tick 105 (elapsed 5) and true from tick 106. The lap sword
     * pose overrides all of these.
     */
    public boolean isSwordOnBack() {
        if (usesLapSword()) return false;
        int elapsed = tickCount - swordChangedAt;
        return getSwordState() == 0 || (getSwordState() == 1 && elapsed < 6)
                || (getSwordState() == 3 && elapsed >= 6);
    }

    public void addFriendship(int amount) { state.friend(amount); }

    public net.minecraft.core.BlockPos getHomePosition() { return extras.home(); }

    public boolean canEngage(LivingEntity target) { return isWithinCombatRange(target); }

    /**
     * Ranged magic strike used when the target is hard to reach in melee. It is refused while the
     * void story, a utility moment, a combat animation or explosion avoidance is running. The
     * target must be in combat range, within 10 blocks (100 squared), in line of sight, and the
     * sword must be ready. On success the target takes 6 indirect-magic damage, and the return
     * value is whether that hurt landed.
     */
    public boolean fireVoidPulse(LivingEntity target) {
        if (voidStory.busy()
                || moments.utility() || combat.animating() || adventure.avoidingExplosion) return false;
        if (!(level() instanceof ServerLevel level) || !canEngage(target) || distanceToSqr(target) > 100.0
                || !hasLineOfSight(target) || !extras.swordReady()) return false;
        Vec3 start = getEyePosition();
        Vec3 delta = target.getBoundingBox().getCenter().subtract(start);
        // Seventeen ENCHANT particles, i from 0 to 16 inclusive, evenly spaced from the eyes to
        // the centre of the target's bounding box, draw a visible beam.
        for (int i = 0; i <= 16; ++i) {
            Vec3 point = start.add(delta.scale(i / 16.0));
            level.sendParticles(ParticleTypes.ENCHANT, point.x, point.y, point.z, 1, 0.03, 0.03, 0.03, 0.0);
        }
        moments.interrupt();
        // Blocks other combat animations for 22 ticks so the pulse animation is not overwritten
        // before it finishes.
        combat.reserveAnimation(22);
        // 85 is ATTACK_EVENT + 5, which handleEntityEvent maps to "attack_up"; playAttackSound(5)
        // plays the matching upward swing.
        level().broadcastEntityEvent(this, (byte) 85);
        playAttackSound(5);
        return target.hurt(damageSources().indirectMagic(this, this), 6.0f);
    }

    public int getCampPose() { return entityData.get(CAMP_POSE); }

    /**
     * On the server, entering a new non-zero pose cancels combat and interrupts any moment.
     * Setting pose 0 or repeating the current pose leaves them running.
     */
    public void setCampPose(int pose) {
        if (!level().isClientSide && pose != 0 && pose != getCampPose()) {
            combat.cancel();
            moments.interrupt();
        }
        entityData.set(CAMP_POSE, pose);
    }

    public boolean isCampEnabled() { return entityData.get(CAMP_ENABLED); }

    /**
     * Disabling camping also resets the pose to 0, so the entity does not stay seated or asleep at
     * camp.
     */
    public void setCampEnabled(boolean enabled) {
        entityData.set(CAMP_ENABLED, enabled);
        if (!enabled) setCampPose(0);
    }

    public boolean isDowned() { return entityData.get(DOWNED); }

    public final NarraRest rest = new NarraRest(this);
    private int nextAttack;
    private int nextFinisher;
    /**
     * Ticks until Black Allays may be summoned again; set to 200 after each summon and clamped to
     * 0–200 on load.
     */
    private int summonCooldown;
    /**
     * Ticks until the next special slash is allowed; set to 80 by beginSpecialSlash and clamped to
     * 0–80 on load.
     */
    private int specialSlashCooldown;
    /**
     * While above 0, isInvulnerableTo blocks all damage that does not bypass invulnerability.
     */
    private int specialSlashTicks;
    /**
     * Latch that makes updateVoidMitigation grant its buff once per drop below half health; it is
     * saved and loaded with the entity.
     */
    private boolean awakenedResistance;
    private boolean lowHealthStrength;
    /**
     * Sitting state seen on the previous move_controller frame, used to spot when the entity sits
     * down or stands up.
     */
    private boolean animationWasSitting;
    private int sitTransitionUntil;
    public int getBossForm() { return entityData.get(BOSS_FORM); }

    public int getBossPhase() { return entityData.get(BOSS_PHASE); }

    public boolean isBoss() { return getBossForm() != 0; }

    /**
     * Only the void (2) or unchained (3) boss forms, in phase 1 and untamed, can be corrupted.
     */
    public boolean canBeCorrupted() {
        return (getBossForm() == 3 || getBossForm() == 2)
                && getBossPhase() == 1
                && !isTame();
    }

    /**
     * Maps the boss form to the base name of its assets; form 0 or any unknown value falls back to
     * "narra".
     */
    public String formAsset() {
        return switch (getBossForm()) {
            case 1 -> "narra_normal";
            case 2 -> "narra_void";
            case 3 -> "narra_unchained";
            default -> "narra";
        };
    }

    public void enableForm(int form) { state.beginForm(form); }

    public boolean receiveVoidContact() { return state.voidContact(); }

    public void enableNormalBoss() { state.beginForm(1); }

    public void enableVoidBoss() { state.beginForm(2); }

    public void enableBoss() { state.enableBoss(); }

    public void corruptFromVoid() { state.corrupt(); }

    public void setCommandMode(int mode) { state.command(mode); }

    /**
     * The mode is clamped to 0..2, so 5 becomes 2 and -1 becomes 0. Any mode other than 2 ends an
     * active guide without the flag set. Every change also clears the target and discards summoned
     * clones, so a fight never carries over into the new mode.
     */
    public void setCombatMode(int mode) {
        if (adventure.guiding() && mode != 2) adventure.cancelGuide(false);
        entityData.set(COMBAT_MODE, Math.clamp(mode, 0, 2));
        setTarget(null);
        removeCombatClones();
    }

    public boolean isRecovering() { return state.recovering(); }

    /**
     * Following stops during focused moments, flight, any command mode other than 0, while downed,
     * in any boss phase or while recovering.
     */
    public boolean shouldFollowOwner() {
        return !moments.focused() && !flight.active() && getCommandMode() == 0 && !isDowned()
                && getBossPhase() == 0 && !isRecovering();
    }

    public net.minecraft.core.BlockPos getGuardPosition() { return state.guardPosition; }

    public net.minecraft.world.SimpleContainer getBag() { return state.bag; }

    /**
     * Counts both command mode 1 and the vanilla sitting pose, which mobInteract toggles with an
     * empty hand.
     */
    public boolean isCommandedToSit() { return getCommandMode() == 1 || isInSittingPose(); }

    /**
     * The lap sword pose is used while seated by command or in any camp pose; it also hides the
     * back sword and blocks offering and attack animations.
     */
    public boolean usesLapSword() { return isCommandedToSit() || getCampPose() > 0; }

    /**
     * Discards every Black Allay within 32 blocks that this entity summoned. The search box is
     * wider than the 24-block count used by summonBlackAllays, so clones that wandered a little
     * further are also caught.
     */
    public void removeCombatClones() {
        if (level() instanceof ServerLevel level) for (BlackAllayEntity allay : level.getEntitiesOfClass(BlackAllayEntity.class,
                getBoundingBox().inflate(32.0), candidate -> candidate.isSummonedBy(this)))
            allay.discard();
    }

    /**
     * The pathfinder will plan drops of at most one block for this mob.
     */
    public int getMaxFallDistance() { return 1; }

    /**
     * Nothing may ride this entity; tick also ejects any passenger that got on some other way.
     */
    @Override
    protected boolean canAddPassenger(Entity passenger) { return false; }

    /**
     * super.tick runs on both sides first. The boat yaw lock runs on both sides, while the helper
     * ticks below run only on the server.
     */
    @Override
    public void tick() {
        super.tick();
        // With the JVM system property narra.attachmentTest set, entities tagged
        // "attachment-preview" skip all companion ticking on the server after the vanilla tick.
        if (!level().isClientSide && Boolean.getBoolean("narra.attachmentTest")
                && getTags().contains("attachment-preview")) return;

        // While sharing the owner's boat, body, head and facing are locked to the boat's yaw so
        // the companion faces forward with the owner.
        if (getVehicle() instanceof net.minecraft.world.entity.vehicle.Boat boat
                && getOwner() != null && getOwner().getVehicle() == boat) {
            float yaw = boat.getYRot();
            setYRot(yaw);
            yBodyRot = yaw;
            setYHeadRot(yaw);
        }
        if (!level().isClientSide) voidStory.tick();
        if (!level().isClientSide) {
            flight.tick();
            personality.tick();
            warmth.tick();
            leisure.tick();
            habits.tick();
            daily.tick();
            lantern.tick();
            rest.tick();
        }

        if (!level().isClientSide && isVehicle()) ejectPassengers();
    }

    /**
     * A tame companion or a boss never really dies from damage that can be blocked; it kneels
     * instead, and the return skips the vanilla death, drops and removal. Only damage tagged as
     * bypassing invulnerability, such as the void, reaches the normal death path.
     */
    @Override
    public void die(DamageSource source) {
        if ((isTame() || isBoss())
                && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            // Killing an untamed boss in phase 0 as a server player unlocks the VICTORY journal
            // entry for that player before the kneel.
            if (!isTame() && getBossPhase() == 0 && source.getEntity() instanceof net.minecraft.server.level.ServerPlayer player)
                com.obsavik.narracompanion.NarraJournal.unlock(player, com.obsavik.narracompanion.NarraJournal.VICTORY);
            state.kneel();
            return;
        }
        // Before a real death, on the server only, the offered item and every item in the first 27
        // bag slots are dropped at the entity's position.
        if (!level().isClientSide) services.dropOffer();
        if (!level().isClientSide) for (int i = 0; i < 27; ++i)
            if (!getBag().getItem(i).isEmpty()) spawnAtLocation(getBag().removeItemNoUpdate(i));
        super.die(source);
    }

    /**
     * The null checks cover calls that may arrive before field initializers have run, since the
     * superclass constructor executes first. The lantern is cleared only on the server.
     */
    @Override
    public void remove(RemovalReason reason) {
        if (lantern != null && !level().isClientSide) lantern.clear();
        if (state != null) state.removed();
        super.remove(reason);
    }

    /**
     * The services null check gates only the two friend checks, because && binds tighter than ||.
     * Allies are friend players, tamed animals owned by a friend, this entity's own void minions,
     * void phantoms while a phase-0 boss, and anything vanilla already treats as allied.
     */
    @Override
    public boolean isAlliedTo(Entity other) {
        return services != null && (other instanceof Player player && services.isFriend(player.getUUID())
                || other instanceof TamableAnimal tame && services.isFriend(tame.getOwnerUUID()))
                || (other instanceof VoidMinion minion && minion.bond().belongsTo(this))
                || (isBoss() && getBossPhase() == 0 && other instanceof VoidPhantomEntity)
                || super.isAlliedTo(other);
    }

    /**
     * Tick on which the entity stopped moving, or -1 while it is moving or seated.
     */
    private int stationarySince = -1;
    /**
     * Starts at -100 so a new or freshly loaded entity does not count as having just moved;
     * tickCount - (-100) is always above the 3-tick window.
     */
    private int lastMovementTick = -100;
    private static final RawAnimation IDLE_SAD = RawAnimation.begin().thenPlay("animation.narra.sad");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private static final EntityDataAccessor<Boolean> RUNNING_TO_OWNER = SynchedEntityData.defineId(NarraEntity.class,
            EntityDataSerializers.BOOLEAN);

    /**
     * Attack events use bytes 80..87, one per ATTACK_NAMES index. Bytes 90..96 are handled
     * separately in handleEntityEvent as recover, parry and social triggers.
     */
    private static final byte ATTACK_EVENT = 80;

    /**
     * Default values for every synced accessor. AUTO_TORCH and CAMP_ENABLED start true, STATUS
     * starts at 9, and SWORD_STATE starts at 2, a value for which isSwordOnBack returns false.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);

        builder.define(RUNNING_TO_OWNER, false);
        builder.define(MOMENT, 0);
        builder.define(MOMENT_ITEM, ItemStack.EMPTY);
        builder.define(MOMENT_STARTED, 0L);
        builder.define(CRIMSON_ENCOUNTER, false);
        builder.define(CRIMSON_FRENZY, false);
        builder.define(VOID_SCENE, 0);
        builder.define(VOID_TIME, 0);
        builder.define(VOID_HEIGHT, 0.0f);
        builder.define(CUSTOM_SKIN, "");
        builder.define(SKIN, 0);
        builder.define(TORCH, false);
        builder.define(AUTO_TORCH, true);
        builder.define(FRIENDSHIP, 0);
        builder.define(COMMAND_MODE, 0);
        builder.define(COMBAT_MODE, 0);
        builder.define(CAMP_POSE, 0);
        builder.define(CAMP_ENABLED, true);
        builder.define(DOWNED, false);
        builder.define(BOSS_FORM, 0);
        builder.define(BOSS_PHASE, 0);
        builder.define(DEATH_LABEL, "-");
        builder.define(ARMOR_VISIBLE, true);
        builder.define(OFFERED_ITEM, ItemStack.EMPTY);
        builder.define(FRIEND_LIST, "");
        builder.define(FRIEND_NAME, "-");
        builder.define(ALLAY_SKIN, 0);
        builder.define(STYLE, 0);
        builder.define(ALLAY_MODE, 0);
        builder.define(STATUS, 9);
        builder.define(SWORD_STATE, 2);
        builder.define(HAS_HOME, false);
    }

    /**
     * In vanilla pathfinding a malus of -1 makes a node impassable, so lava and damaging fire or
     * blocks are never routed through. A malus of 16 makes danger-adjacent nodes costly but still
     * usable.
     */
    public NarraEntity(EntityType<? extends NarraEntity> type, Level level) {
        super(type, level);
        setPathfindingMalus(PathType.LAVA, -1.0F);
        setPathfindingMalus(PathType.DAMAGE_FIRE, -1.0F);
        setPathfindingMalus(PathType.DANGER_FIRE, 16.0F);
        setPathfindingMalus(PathType.DAMAGE_OTHER, -1.0F);
        setPathfindingMalus(PathType.DANGER_OTHER, 16.0F);
        equipDefaultSword();
    }
    /**
     * Gives the entity its sword only if the main hand is empty. The sword's attribute modifiers
     * are cleared so melee damage comes from the entity's ATTACK_DAMAGE attribute alone. A drop
     * chance of 0 keeps the sword from dropping on death.
     */
    private void equipDefaultSword() {
        if (!getMainHandItem().isEmpty()) return;
        ItemStack sword = new ItemStack(Items.NETHERITE_SWORD);
        // Clear the sword's own attribute modifiers.
        sword.set(net.minecraft.core.component.DataComponents.ATTRIBUTE_MODIFIERS,
                net.minecraft.world.item.component.ItemAttributeModifiers.EMPTY);
        setItemSlot(net.minecraft.world.entity.EquipmentSlot.MAINHAND, sword);
        setDropChance(net.minecraft.world.entity.EquipmentSlot.MAINHAND, 0.0F);
        ItemStack mainHand = getMainHandItem();
        if (mainHand.is(Items.NETHERITE_SWORD)) {
            Registry<Enchantment> enchantments =
                    level().registryAccess().registryOrThrow(Registries.ENCHANTMENT);
            var unbreaking = enchantments.getHolderOrThrow(Enchantments.UNBREAKING);
            var sharpness = enchantments.getHolderOrThrow(Enchantments.SHARPNESS);
            ItemEnchantments current = mainHand.getOrDefault(
                    DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
            // The enchantments are rewritten only when needed: any Unbreaking is removed and
            // Sharpness is set to exactly 5. A fresh sword has Sharpness 0, so 0 != 5 triggers the
            // rewrite and it leaves with only Sharpness V.
            if (current.getLevel(unbreaking) > 0 || current.getLevel(sharpness) != 5) {
                ItemEnchantments.Mutable updated = new ItemEnchantments.Mutable(current);
                updated.removeIf(holder -> holder.is(Enchantments.UNBREAKING));
                updated.set(sharpness, 5);
                mainHand.set(DataComponents.ENCHANTMENTS, updated.toImmutable());
            }
        }
    }

    /**
     * AutoTorch defaults to true when the key is missing. A missing HandItems key re-equips the
     * default sword. The helpers load in the same order that addAdditionalSaveData saves them.
     */
    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        setCustomSkin(tag.getString("CustomSkin"));
        setSkin(tag.getInt("Skin"));
        entityData.set(AUTO_TORCH, !tag.contains("AutoTorch") || tag.getBoolean("AutoTorch"));
        // Migrate instances saved with the older base stats.
        net.minecraft.world.entity.ai.attributes.AttributeInstance hp =
                getAttribute(Attributes.MAX_HEALTH);
        // Migrates a saved base of 60 health to 150 while keeping the health fraction. For
        // example, 30/60 gives part 0.5, which becomes 75/150. The fraction has to be read before
        // the base value changes.
        if (hp != null && hp.getBaseValue() == 60.0) {
            float part = getHealth() / getMaxHealth();
            hp.setBaseValue(150.0);
            setHealth(part * getMaxHealth());
        }
        net.minecraft.world.entity.ai.attributes.AttributeInstance damage =
                getAttribute(Attributes.ATTACK_DAMAGE);
        // Saved entities with the older 7 attack damage move up to 16, matching createAttributes.
        if (damage != null && damage.getBaseValue() == 7.0) damage.setBaseValue(16.0);
        if (!tag.contains("HandItems")) equipDefaultSword();
        awakenedResistance = tag.getBoolean("AwakenedResistance");
        lowHealthStrength = tag.getBoolean("LowHealthStrength");
        // Cooldowns are clamped into range so a corrupt or edited tag cannot stall abilities
        // indefinitely or give negative timers.
        summonCooldown = Math.max(0, Math.min(200, tag.getInt("SummonCooldown")));
        specialSlashCooldown = Math.max(0, Math.min(80, tag.getInt("SpecialSlashCooldown")));
        state.load(tag);
        rest.load(tag);
        extras.load(tag);
        care.load(tag);
        services.load(tag);
        adventure.load(tag);
        setAllaySkin(tag.getInt("AllaySkin"));
        voidStory.load(tag);
        warmth.load(tag);
        daily.load(tag);
        habits.load(tag);
        leisure.load(tag);
        personality.load(tag);
        flight.load(tag);
        // Infinite Resistance or Strength effects found on load are replaced by 2400-tick effects
        // at the same amplifier, so they wear off.
        for (net.minecraft.core.Holder<net.minecraft.world.effect.MobEffect> effect :
                java.util.List.of(net.minecraft.world.effect.MobEffects.DAMAGE_RESISTANCE,
                        net.minecraft.world.effect.MobEffects.DAMAGE_BOOST)) {
            net.minecraft.world.effect.MobEffectInstance current = getEffect(effect);
            if (current != null && current.isInfiniteDuration()) {
                int amplifier = current.getAmplifier();
                removeEffect(effect);
                addEffect(new net.minecraft.world.effect.MobEffectInstance(effect, 2400, amplifier));
            }
        }
        // Runs once after loading so the half-health latch matches the loaded health.
        updateVoidMitigation();
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putString("CustomSkin", getCustomSkin());
        tag.putInt("Skin", getSkin());
        tag.putBoolean("AutoTorch", autoTorch());
        state.save(tag);
        rest.save(tag);
        extras.save(tag);
        care.save(tag);
        services.save(tag);
        adventure.save(tag);
        tag.putInt("AllaySkin", getAllaySkin());
        voidStory.save(tag);
        warmth.save(tag);
        daily.save(tag);
        habits.save(tag);
        leisure.save(tag);
        personality.save(tag);
        flight.save(tag);
        tag.putBoolean("AwakenedResistance", awakenedResistance);
        tag.putBoolean("LowHealthStrength", lowHealthStrength);
        tag.putInt("SummonCooldown", summonCooldown);
        tag.putInt("SpecialSlashCooldown", specialSlashCooldown);
    }

    /**
     * Clones may attack only the entity's current target, and only while that target still passes
     * the combat range checks.
     */
    public boolean canCloneAttack(LivingEntity target) {
        return target != null && target == getTarget() && isWithinCombatRange(target);
    }

    private void updateVoidMitigation() {
        boolean lowHealth = getHealth() < getMaxHealth() * 0.5F;
        if (lowHealth && !awakenedResistance && !isDowned() && getBossPhase() == 0) {
            awakenedResistance = true;
            moments.start(NarraMoments.BUFF, 20);
            addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 2400, 0,
                    false, true));
            addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 2400, 0,
                    false, true));
        } else if (!lowHealth) {
            awakenedResistance = false;
        }
    }

    /**
     * During an active special slash, a summoning moment or the void arrival, the entity ignores
     * every damage type that does not bypass invulnerability.
     */
    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        return super.isInvulnerableTo(source)
                || ((specialSlashTicks > 0 || moments.summoning() || voidStory.arriving())
                && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY));
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // A phase-0 boss takes no damage from void phantoms. A phantom hit from within 2 blocks (4
        // squared) instead counts as void contact.
        if (isBoss() && getBossPhase() == 0 && source.getEntity() instanceof VoidPhantomEntity) {
            if (source.getEntity().distanceToSqr(this) <= 4.0) state.voidContact();
            return false;
        }
        if ((isDowned() || getBossPhase() != 0)
                && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return false;
        // Any hit interrupts the current moment unless it is potion drinking, so a heal in
        // progress is not cancelled.
        if (!level().isClientSide && !care.drinkingPotion()) moments.interrupt();
        // A successful parry cancels the hit completely, before any damage reduction or health
        // check.
        if (!level().isClientSide && state.parry(source)) return false;
        if (!level().isClientSide) updateVoidMitigation();
        // Below half health, blockable damage is cut to 60%; for example, 10 damage becomes 6.
        if (getHealth() < getMaxHealth() * 0.5F
                && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY))
            amount *= 0.60F;
        boolean hurt = super.hurt(source, amount);
        // Running the mitigation check before and after the hit covers both a drop that happened
        // some other way and the drop caused by this hit.
        if (hurt && !level().isClientSide) updateVoidMitigation();
        return hurt;
    }

    /**
     * Tops up to two living Black Allays within 24 blocks, so with one already present only slot i
     * = 1 spawns. Each slot spawns 0.7 blocks to the left or right at shoulder height, moves to
     * 2.2 blocks above the head if that is blocked, and is skipped if both spots collide. The
     * 200-tick cooldown, particles and sound happen even when nothing spawned.
     */
    private void summonBlackAllays(ServerLevel level) {
        int existing = level.getEntitiesOfClass(BlackAllayEntity.class, getBoundingBox().inflate(24.0),
                candidate -> candidate.isAlive() && candidate.isSummonedBy(this)).size();
        for (int i = existing; i < 2; ++i) {
            BlackAllayEntity allay = ModEntities.BLACK_ALLAY.get().create(level);
            if (allay == null) continue;
            allay.bindTo(this);
            allay.moveTo(getX() + (i == 0 ? -0.7 : 0.7), getY() + 1.4, getZ(), getYRot(), 0.0f);
            if (!level.noCollision(allay)) {
                allay.moveTo(getX(), getY() + 2.2, getZ(), getYRot(), 0.0f);
            }
            if (level.noCollision(allay)) level.addFreshEntity(allay);
        }
        summonCooldown = 200;
        level.sendParticles(ParticleTypes.PORTAL, getX(), getY() + 1.0, getZ(),
                16, 0.5, 0.5, 0.5, 0.1);
        playSound(SoundEvents.EVOKER_CAST_SPELL, 0.5F, 1.2F);
    }

    /**
     * The checks run in order and the first failure rejects. In command mode 3 the target must be
     * within combatRange of the home centre. Fight style 1 keeps targets within 6 blocks of the
     * owner. Creative or spectator players, pets of the same owner, targets that state.accepts
     * refuses, dead targets, Black Allays, allies and every target while sitting are all rejected.
     */
    private boolean isWithinCombatRange(LivingEntity target) {
        if (target == null) return false;
        if (getCommandMode() == 3 && getHomePosition() != null
                && target.distanceToSqr(net.minecraft.world.phys.Vec3.atCenterOf(getHomePosition()))
                > care.combatRange * care.combatRange) return false;
        if (getFightStyle() == 1 && getOwner() != null && target.distanceToSqr(getOwner()) > 36.0) return false;
        if (target instanceof Player player && (player.isCreative() || player.isSpectator())) return false;
        if (target instanceof TamableAnimal tame && isTame()
                && getOwnerUUID() != null && getOwnerUUID().equals(tame.getOwnerUUID())) return false;
        if (!state.accepts(target) || target == null || !target.isAlive()) return false;
        if (target instanceof BlackAllayEntity || isOrderedToSit() || isAlliedTo(target)) return false;
        // Range checks compare squared distances, so a combatRange of 16 allows up to 256.
        if (distanceToSqr(target) > care.combatRange * care.combatRange) return false;
        // Command modes 2 and 3 ignore where the owner is. Otherwise both this entity and the
        // target must be within combatRange of the owner, or there must be no owner at all.
        if (getCommandMode() == 2 || getCommandMode() == 3) return true;
        LivingEntity owner = getOwner();
        return owner == null
                || (distanceToSqr(owner) <= care.combatRange * care.combatRange
                && owner.distanceToSqr(target) <= care.combatRange * care.combatRange);
    }

    @Override

        public void setTarget(@Nullable LivingEntity target) {
            // A target that fails the range checks is turned into null, so calling setTarget with
            // it clears the current target instead. Combat is cancelled whenever the effective
            // target changes; the null check covers calls made before the field is initialized.
            LivingEntity accepted = target != null && !isWithinCombatRange(target) ? null : target;
            if (combat != null && accepted != getTarget()) combat.cancel();
            super.setTarget(accepted);
            }

        @Override
                protected void customServerAiStep() {
            // Re-applies the mod configuration to this entity once every 20 ticks.
            if (tickCount % 20 == 0) com.obsavik.narracompanion.NarraConfig.apply(this);
        // The early returns run in priority order: the void story, then flight or focused moments,
        // then utility moments. Each skips the cooldown countdowns and the vanilla AI step, so
        // cooldowns stay frozen while they run.
        if (voidStory.busy()) {
            state.tick();
            getNavigation().stop();
            return;
        }
        care.tick();
        if (flight.active() || moments.focused()) {
            moments.tick();
            state.tick();
            getNavigation().stop();
            return;
        }
        moments.tick();
        if (moments.utility()) {
            state.tick();
            getNavigation().stop();
            setRunningToOwner(false);
            return;
        }
        adventure.tick();
        combat.tick();
        state.tick();
        extras.tick();
        services.tick();
        if (summonCooldown > 0) --summonCooldown;
        if (specialSlashCooldown > 0) --specialSlashCooldown;
        if (specialSlashTicks > 0 || moments.summoning()) --specialSlashTicks;
        updateVoidMitigation();
        // Targets that drift out of range are dropped and pathing stops, so the entity does not
        // keep chasing after the owner walks off.
        if (getTarget() != null && !isWithinCombatRange(getTarget())) {
            setTarget(null);
            getNavigation().stop();
        }
        // Black Allays are summoned only with a valid target, allay mode not 2, and the cooldown
        // at zero.
        if (getTarget() != null && isWithinCombatRange(getTarget())
                && getAllayMode() != 2 && summonCooldown == 0 && level() instanceof ServerLevel level)
            summonBlackAllays(level);
        super.customServerAiStep();
                }

                /**
                 * Base attributes; readAdditionalSaveData migrates older saved values up to newer
                 * ones.
                 */
                public static AttributeSupplier.Builder createAttributes() {
            return TamableAnimal.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 400.0)
                .add(Attributes.MOVEMENT_SPEED, 0.34)
                .add(Attributes.ATTACK_DAMAGE, 16.0)
                .add(Attributes.FOLLOW_RANGE, 48.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.25);
                }

                /**
                 * Bread is both the taming item and the healing item in mobInteract.
                 */
                public boolean isFood(ItemStack stack) {
            return stack.is(Items.BREAD);
                }

                @Override
                protected void registerGoals() {
                    // Highest-priority goal that claims MOVE, LOOK and JUMP while downed, in a
                    // boss phase, recovering or in a utility moment. Lower-priority goals needing
                    // those flags cannot run, and every tick it stops navigation.
                    goalSelector.addGoal(0, new Goal() {
                        {setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK, Goal.Flag.JUMP));}
                    @Override public boolean canUse() {
                    return isDowned() || getBossPhase() != 0 || isRecovering() || moments.utility();
                    }
                    @Override public void tick() { getNavigation().stop(); }
                    });
                    goalSelector.addGoal(1, new NarraDodgeGoal(this));
                    goalSelector.addGoal(1, new NarraSwimGoal(this));
                    goalSelector.addGoal(2, new NarraDeathGuideGoal(this));
                    goalSelector.addGoal(2, new NarraMiningGoal(this));
                    goalSelector.addGoal(2, new NarraSupportGoal(this));
                    goalSelector.addGoal(2, new NarraDepositGoal(this));
                    goalSelector.addGoal(3, new NarraHomeGoal(this));
                    goalSelector.addGoal(3, new NarraGuardGoal(this));
                    goalSelector.addGoal(4, new NarraCampGoal(this));
                    goalSelector.addGoal(4, new NarraPickupGoal(this));
                    // Lower numbers run first. Goals at the same priority compete only through
                    // their flags, so the boat goal shares priority 1 with dodge and swim.
                    goalSelector.addGoal(1, new NarraBoatGoal(this));
                    goalSelector.addGoal(2, new NarraFishingGoal(this));
                    goalSelector.addGoal(2, new NarraShelterGoal(this));
                    goalSelector.addGoal(2, new NarraWarmFireGoal(this));
                    goalSelector.addGoal(6, new NarraExploreGoal(this));
                    // Only a phase-0 boss hunts players: random interval 10, must see, no reach
                    // check, and the enemy must pass the combat range checks.
                    targetSelector.addGoal(0, new net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal<>(
                            this, Player.class, 10, true, false,
                            enemy -> isBoss() && getBossPhase() == 0 && isWithinCombatRange(enemy)));
                    goalSelector.addGoal(0, new FloatGoal(this));
                    goalSelector.addGoal(1, new SitWhenOrderedToGoal(this));
                    goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.25D, true) {
                        private int nextHeightPulse;
                        @Override
                        public boolean canUse() {
                        // Fight style 2 turns off this melee goal entirely.
                        return getFightStyle() != 2 && super.canUse();
                        }
                        @Override
                        public boolean canContinueToUse() {
                        return getFightStyle() != 2 && super.canContinueToUse();
                        }
                        @Override
                        protected int getAttackInterval() {
                        // During a void frenzy the attack interval drops to 10 ticks instead of
                        // the vanilla default.
                        return voidStory.frenzied() ? 10 : super.getAttackInterval();
                        }

                        @Override
                        protected void checkAndPerformAttack(LivingEntity enemy) {
                            // No new swing starts while a combat animation is running, so hits
                            // cannot overlap the timed damage of the current attack.
                            if (combat.animating()) return;
                            super.checkAndPerformAttack(enemy);
                        }

                        @Override
                        public void tick() {
                        LivingEntity target = getTarget();
                        // A boss facing a target at least 1.75 blocks higher or lower fires a void
                        // pulse. The 40-tick wait is set only when a pulse actually fires.
                        if (isBoss() && target != null
                                && Math.abs(getY() - target.getY()) >= 1.75
                                && tickCount >= nextHeightPulse
                                && fireVoidPulse(target)) {
                            nextHeightPulse = tickCount + 40;
                        }
                        // With fight style 1 and the owner more than 5 blocks away (25 squared),
                        // the goal walks back to the owner instead of chasing.
                        if (getFightStyle() == 1 && getOwner() != null && distanceToSqr(getOwner()) > 25.0) {
                            getNavigation().moveTo(getOwner(), 1.20D);
                        } else super.tick();
                        }
                        });
                    goalSelector.addGoal(3, new NarraFollowOwnerGoal(this));
                    goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 8.0F));
                    goalSelector.addGoal(8, new RandomLookAroundGoal(this));
                    targetSelector.addGoal(1, new OwnerHurtByTargetGoal(this));
                    targetSelector.addGoal(2, new OwnerHurtTargetGoal(this));
                    targetSelector.addGoal(3, new HurtByTargetGoal(this));
                    // Hostile mobs are picked up only within 8 blocks (64 squared) and must also
                    // pass the combat range checks.
                    targetSelector.addGoal(4, new NearestAttackableTargetGoal<Monster>(this, Monster.class, 10, true, false,
                        target -> distanceToSqr(target) <= 64.0 && isWithinCombatRange(target)));
                }

                @Override
                        public InteractionResult mobInteract(Player player, InteractionHand hand) {
                // During the flower moment the owner hands in a flower with an empty hand; the
                // client reports success at once.
                if (moments.current() == NarraLeisure.FLOWER
                        && isOwnedBy(player)
                        && player.getItemInHand(hand).isEmpty()) {
                    if (level().isClientSide || leisure.acceptFlower(player)) {
                        return InteractionResult.sidedSuccess(level().isClientSide);
                    }
                }
                // The state helper may handle the interaction first; a non-null result ends
                // processing here.
                InteractionResult companionResult = state.interact(player, hand);
                if (companionResult != null) return companionResult;
                ItemStack stack = player.getItemInHand(hand);
                // Untamed entities take one bread, kept in creative, with an 80% chance to tame.
                // Success heals fully and sends event 7, the vanilla heart particles; failure
                // sends event 6, the smoke particles.
                if (!isTame() && stack.is(Items.BREAD)) {
                if (!player.getAbilities().instabuild) stack.shrink(1);
                if (!level().isClientSide) {
                if (random.nextFloat() < 0.80F) {
                tame(player);
                setHealth(getMaxHealth());
                level().broadcastEntityEvent(this, (byte) 7);
                } else {
                level().broadcastEntityEvent(this, (byte) 6);
                }
                }
                return InteractionResult.sidedSuccess(level().isClientSide);
                }
                if (isTame() && isOwnedBy(player)) {
                // The owner can heal 8 health with bread only while below max health; otherwise
                // the bread falls through to the empty-hand and vanilla checks.
                if (stack.is(Items.BREAD) && getHealth() < getMaxHealth()) {
                if (!player.getAbilities().instabuild) stack.shrink(1);
                heal(8.0F);
                return InteractionResult.sidedSuccess(level().isClientSide);
                }
                if (stack.isEmpty()) {
                // An empty hand toggles the vanilla sit order and also stops pathing and clears
                // the target.
                setOrderedToSit(!isOrderedToSit());
                getNavigation().stop();
                setTarget(null);
                return InteractionResult.sidedSuccess(level().isClientSide);
                }
                }
                return super.mobInteract(player, hand);
                }

                /**
                 * Slash victims are the primary target or any hostile mob within 3 blocks (9
                 * squared) inside a box 3 wide and 1 tall around the body. Each must also be in
                 * combat range, in line of sight and not the owner.
                 */
                private List<LivingEntity> nearbySlashEnemies(Entity primaryTarget) {
        return level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(3.0, 1.0, 3.0),
                enemy -> enemy != this && enemy.isAlive()
                        && (enemy == primaryTarget || enemy instanceof Monster)
                        && isWithinCombatRange(enemy)
                        && enemy != getOwner() && distanceToSqr(enemy) <= 9.0
                        && hasLineOfSight(enemy));
        }

        /**
         * Vanilla melee AI calls this to attack, but here it only starts a combat animation; the
         * damage itself lands later through applyTimedHit.
         */
        @Override public boolean doHurtTarget(Entity target) { return combat.start(target); }

        public boolean canStartSpecialSlash(LivingEntity target) {
        // Only a boss off cooldown can start a special slash, and only with at least two enemies
        // in reach.
        return isBoss() && specialSlashCooldown == 0 && nearbySlashEnemies(target).size() > 1;
        }

        public boolean isSpecialSlashActive() { return specialSlashTicks > 0; }

        /**
         * Gives 30 ticks of invulnerability and sets an 80-tick cooldown.
         */
        public void beginSpecialSlash() { specialSlashTicks = 30; specialSlashCooldown = 80; }

        public void applyTimedHit(LivingEntity target, boolean finisher,
                boolean special, boolean counter) {
            if (!(level() instanceof ServerLevel level)) return;
            // A special hit deals a flat 12 to every nearby slash enemy and pushes each one that
            // was hurt away from the entity; it skips the normal melee path.
            if (special) {
                for (LivingEntity enemy : nearbySlashEnemies(target)) {
                    if (enemy.hurt(damageSources().mobAttack(this), 12.0F)) {
                        enemy.knockback(0.5, getX() - enemy.getX(), getZ() - enemy.getZ());
                    }
                }
                spawnSweepParticles(level);
                return;
            }
            net.minecraft.world.entity.ai.attributes.AttributeInstance damage =
                    getAttribute(Attributes.ATTACK_DAMAGE);
            net.minecraft.resources.ResourceLocation counterId =
                    net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                            "narracompanion", "counter_damage");
            // A counter adds a temporary +25% total multiplier, so an attack damage of 16 becomes
            // 20 for this one hit.
            if (counter) {
                damage.addTransientModifier(new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                        counterId, 0.25,
                        net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            }
            boolean hit;
            // The finally block removes the counter modifier even if the hit throws, so the bonus
            // cannot stick to the attribute.
            try {
                hit = super.doHurtTarget(target);
            } finally {
                if (counter) damage.removeModifier(counterId);
            }
            if (hit) {
                // comboFinisher is queried on every landed hit, before the finisher flag is
                // checked; a sweep follows only when both hold.
                boolean combo = extras.comboFinisher();
                if (finisher && combo) performSweep(level, target);
            }
        }

        private void spawnSweepParticles(ServerLevel level) {
        level.sendParticles(ParticleTypes.SWEEP_ATTACK, getX(), getY() + 1.0, getZ(),
            1, 0.0, 0.0, 0.0, 0.0);
        }

        /**
         * The sweep deals half the attack damage to nearby hostile mobs other than the primary
         * target, for example 8 from an attack damage of 16, before enchantment modifiers. Each
         * hurt enemy gets a 0.4 knockback away from the entity and the weapon's post-attack
         * enchantment effects.
         */
        private void performSweep(ServerLevel level, Entity primaryTarget) {
        DamageSource source = damageSources().mobAttack(this);
        for (LivingEntity enemy : level.getEntitiesOfClass(
        LivingEntity.class, getBoundingBox().inflate(3.0, 1.0, 3.0))) {
        if (enemy != primaryTarget && enemy != this && enemy.isAlive()
        && enemy instanceof Monster && isWithinCombatRange(enemy) && enemy != getOwner() && distanceToSqr(enemy) <= 9.0
                                    && hasLineOfSight(enemy)) {
        float damage = EnchantmentHelper.modifyDamage(
        level, getMainHandItem(), enemy, source,
        (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * 0.5F);
        if (enemy.hurt(source, damage)) {
        enemy.knockback(0.4, getX() - enemy.getX(), getZ() - enemy.getZ());
        EnchantmentHelper.doPostAttackEffects(level, enemy, source);
        }
        }
        }
        level.sendParticles(ParticleTypes.SWEEP_ATTACK, getX(), getY() + 1.0, getZ(),
        1, 0.0, 0.0, 0.0, 0.0);
        }

        /**
         * The index follows ATTACK_NAMES: counter (6) reuses the right swing and the wide swing
         * (7) the rightward one. The spin (4) and any other value pick randomly between upward and
         * leftward.
         */
        public void playAttackSound(int attack) {
        SoundEvent sound = switch (attack) {
        case 0, 6 -> ModSounds.SWING_RIGHT.get();
        case 1 -> ModSounds.SWING_LEFT.get();
        case 2 -> ModSounds.SWING_DOWNWARD.get();
        case 3, 7 -> ModSounds.SWING_RIGHTWARD.get();
        case 5 -> ModSounds.SWING_UPWARD.get();
        default -> random.nextBoolean() ? ModSounds.SWING_UPWARD.get() : ModSounds.SWING_LEFTWARD.get();
        };
        playSound(sound, 1.0F, 1.0F);
        }

        /**
         * The idle voice is suppressed while sleeping, downed, in a boss phase or during the void
         * story.
         */
        public void playAmbientSound() {
        if (!isSleeping() && !isDowned() && getBossPhase() == 0 && !voidStory.busy())
        playSound(ModSounds.NARRA_IDLE.get(), 1.0F, 1.0F);
        }

        @Override protected SoundEvent getAmbientSound() { return ModSounds.NARRA_IDLE.get(); }
        /**
         * Hurt and death reuse the player sounds.
         */
        @Override protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.PLAYER_HURT; }
        @Override protected SoundEvent getDeathSound() { return SoundEvents.PLAYER_DEATH; }
        /**
         * Vanilla rolls ambient sounds against this interval, so idle chatter averages about once
         * every 400 ticks.
         */
        @Override public int getAmbientSoundInterval() { return 400; }

        @Override
                protected void playStepSound(net.minecraft.core.BlockPos pos, BlockState state) {
        SoundType sound = state.getSoundType(level(), pos, this);
        playSound(sound.getStepSound(), sound.getVolume() * 0.15F, sound.getPitch());
        }

        @Override
                public void handleEntityEvent(byte event) {
            if (event == 98) {
                boostVisualUntil = tickCount + 16;
                return;
            }
            if (event == 97) {
                cache.getManagerForId(getId()).stopTriggeredAnimation("move_controller", null);
                cache.getManagerForId(getId()).stopTriggeredAnimation("social_controller", null);
                return;
            }
            // While the void story runs, bytes 80 through 96 are ignored, which covers attacks,
            // recover, parry and the social triggers.
            if (voidStory.busy() && event >= ATTACK_EVENT && event <= ATTACK_EVENT + 16) return;
            // Bytes 92–96 trigger social animations by offset: 92 is "wave", 94 is "gift" and 96
            // is "sheath". They are skipped in utility moments, while downed or sleeping, or
            // during a boss phase.
            if (event >= 92 && event <= 96) {
            if (moments.utility() || isDowned() || isSleeping() || getBossPhase() != 0) return;
            AnimatableManager<GeoAnimatable> manager = cache.getManagerForId(getId());
            manager.stopTriggeredAnimation("move_controller", null);
            manager.stopTriggeredAnimation("social_controller", null);
            AnimationController<GeoAnimatable> controller = manager.getAnimationControllers()
                .get("social_controller");
            if (controller != null) {
                controller.forceAnimationReset();
                controller.tryTriggerAnimation(new String[] {"wave", "pet", "gift", "draw", "sheath"}[event - 92]);
            }
            return;
            }
            // An attack byte first stops any social animation so the swing is not layered over a
            // wave or gift.
            if (event >= ATTACK_EVENT && event <= ATTACK_EVENT + 7)
                cache.getManagerForId(getId()).stopTriggeredAnimation("social_controller", null);
            // Byte 90 plays "recover" and 91 plays "parry" on move_controller.
            if (event == 90 || event == 91) {
            AnimationController<GeoAnimatable> controller = cache.getManagerForId(getId())
                    .getAnimationControllers().get("move_controller");
            if (controller != null) {
                cache.getManagerForId(getId()).stopTriggeredAnimation("move_controller", null);
                controller.forceAnimationReset();
                controller.tryTriggerAnimation(event == 90 ? "recover" : "parry");
            }
            return;
            }
            // Bytes outside 80..87, such as vanilla 6 and 7, go to the vanilla handler. Attacks
            // are not shown while seated with the lap sword, sleeping, downed, in a boss phase or
            // in a utility moment. A transition length of 0 makes the swing snap in.
            int attack = event - ATTACK_EVENT;
            if (attack < 0 || attack >= ATTACK_NAMES.length) {
            super.handleEntityEvent(event);
            return;
            }
            if (moments.utility() || isDowned() || isSleeping() || usesLapSword() || getBossPhase() != 0) return;
            AnimatableManager<GeoAnimatable> manager = cache.getManagerForId(getId());
            manager.stopTriggeredAnimation("move_controller", null);
            AnimationController<GeoAnimatable> controller = manager.getAnimationControllers().get("move_controller");
            if (controller != null) { controller.transitionLength(0); controller.forceAnimationReset(); controller.tryTriggerAnimation(ATTACK_NAMES[attack]); }
                }

                @Override
                        public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
            super.onSyncedDataUpdated(key);
            // Recorded on both sides so isSwordOnBack can time its 6-tick draw and sheath window.
            if (key.equals(SWORD_STATE)) swordChangedAt = tickCount;
            // On the client, changes to these keys stop triggered move and social animations so
            // the state-driven animation takes over. Camp pose or vanilla pose changes are ignored
            // unless the entity is sleeping or in a camp pose.
            if (level().isClientSide && cache != null
                        && (key.equals(VOID_SCENE) || key.equals(COMMAND_MODE)
                        || key.equals(DOWNED) || key.equals(BOSS_PHASE)
                        || key.equals(MOMENT) || key.equals(CAMP_POSE)
                        || key.equals(DATA_POSE))) {
                if ((key.equals(CAMP_POSE) || key.equals(DATA_POSE))
                        && !isSleeping() && getCampPose() == 0) return;
                // A moment change always restarts moment_controller. When the moment returns to
                // NONE, any triggered animations are left playing.
                if (key.equals(MOMENT)) {
                    AnimationController<GeoAnimatable> controller = cache.getManagerForId(getId())
                            .getAnimationControllers().get("moment_controller");
                    if (controller != null) controller.forceAnimationReset();
                    if (moments.current() == NarraMoments.NONE) return;
                }
                cache.getManagerForId(getId()).stopTriggeredAnimation("move_controller", null);
                cache.getManagerForId(getId()).stopTriggeredAnimation("social_controller", null);
            }
                }

                /**
                 * True while any triggered animation plays on move_controller, which includes
                 * recover and parry as well as attacks.
                 */
                public boolean isPlayingAttackAnimation() {
            AnimationController<GeoAnimatable> controller = cache.getManagerForId(getId())
                    .getAnimationControllers().get("move_controller");
            return controller != null && controller.isPlayingTriggeredAnimation();
                }

                public void setRunningToOwner(boolean running) {
                    entityData.set(RUNNING_TO_OWNER, running);
                }

                public boolean isRunningToOwner() { return entityData.get(RUNNING_TO_OWNER); }

                /**
                 * Breeding never produces offspring.
                 */
                @Nullable
                @Override
                        public NarraEntity getBreedOffspring(ServerLevel level, net.minecraft.world.entity.AgeableMob partner) {
                return null;
                }

                @Override
                        public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
                    // The move controller tries the void story first, then downed or boss-phase
                    // kneeling, bed sleep, camp sleep, the current moment, sitting, walking or
                    // running, wounded, and finally idle. The first match wins, and the transition
                    // length is reset to 8 ticks on every frame.
                    AnimationController<NarraEntity> movement = new AnimationController<>(this, "move_controller", 8, state -> {
                        state.getController().transitionLength(8);
                    if (voidStory.busy()) {
                        state.getController().transitionLength(2);
                        // During void arrival the descent loops until time 44 and then the landing
                        // plays. Otherwise scene 7 loops the frenzy dash, scene 4 from time 20
                        // spins, scene 5 from time 30 swings down, and anything else channels.
                        return state.setAndContinue(voidStory.arriving()
                            ? voidStory.time() < 44
                            ? RawAnimation.begin().thenLoop("animation.narra.void_descent")
                            : RawAnimation.begin().thenPlay("animation.narra.void_landing")
                            : voidStory.scene() == 7
                                ? RawAnimation.begin().thenLoop("animation.narra.frenzy_dash")
                                : voidStory.scene() == 4 && voidStory.time() >= 20
                                ? RawAnimation.begin().thenPlay("animation.narra.spinning.attack")
                                : voidStory.scene() == 5 && voidStory.time() >= 30
                            ? RawAnimation.begin().thenPlay("animation.narra.swing.downward.attack")
                                : RawAnimation.begin().thenLoop("animation.narra.void_channel"));
                }
                if (isDowned() || getBossPhase() != 0) {
                state.getController().transitionLength(5);
                return state.setAndContinue(RawAnimation.begin().thenLoop("animation.narra.kneel_companion"));
                }
                if (isSleeping()) return state.setAndContinue(RawAnimation.begin().thenLoop("animation.narra.bed_sleep"));
                if (getCampPose() == 2) return state.setAndContinue(RawAnimation.begin().thenLoop("animation.narra.camp_sleep"));
                int moment = moments.current();
                String momentAnimation = switch (moment) {
                case NarraMoments.EMBRACE -> "animation.cold_embrace";
                case NarraMoments.SUMMON -> "animation.narra.floating_in_space";
                case NarraMoments.SAD -> "animation.narra.sad";
                case NarraMoments.LOOK -> "animation.narra.looking_at";
                case NarraMoments.SAD_SIT -> "animation.narra.sadly.sit_down";
                case NarraMoments.WARM -> "animation.narra.warm_hands";
                case NarraMoments.SHAKE -> "animation.narra.dry_off";
                case NarraMoments.STRETCH -> "animation.narra.stretch";
                case NarraMoments.SHIVER -> "animation.narra.shiver";
                case NarraMoments.SUNSET -> "animation.narra.sunset";
                case NarraMoments.COOK -> "animation.narra.cook";
                case NarraHabits.MORNING -> "animation.narra.morning";
                case NarraHabits.SHARE -> "animation.narra.share_food";
                case NarraHabits.WOUND -> "animation.narra.wound_rest";
                case NarraHabits.NATURE -> "animation.narra.nature";
                case NarraHabits.WAVE -> "animation.narra.reunion_wave";
                case NarraHabits.MINE -> "animation.narra.mine_rest";
                case NarraHabits.HOME -> "animation.narra.home_rest";
                case NarraHabits.PET -> "animation.narra.pet";
                case NarraHabits.STARTLE -> "animation.narra.startle";
                case NarraHabits.REST_SIDE -> "animation.narra.rest_side";
                case NarraHabits.REST_KNEEL -> "animation.narra.rest_kneel";
                case NarraHabits.FISH -> "animation.narra.fishing";
                case NarraHabits.REEL -> "animation.narra.reel";
                case NarraLeisure.SURFACE -> "animation.narra.surface_relief";
                case NarraLeisure.CLEAN -> "animation.narra.after_battle";
                case NarraLeisure.WAIT -> "animation.narra.work_wait";
                case NarraLeisure.EAT -> "animation.narra.camp_meal";
                case NarraLeisure.HEAT -> "animation.narra.heat_fan";
                case NarraLeisure.FLOWER -> "animation.narra.flower_gift";
                case NarraLeisure.DANCE -> "animation.narra.music_dance";
                case NarraLeisure.CELEBRATE -> "animation.narra.celebrate";
                case NarraLeisure.BOAT -> "animation.narra.boat_watch";
                case NarraFlight.FLIGHT -> "animation.narra.elytra_follow";
                case NarraPersonality.OWNER_CHECK -> "animation.narra.wound_rest";
                case NarraPersonality.RAIN_DRY -> "animation.narra.dry_off";
                case NarraPersonality.TREASURE -> "animation.narra.celebrate";
                case NarraPersonality.JUNK -> "animation.narra.sad";
                case NarraPersonality.EDGE -> "animation.narra.startle";
                case NarraPersonality.BAG -> "animation.narra.stretch";
                case NarraPersonality.VILLAGE, NarraPersonality.PICK -> "animation.narra.nature";
                case NarraPersonality.CAMP -> "animation.narra.rest_kneel";
                default -> null;
                };
                // Moments in the list below loop for as long as they last; all other mapped
                // moments play once. The mapping assumes moment ids from the different helpers do
                // not clash.
                if (momentAnimation != null) {
                return state.setAndContinue(moment == NarraFlight.FLIGHT
                        || moment == NarraLeisure.BOAT
                        || moment == NarraLeisure.DANCE
                        || moment == NarraMoments.COOK
                        || moment == NarraMoments.SHIVER
                        || moment == NarraMoments.SUNSET
                        || moment == NarraMoments.WARM
                        || moment == NarraMoments.LOOK
                        || moment == NarraMoments.SAD_SIT
                        ? RawAnimation.begin().thenLoop(momentAnimation)
                        : RawAnimation.begin().thenPlay(momentAnimation));
                }
                boolean sitting = isCommandedToSit() || getCampPose() == 1;
                // Marks five ticks after the sitting state last changed.
                if (sitting != animationWasSitting) sitTransitionUntil = tickCount + 5;
                state.getController().transitionLength(8);
                animationWasSitting = sitting;
                if (sitting) { stationarySince = -1; return state.setAndContinue(SIT); }
                double dx = getX() - xo;
                double dz = getZ() - zo;
                double movedSq = dx * dx + dz * dz;
                // The squared step per tick must fall between 0.000025 (0.005 blocks) and 16 (4
                // blocks). Tiny jitter and teleport-sized jumps do not count as walking.
                if (movedSq > 0.000025 && movedSq < 16.0) lastMovementTick = tickCount;
                // Keep the walk animation for a few ticks after the last movement.
                if (tickCount - lastMovementTick <= 3) {
                    stationarySince = -1;
                    return state.setAndContinue(isRunningToOwner() ? RUN : WALK);
                }
                if (stationarySince < 0) stationarySince = tickCount;
                // Below 35% health the wounded idle replaces the normal idle, for example under
                // 140 of 400.
                if (getHealth() < getMaxHealth() * 0.35F)
                    return state.setAndContinue(RawAnimation.begin().thenLoop("animation.narra.wounded"));
                return state.setAndContinue(IDLE);
                    });
                    // Registers each attack name as a one-shot trigger on move_controller;
                    // handleEntityEvent fires them by index.
                    for (int i = 0; i < ATTACK_NAMES.length; i++) {
                    movement.triggerableAnim(ATTACK_NAMES[i],
                    RawAnimation.begin().thenPlay(ATTACK_ANIMATIONS[i]));
                    }
                    movement.triggerableAnim("recover",
                    RawAnimation.begin().thenPlay("animation.narra.recover"));
                    movement.triggerableAnim("parry",
                    RawAnimation.begin().thenPlay("animation.narra.parry"));
                    // Plays move animations at 1.8× speed during a frenzy, but only once the void
                    // story has finished.
                    movement.setAnimationSpeedHandler(narra ->
                    narra.voidStory.frenzied() && !narra.voidStory.busy() ? 1.8 : 1.0);
                    controllers.add(movement);
                    // The social controller stays silent during the void story and any moment.
                    // Otherwise it loops the offer pose while isOffering holds, and it also
                    // carries the triggered social animations.
                    AnimationController<NarraEntity> social = new AnimationController<>(this, "social_controller", 3, state -> {
                    if (voidStory.busy()
                    || moments.current() != NarraMoments.NONE) return PlayState.STOP;
                    if (isOffering()) return state.setAndContinue(RawAnimation.begin().thenLoop("animation.narra.offer"));
                    return PlayState.STOP;
                    });
                    for (String name : new String[] {"wave", "pet", "gift", "draw", "sheath"}) {
                    social.triggerableAnim(name,
                    RawAnimation.begin().thenPlay("animation.narra." + name));
                    }
                    controllers.add(social);
                    // The moment controller plays the drink and buff animations once. It stops
                    // while sleeping, downed, in a boss phase, in the void story or asleep at
                    // camp.
                    controllers.add(new AnimationController<>(this, "moment_controller", 2, state -> {
                    if (voidStory.busy() || isDowned() || getBossPhase() != 0
                            || isSleeping() || getCampPose() == 2) return PlayState.STOP;
                    if (moments.current() == NarraMoments.DRINK) {
                        return state.setAndContinue(RawAnimation.begin().thenPlay("animation.narra.drink"));
                    }
                    if (moments.current() == NarraMoments.BUFF) {
                        return state.setAndContinue(RawAnimation.begin().thenPlay("animation.narra.buff"));
                    }
                    return PlayState.STOP;
                    }).setParticleKeyframeHandler(event -> {
                    for (int i = 0; i < 20; ++i) {
                        level().addParticle(ParticleTypes.PORTAL,
                                getX() + (random.nextDouble() - 0.5) * 0.8,
                                getY() + 0.6 + random.nextDouble(),
                                getZ() + (random.nextDouble() - 0.5) * 0.8,
                                (random.nextDouble() - 0.5) * 0.3,
                                0.10,
                                (random.nextDouble() - 0.5) * 0.3);
                    }
                    }));
                    }

                /**
                 * Returns the single GeckoLib cache created for this entity; every controller and
                 * event lookup goes through it.
                 */
                @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
            }
