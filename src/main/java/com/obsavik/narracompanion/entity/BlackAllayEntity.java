/*
 * Defines a flying melee clone that serves a NarraEntity found by a stored UUID, with a palette
 * synced from the summoner's allay skin. Each server AI step picks one branch: unbound allays stay
 * persistent and wander; bound ones are discarded on expiry, a missing, dead, seated or
 * too-distant summoner, or allay mode 2; with no valid target they return and disband after 20
 * steps; in mode 1 they orbit the summoner; otherwise they chase and hit the summoner's target.
 * Summoner id and remaining life are saved with the entity.
 */
package com.obsavik.narracompanion.entity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/** A shadow clone's visible form, flown to wherever Narra attacked. */
public class BlackAllayEntity extends PathfinderMob implements GeoEntity {

    /**
     * Synced so the client-side copy can read the summoner's skin index.
     */
    private static final EntityDataAccessor<Integer> PALETTE =
            SynchedEntityData.defineId(BlackAllayEntity.class, EntityDataSerializers.INT);

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        // Stays 0 until bindTo runs.
        b.define(PALETTE, 0);
    }

    public int palette() { return entityData.get(PALETTE); }

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private UUID summonerId;
    // ~20s lifetime.
    private int lifeTicks = 400;
    /**
     * Set to 20 after each hit and counted down once per bound server AI step.
     */
    private int attackCooldown;
    /**
     * Consecutive steps without a valid target; reset to 0 when one appears.
     */
    private int ticksWithoutCombat;

    public BlackAllayEntity(EntityType<? extends BlackAllayEntity> type, Level level) {
        super(type, level);
        // Turns by up to 20 degrees per step and hovers in place rather than falling.
        this.moveControl = new FlyingMoveControl(this, 20, true);
        this.setNoGravity(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return createMobAttributes()
                .add(Attributes.MAX_HEALTH, 8.0)
                .add(Attributes.ATTACK_DAMAGE, 2.0)
                .add(Attributes.FLYING_SPEED, 0.6)
                .add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.FOLLOW_RANGE, 12.0);
    }

    /** Records the summoner and syncs its allay skin as this clone's palette. */
    public void bindTo(NarraEntity summoner) {
        // Binding does not reset lifeTicks, so a rebound clone keeps its remaining life.
        summonerId = summoner.getUUID();
        entityData.set(PALETTE, summoner.getAllaySkin());
    }

    /**
     * Null on the client, when unbound, or when the UUID no longer resolves to a loaded
     * NarraEntity.
     */
    public NarraEntity summoner() {
        return summonerId != null && level() instanceof ServerLevel server
                && server.getEntity(summonerId) instanceof NarraEntity n ? n : null;
    }

    public boolean isSummonedBy(NarraEntity summoner) {
        // False for an unbound allay, since equals against a null id is false.
        return summoner.getUUID().equals(summonerId);
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        FlyingPathNavigation nav =
                new FlyingPathNavigation(this, level);
        nav.setCanOpenDoors(false);
        nav.setCanPassDoors(true);
        nav.setCanFloat(true);
        return nav;
    }

    @Override
    protected void customServerAiStep() {
        if (!(level() instanceof ServerLevel server)) return;

        // An unbound allay is kept persistent and wanders idly; a summoned one serves its summoner.
        if (summonerId == null) {
            setPersistenceRequired();
            setTarget(null);
            // Every 40 ticks, and only when no move is pending, picks a point up to 2 blocks away
            // horizontally and 1 vertically.
            if (tickCount % 40 == 0 && !getMoveControl().hasWanted()) {
                double x = getX() + (random.nextDouble() - 0.5) * 4.0;
                double y = getY() + (random.nextDouble() - 0.5) * 2.0;
                double z = getZ() + (random.nextDouble() - 0.5) * 4.0;
                getNavigation().moveTo(x, y, z, 0.8);
            }
            super.customServerAiStep();
            return;
        }
        // The decrement runs first on every bound step, so a fresh 400 expires on the 400th step;
        // 576 is 24 squared, so past 24 blocks the clone vanishes.
        if (--lifeTicks <= 0
                || !(server.getEntity(summonerId) instanceof NarraEntity summoner)
                || !summoner.isAlive() || summoner.isOrderedToSit()
                || summoner.getAllayMode() == 2
                || distanceToSqr(summoner) > 576.0) {
            discard();
            return;
        }
        if (attackCooldown > 0) attackCooldown--;

        var target = summoner.getTarget();
        // The summoner decides through canCloneAttack whether its current target is a valid one.
        if (target == null || !summoner.canCloneAttack(target)) {
            // Nothing valid to strike: return to the summoner and disband after a second without combat.
            ticksWithoutCombat++;
            // At 20 steps without combat the clone disbands even if it never reached the summoner.
            if (ticksWithoutCombat >= 20) { discard(); return; }
            setTarget(null);
            // 4.0 is 2 squared, so it closes to within 2 blocks, aiming 1.5 above the summoner's
            // feet.
            if (distanceToSqr(summoner) > 4.0) {
                getNavigation().moveTo(summoner.getX(), summoner.getY() + 1.5, summoner.getZ(), 1.0);
            } else {
                getNavigation().stop();
            }
            super.customServerAiStep();
            return;
        }
        ticksWithoutCombat = 0;

        // Allay mode 1: orbit the summoner instead of attacking.
        if (summoner.getAllayMode() == 1) {
            setTarget(null);
            // Adding getId() * 13 staggers each clone's angle; at 0.08 radians per tick one loop
            // of the 1.5-block circle takes about 79 ticks.
            double phase = (tickCount + getId() * 13) * 0.08;
            getNavigation().moveTo(summoner.getX() + Math.cos(phase) * 1.5, summoner.getY() + 1.5,
                    summoner.getZ() + Math.sin(phase) * 1.5, 1.0);
            super.customServerAiStep();
            return;
        }

        setTarget(target);
        getLookControl().setLookAt(target, 30.0F, 30.0F);
        // Aims at the target's mid-height rather than its feet.
        getNavigation().moveTo(target.getX(), target.getY() + target.getBbHeight() * 0.5,
                target.getZ(), 1.6);
        // 2.25 is 1.5 squared, so it only strikes within 1.5 blocks, with line of sight and
        // cooldown clear.
        if (distanceToSqr(target) <= 2.25 && hasLineOfSight(target) && attackCooldown == 0) {
            doHurtTarget(target);
            attackCooldown = 20;
        }
        super.customServerAiStep();
    }

    @Override
    public void travel(Vec3 input) {
        // Without gravity, movement is just input at 0.1 scaled into velocity, then damped by 0.91
        // each tick.
        if (isControlledByLocalInstance()) {
            moveRelative(0.1F, input);
            move(MoverType.SELF, getDeltaMovement());
            setDeltaMovement(getDeltaMovement().scale(0.91));
        }
        // Runs whether or not this side moved the entity.
        calculateEntityAnimation(false);
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Right-clicking the allay does nothing.
        return InteractionResult.PASS;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (summonerId != null) tag.putUUID("Summoner", summonerId);
        tag.putInt("CloneLifeTicks", lifeTicks);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A save without a summoner loads as unbound, so the clone becomes a persistent idle
        // wanderer.
        summonerId = tag.hasUUID("Summoner") ? tag.getUUID("Summoner") : null;
        // Saved lifetimes are capped at the default.
        lifeTicks = tag.contains("CloneLifeTicks") ? Math.min(400, tag.getInt("CloneLifeTicks")) : 400;
    }

    @Override
    protected boolean shouldDropLoot() {
        // Clones never drop loot.
        return false;
    }

    // A single looping flight animation.
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Blends over 2 ticks and keeps the same loop playing on every state.
        controllers.add(new AnimationController<>(this, "flight", 2,
                state -> state.setAndContinue(RawAnimation.begin().thenLoop("animation.black_allay.fly"))));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
