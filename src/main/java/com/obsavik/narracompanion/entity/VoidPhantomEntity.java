/*
 * A hostile flying mob whose variant comes from its registered entity type and sets its size,
 * damage and health. It targets corruptible or tamed Narra, and Narra in boss form 2 at phase 0,
 * ahead of villagers. It counts minions, other void phantoms and uncorruptible boss Narra as
 * allies. Touching a corruptible Narra corrupts her instead of hurting her. Each server step drops
 * dead or allied targets, lets bombers fuse and explode beside a visible target, and lets captains
 * call in bombers on a saved cooldown.
 */
package com.obsavik.narracompanion.entity;

import com.obsavik.narracompanion.registry.ModEntities;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Void-corrupted phantom. The kind is taken from its registered entity type.
 */
public class VoidPhantomEntity extends Phantom implements GeoEntity {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Consecutive ticks a bomber has spent fusing; it resets to zero whenever the fuse conditions
     * fail.
     */
    private int explosionTicks;
    /**
     * Ticks until a captain may summon again; it only counts down while the captain has a target.
     */
    private int nextSummon = 400;

    public VoidPhantomEntity(EntityType<? extends Phantom> type, Level level) {
        super(type, level);
        // Size per kind: giant 4, bomber 2, captain 1, scout 0; kind() already works here because
        // super has set the type.
        setPhantomSize(switch (kind()) { case 1 -> 4; case 2 -> 2; case 3 -> 1; default -> 0; });
        getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(switch (kind()) {
            case 1 -> 10.0;
            case 2 -> 5.0;
            case 3 -> 6.0;
            default -> 3.0;
        });
    }

    /** 0=scout, 1=giant, 2=bomber, 3=captain. */
    public int kind() {
        if (getType() == ModEntities.VOID_PHANTOM_GIANT.get()) return 1;
        if (getType() == ModEntities.VOID_PHANTOM_BOMBER.get()) return 2;
        if (getType() == ModEntities.VOID_PHANTOM_CAPTAIN.get()) return 3;
        return 0;
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Reapplies the per-kind attack damage after super has loaded, so the kind's value always
        // wins over any stored base value.
        getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(switch (kind()) {
            case 1 -> 10.0;
            case 2 -> 5.0;
            case 3 -> 6.0;
            default -> 3.0;
        });
        // Clamped to 0..400, with a missing tag meaning a full 400-tick wait.
        nextSummon = tag.contains("VoidSummonCooldown")
                ? Math.clamp(tag.getInt("VoidSummonCooldown"), 0, 400)
                : 400;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("VoidSummonCooldown", nextSummon);
    }

    /** Void phantoms never damage each other. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Damage whose source entity is another void phantom returns false and never reaches
        // super.
        return !(source.getEntity() instanceof VoidPhantomEntity)
                && super.hurt(source, amount);
    }

    /**
     * Per-kind registered stats for scout, giant, bomber and captain: health 30/100/50/60 and
     * attack 3/10/5/6. The attack values must match the constructor and readAdditionalSaveData.
     */
    public static AttributeSupplier.Builder attributes(int kind) {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, switch (kind) { case 1 -> 100.0; case 2 -> 50.0; case 3 -> 60.0; default -> 30.0; })
                .add(Attributes.ATTACK_DAMAGE, switch (kind) { case 1 -> 10.0; case 2 -> 5.0; case 3 -> 6.0; default -> 3.0; });
    }

    @Override
    protected boolean isSunBurnTick() {
        /* Does not burn in daylight. */
        return false;
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        // Priority 0, a random check interval of 10, no sight or reach needed; && binds tighter
        // than ||, so the phase-0 test applies only to the boss-form-2 case.
        targetSelector.addGoal(0, new NearestAttackableTargetGoal<>(this, NarraEntity.class, 10, false, false,
                target -> target instanceof NarraEntity narra
                        && (narra.canBeCorrupted()
                            || narra.isTame()
                            || narra.getBossForm() == 2
                                && narra.getBossPhase() == 0)));
        // Villagers come at priority 3 and must be visible.
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Villager.class, true));
    }

    @Override
    public boolean isAlliedTo(Entity other) {
        // Any minion counts as allied, whoever summoned it; a boss Narra counts only while she
        // cannot be corrupted.
        return other instanceof VoidMinion
                || other instanceof VoidPhantomEntity
                || other instanceof NarraEntity npc && npc.isBoss() && !npc.canBeCorrupted()
                || super.isAlliedTo(other);
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        // A corruptible Narra is corrupted instead of damaged, and the phantom then drops her as a
        // target; the hit still reports success.
        if (target instanceof NarraEntity npc && npc.canBeCorrupted()) {
            npc.corruptFromVoid();
            setTarget(null);
            return true;
        }
        // A Narra in boss form 2 at phase 0 receives void contact instead of damage and stays
        // targeted.
        if (target instanceof NarraEntity npc && npc.getBossForm() == 2
                && npc.getBossPhase() == 0) {
            npc.receiveVoidContact();
            return true;
        }
        return !isAlliedTo(target) && super.doHurtTarget(target);
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        if (!(level() instanceof ServerLevel level)) return;
        LivingEntity target = getTarget();
        // && binds tighter than ||: drop a dead target, or an allied one unless it is a Narra in
        // boss form 2 at phase 0, who is kept so contact can continue.
        if (target != null && !target.isAlive()
                || target != null && isAlliedTo(target)
                    && (!(target instanceof NarraEntity narra)
                        || narra.getBossForm() != 2
                            || narra.getBossPhase() != 0)) {
            setTarget(null);
            target = null;
        }

        // Bombers fuse for 20 ticks next to a visible target, then explode.
        if (kind() == 2 && target != null && distanceToSqr(target) < 6.25 && hasLineOfSight(target)) {
            level.sendParticles(ParticleTypes.SMOKE, getX(), getY(), getZ(), 2, 0.2, 0.2, 0.2, 0);
            if (++explosionTicks >= 20) {
                // Power 2 with ExplosionInteraction.NONE breaks no blocks; the bomber is then
                // discarded, and the return skips the captain logic.
                level.explode(this, getX(), getY(), getZ(), 2.0f, Level.ExplosionInteraction.NONE);
                discard();
                return;
            }
        } else explosionTicks = 0;

        // Captains call in bombers while fewer than four are nearby.
        if (kind() == 3 && target != null && --nextSummon <= 0) {
            // The cooldown resets whether or not a bomber spawns, so a full group waits another
            // 400 ticks.
            nextSummon = 400;
            // Counts bombers within 32 blocks of the bounding box on each side, whatever they are
            // attacking.
            long bombers = level.getEntitiesOfClass(VoidPhantomEntity.class, getBoundingBox().inflate(32),
                    phantom -> phantom.kind() == 2).size();
            if (bombers < 4) {
                VoidPhantomEntity bomber = ModEntities.VOID_PHANTOM_BOMBER.get().create(level);
                if (bomber != null) {
                    // The new bomber spawns one block above, takes the captain's target, and is
                    // added only if that spot has no collisions.
                    bomber.moveTo(getX(), getY() + 1.0, getZ(), getYRot(), 0);
                    bomber.setTarget(target);
                    if (level.noCollision(bomber)) level.addFreshEntity(bomber);
                }
            }
        }
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // One looping move animation with a 2-tick transition, played whatever the mob is doing.
        controllers.add(new AnimationController<>(this, "flight", 2,
                state -> state.setAndContinue(RawAnimation.begin()
                        .thenLoop("animation.void_phantom.move"))));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
