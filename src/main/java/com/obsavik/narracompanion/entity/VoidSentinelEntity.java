/*
 * A spider minion that gives no experience and no custom loot, with its targets, lifetime and
 * allies all supplied by its VoidMinionBond. On the server the bond runs before each tick, and
 * when the bond ends it has already discarded the mob, so the tick stops. Outgoing attacks and
 * incoming damage pass through the bond's ally check. The bond is saved and loaded with the
 * entity.
 */
package com.obsavik.narracompanion.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.level.Level;

/** Spider minion bound to the Narra that summoned it. */
public final class VoidSentinelEntity extends Spider implements VoidMinion {
    private final VoidMinionBond bond = new VoidMinionBond(this);

    public VoidSentinelEntity(EntityType<? extends Spider> type, Level level) {
        super(type, level);
        this.xpReward = 0;
    }

    @Override public VoidMinionBond bond() { return bond; }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        /* Targets come only from the bond. */
        this.targetSelector.removeAllGoals(goal -> true);
    }

    @Override
    public void tick() {
        // Skipping super.tick after a false bond tick keeps a discarded mob from running a further
        // step.
        if (!level().isClientSide && !bond.tick()) return;
        super.tick();
    }
    /**
     * The null check covers calls made while the Spider constructor runs, before the bond field is
     * assigned.
     */
    @Override public boolean isAlliedTo(Entity entity) { return bond != null && bond.allied(entity) || super.isAlliedTo(entity); }
    // Deals plain attack damage, never to allies.
    @Override public boolean doHurtTarget(Entity target) {
        // Uses a plain mob-attack source with the attack attribute instead of super.doHurtTarget.
        return !isAlliedTo(target) && target.hurt(damageSources().mobAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
    }
    @Override public boolean hurt(DamageSource source, float amount) {
        // Damage from an allied entity is refused; damage with no source entity always reaches
        // super.
        return (source.getEntity() == null || !isAlliedTo(source.getEntity())) && super.hurt(source, amount);
    }
    @Override public void addAdditionalSaveData(CompoundTag tag) { super.addAdditionalSaveData(tag); bond.save(tag); }
    @Override public void readAdditionalSaveData(CompoundTag tag) { super.readAdditionalSaveData(tag); bond.load(tag); }
    /**
     * Left empty, so no custom death loot drops.
     */
    @Override protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean hitByPlayer) {}
}
