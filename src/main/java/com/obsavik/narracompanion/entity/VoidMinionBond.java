/*
 * Ties a summoned mob to the NarraEntity that bound it, stored by UUID. The owning mob calls
 * tick() every server tick. tick() discards the mob and returns false once the summoner is
 * missing, dead, tamed, out of the required boss state or out of range, or once its 600-tick life
 * runs out. Otherwise it copies the summoner's target onto the mob. Both minion classes use
 * allied() for their ally checks, and save/load persist the summoner and the remaining life.
 */
package com.obsavik.narracompanion.entity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

/** Short-lived tie between a summoned minion and the Narra that summoned it. */
public final class VoidMinionBond {
    private static final int DURATION = 600;
    /**
     * 64 blocks, squared for comparison with distanceToSqr.
     */
    private static final double MAX_DISTANCE_SQ = 64 * 64;

    private final Mob mob;
    private UUID owner;
    private int life = DURATION;

    public VoidMinionBond(Mob mob) { this.mob = mob; }

    public void bind(NarraEntity narra) {
        owner = narra.getUUID();
        life = DURATION;
        /* The bond itself decides when the minion goes away. */
        mob.setPersistenceRequired();
    }

    /**
     * False while unbound, because equals(null) is false.
     */
    public boolean belongsTo(NarraEntity narra) { return narra.getUUID().equals(owner); }

    public boolean allied(Entity other) {
        return other == mob
                || other instanceof VoidPhantomEntity
                || other instanceof NarraEntity narra && belongsTo(narra)
                || other instanceof VoidMinion minion && owner != null && owner.equals(minion.bond().owner);
    }

    public boolean tick() {
        // On the client it returns true so the mob keeps ticking; only the server ends the bond.
        if (!(mob.level() instanceof ServerLevel level)) return true;
        if (owner == null || !(level.getEntity(owner) instanceof NarraEntity narra)
                || !narra.isAlive()
                || narra.isTame()
                || narra.getBossForm() != 3 || narra.getBossPhase() != 0
                || --life <= 0
                || mob.distanceToSqr(narra) > MAX_DISTANCE_SQ) {
            mob.discard();
            return false;
        }

        LivingEntity target = narra.getTarget();
        // The target is dropped when it is dead, allied, a creative or spectator player, or beyond
        // 40 blocks (1600 squared); setting it every tick clears any stale target.
        if (target == null || !target.isAlive() || allied(target) || narra.isAlliedTo(target)
                || target instanceof Player player && (player.isCreative() || player.isSpectator())
                || mob.distanceToSqr(target) > 1_600.0
        ) target = null;
        mob.setTarget(target);
        return true;
    }

    public void save(CompoundTag tag) {
        if (owner != null) tag.putUUID("VoidSummoner", owner);
        tag.putInt("VoidMinionLife", life);
    }

    public void load(CompoundTag tag) {
        owner = tag.hasUUID("VoidSummoner") ? tag.getUUID("VoidSummoner") : null;
        // A missing life means a full duration; a saved 0 drops to -1 on the next tick and
        // discards the mob.
        life = tag.contains("VoidMinionLife")
                ? Math.clamp(tag.getInt("VoidMinionLife"), 0, DURATION)
                : DURATION;
    }
}
