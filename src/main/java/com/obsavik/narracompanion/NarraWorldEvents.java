/*
 * Relays server-side world events to nearby companions, found by bounding-box searches and
 * filtered to a given owner. Lightning strikes feed habits, and hits by an owner can trigger a
 * team strike. Damage to an owner feeds personality. Mining, kills and big kills feed adventure
 * and leisure stats. An owner's death reaches every matching loaded companion in all levels.
 * Player cloning copies journal chapters to the new player entity.
 */
package com.obsavik.narracompanion;

import com.obsavik.narracompanion.entity.BlackAllayEntity;
import com.obsavik.narracompanion.entity.NarraEntity;

import java.util.Comparator;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.monster.Monster;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

@EventBusSubscriber(modid = NarraCompanion.MODID)
public final class NarraWorldEvents {
    @SubscribeEvent
    public static void lightning(EntityJoinLevelEvent event) {
        // Only server-side lightning bolts count, and they reach companions within 12 blocks of
        // the bolt's box.
        if (event.getLevel().isClientSide || !(event.getEntity() instanceof LightningBolt bolt)) return;
        for (NarraEntity n : event.getLevel().getEntitiesOfClass(NarraEntity.class, bolt.getBoundingBox().inflate(12)))
            n.habits.lightning(bolt.position());
    }

    /**
     * Credit for damage or a kill by a black allay goes to its summoner. Any other entity gives
     * null.
     */
    private static NarraEntity source(Entity entity) {
        return entity instanceof NarraEntity n ? n : entity instanceof BlackAllayEntity allay ? allay.summoner() : null;
    }

    @SubscribeEvent
    public static void damage(LivingDamageEvent.Post event) {
        // Owned companions within 3 blocks of a target the owner just hurt are tried nearest
        // first. The loop stops at the first successful team strike, so each hit triggers at most
        // one.
        if (event.getNewDamage() > 0 && event.getSource().getEntity() instanceof ServerPlayer owner && event.getEntity().isAlive()) {
            List<NarraEntity> companions = owner.serverLevel().getEntitiesOfClass(NarraEntity.class,
                    event.getEntity().getBoundingBox().inflate(3), e -> e.isOwnedBy(owner));
            companions.sort(Comparator.comparingDouble(e -> e.distanceToSqr(event.getEntity())));
            for (NarraEntity ally : companions) if (ally.combat.teamStrike(owner, event.getEntity())) break;
        }
        // Any owned companion within 16 blocks of an owner who took damage is told about it.
        if (event.getNewDamage() > 0 && event.getEntity() instanceof ServerPlayer owner) {
            for (NarraEntity n : owner.serverLevel().getEntitiesOfClass(NarraEntity.class,
                    owner.getBoundingBox().inflate(16), e -> e.isOwnedBy(owner))) n.personality.ownerHurt();
        }
        NarraEntity n = source(event.getSource().getEntity());
        // Damage dealt by a tame companion, or by its allay, is added to its adventure record on
        // the server only.
        if (n != null && n.isTame() && !n.level().isClientSide) n.adventure.recordDamage(event.getNewDamage());
    }

    @SubscribeEvent
    public static void clonePlayer(PlayerEvent.Clone event) {
        NarraJournal.copy(event.getOriginal(), event.getEntity());
    }

    /**
     * LOWEST priority runs this after listeners at higher priorities.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void mining(BlockEvent.BreakEvent event) {
        if (event.getPlayer() instanceof ServerPlayer owner) {
            for (NarraEntity n : owner.serverLevel().getEntitiesOfClass(NarraEntity.class,
                    owner.getBoundingBox().inflate(12), e -> e.isOwnedBy(owner) && e.distanceToSqr(owner) <= 144)) {
                n.adventure.mining(event.getPos());
                // Breaking a block in the diamond ores tag also counts as an achievement for each
                // nearby companion.
                if (event.getState().is(BlockTags.DIAMOND_ORES)) n.leisure.achievement();
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void death(LivingDeathEvent event) {
        NarraEntity source = source(event.getSource().getEntity());
        if (source != null && source.isTame() && !source.level().isClientSide) {
            source.adventure.recordKill();
            // A kill of any entity with max health of 100 or more is an achievement for the
            // crediting companion.
            if (event.getEntity().getMaxHealth() >= 100) source.leisure.achievement();
        }
        // A monster with max health of 100 or more killed by a player counts as an achievement for
        // that player's companions within 12 blocks.
        if (event.getEntity() instanceof Monster enemy && enemy.getMaxHealth() >= 100 && event.getSource().getEntity() instanceof ServerPlayer winner) for (NarraEntity n : winner.serverLevel().getEntitiesOfClass(NarraEntity.class, winner.getBoundingBox().inflate(12), e -> e.isOwnedBy(winner))) n.leisure.achievement();
        if (event.getEntity() instanceof ServerPlayer owner) {
            // Every loaded entity in every level is scanned, so companions in other dimensions
            // also learn of the death and where it happened.
            for (ServerLevel level : owner.getServer().getAllLevels())
                for (Entity entity : level.getAllEntities()) {
                    if (entity instanceof NarraEntity narra && owner.getUUID().equals(narra.getOwnerUUID())) {
                        narra.care.ownerDied();
                        narra.adventure.recordDeath(owner.level().dimension(), owner.blockPosition());
                    }
                }
        }
    }
}
