/*
 * Tracks a companion's support for its owner: a short mining-assist window, the owner's last death
 * position with optional guidance back to it, enemy target ranking, and per-battle tallies. tick()
 * drives most of it: it counts down timers, picks up new owner deaths, starts or ends guidance,
 * reranks targets every fifth tick, and closes a battle after 20 quiet ticks. Guidance forces
 * command mode 0 and combat mode 2, keeping the earlier combat mode so cancelGuide can restore it.
 * save and load persist all of this state in the entity's NBT tag.
 */
package com.obsavik.narracompanion.entity;

import com.obsavik.narracompanion.NarraConfig;

import java.util.Comparator;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

// Command extensions: mining-site marking, owner death recovery guidance and battle summary.
public final class NarraAdventure {
    private final NarraEntity narra;
    /**
     * Not changed in this class; NarraBond.calm treats true as not calm.
     */
    public boolean avoidingExplosion;
    public boolean miningEnabled = true;
    public boolean autoDeathGuide = true;
    private int miningTicks;
    private BlockPos miningPosition;
    private GlobalPos death;
    private boolean guidePending;
    private boolean guiding;
    private int previousCombatMode;
    private int dodgeCooldown;
    private int statsQuiet;
    private boolean statsActive;
    private int kills;
    private int parries;
    private int dodges;
    private int lastKills;
    private int lastParries;
    private int lastDodges;
    private float damage;
    private float lastDamage;

    public NarraAdventure(NarraEntity narra) { this.narra = narra; }

    /**
     * Each call restarts the window at 20 * 6 = 120 ticks; calls are ignored while mining support
     * is off.
     */
    public void mining(BlockPos position) {
        if (!miningEnabled) return;
        miningPosition = position.immutable();
        miningTicks = 20 * 6;
    }

    public boolean mining() {
        // True only while the window is open, no guide is running, command mode is 0 and the
        // companion is not awaiting its owner.
        return miningEnabled && miningTicks > 0 && !guiding && narra.getCommandMode() == 0 && !narra.care.awaitingOwner();
    }

    public BlockPos miningPosition() { return miningPosition; }
    public GlobalPos death() { return death; }
    /**
     * False when no death has been recorded.
     */
    public boolean sameDeathDimension() { return death != null && death.dimension().equals(narra.level().dimension()); }
    public boolean guiding() { return guiding; }

    /**
     * A running guide is cancelled first, restoring combat mode, so the new position replaces the
     * old target; guidePending lets tick start guidance on its own.
     */
    public void recordDeath(ResourceKey<Level> dimension, BlockPos position) {
        if (guiding) cancelGuide(true);
        death = GlobalPos.of(dimension, position.immutable());
        guidePending = true;
        syncDeath();
    }

    /**
     * Writes "x, y, z", or "-" with no death, into synced entity data; startGuide's message reads
     * this label.
     */
    private void syncDeath() {
        narra.getEntityData().set(NarraEntity.DEATH_LABEL, death == null
                ? "-"
                : death.pos().getX() + ", " + death.pos().getY() + ", " + death.pos().getZ());
    }

    /**
     * Refuses unless the player owns the companion, is alive and shares the death's dimension, and
     * the companion is neither downed nor already guiding.
     */
    public boolean startGuide(Player player) {
        if (!narra.isOwnedBy(player) || !player.isAlive() || !sameDeathDimension()
                || narra.isDowned() || guiding) return false;
        previousCombatMode = narra.getCombatMode();
        guidePending = false;
        narra.setCommandMode(0);
        narra.setCombatMode(2);
        guiding = true;
        // Zeroing the window makes mining() false at once.
        miningTicks = 0;
        player.displayClientMessage(Component.translatable(
                "narra.guide.started", narra.getEntityData().get(NarraEntity.DEATH_LABEL)), true);
        return true;
    }

    public void cancelGuide(boolean restoreMode) {
        if (!guiding) return;
        guiding = false;
        guidePending = false;
        narra.getNavigation().stop();
        if (restoreMode) narra.setCombatMode(previousCombatMode);
    }

    /**
     * Clearing pending stops tick from auto-starting guidance for the current death after a manual
     * order.
     */
    public void onManualCommand() { guidePending = false; cancelGuide(true); }

    public void toggleAutoGuide() {
        autoDeathGuide = !autoDeathGuide;
        // Turning auto-guide off also drops pending and active guidance; turning it on starts
        // nothing by itself.
        if (!autoDeathGuide) onManualCommand();
    }

    /**
     * The base score is nearness, 20 - min(20, distance): an enemy 5 blocks away gets 15. A marked
     * enemy always returns 1000; otherwise bonuses add, so a swelling creeper 4 blocks from the
     * owner that last hurt the owner scores 15 + 160 + 250 = 425, plus 150 more if it targets the
     * owner.
     */
    public double targetPriority(LivingEntity enemy) {
        LivingEntity owner = narra.getOwner();
        double score = 20.0F - Math.min(20.0F, narra.distanceTo(enemy));
        if (narra.care.isMarked(enemy)) return 1000.0;
        if (owner != null && enemy == owner.getLastHurtByMob()) score += 160.0;
        if (enemy == narra.getLastHurtByMob()) score += 120.0;
        // The owner null check keeps a monster with no target from matching a missing owner.
        if (enemy instanceof Monster monster && monster.getTarget() == owner && owner != null) score += 150.0;
        if (enemy instanceof Creeper creeper && owner != null && owner.distanceToSqr(creeper) <= 25.0) {
            score += creeper.getSwellDir() > 0 ? 250.0 : 80.0;
        }
        return score;
    }

    /**
     * Called every fifth tick from tick.
     */
    public void prioritizeTarget() {
        if (!narra.isTame() || narra.isDowned() || narra.usesLapSword()
                || narra.isSleeping() || narra.getCombatMode() == 2 || guiding) {
            return;
        }
        LivingEntity current = narra.getTarget();
        if (narra.care.isMarked(current)) return;
        double radius = narra.care.combatRange;
        // Candidates come from a box inflated by combatRange; those farther than 8 blocks (64
        // squared) qualify only when scoring above 100.
        Monster best = narra.level().getEntitiesOfClass(Monster.class,
                        narra.getBoundingBox().inflate(radius),
                        enemy -> narra.canEngage(enemy) && narra.hasLineOfSight(enemy)
                                && (narra.distanceToSqr(enemy) <= 64.0 || targetPriority(enemy) > 100.0))
                .stream().max(Comparator.comparingDouble(this::targetPriority)).orElse(null);
        // The 10-point margin keeps near-equal scores from swapping targets on every check.
        if (best != null && (current == null || !current.isAlive()
                || targetPriority(best) > targetPriority(current) + 10.0)) {
            narra.setTarget(best);
        }
    }

    /**
     * The first event of a battle zeroes the live tallies; every event resets the quiet counter.
     */
    private void beginStats() {
        if (!statsActive) {
            statsActive = true;
            kills = parries = dodges = 0;
            damage = 0.0F;
        }
        statsQuiet = 0;
    }

    public void recordDamage(float amount) {
        // Zero or negative amounts are ignored and do not open a battle.
        if (amount > 0.0F) { beginStats(); damage += amount; }
    }

    public void recordKill() { beginStats(); kills++; }
    public void recordParry() { beginStats(); parries++; }
    public boolean canDodge() { return dodgeCooldown == 0; }

    public void recordDodge() {
        // tick counts the cooldown down; canDodge is true only once it reaches 0.
        dodgeCooldown = NarraConfig.dodgeCooldown();
        beginStats();
        dodges++;
    }

    /**
     * During a battle these report live tallies, otherwise the last finished battle.
     */
    public int kills() { return statsActive ? kills : lastKills; }
    public float damage() { return statsActive ? damage : lastDamage; }
    public int parries() { return statsActive ? parries : lastParries; }
    public int dodges() { return statsActive ? dodges : lastDodges; }

    public void sendSummary(Player player) {
        if (!narra.isOwnedBy(player)) return;
        player.displayClientMessage(Component.translatable("narra.battle.summary",
                kills(), String.format(Locale.ROOT, "%.1f", damage()), parries(), dodges()), false);
    }

    /**
     * Copies live tallies into the last-battle fields, then reports to a Player owner if dialogues
     * are on.
     */
    public void endBattle() {
        if (!statsActive) return;
        statsActive = false;
        lastKills = kills;
        lastDamage = damage;
        lastParries = parries;
        lastDodges = dodges;
        if (narra.care.dialogues && narra.getOwner() instanceof Player player) sendSummary(player);
    }

    public void tick() {
        if (miningTicks > 0) miningTicks--;
        if (dodgeCooldown > 0) dodgeCooldown--;
        LivingEntity ownerLiving = narra.getOwner();
        if (ownerLiving instanceof Player player && player.isAlive()) {
            Optional<GlobalPos> latest = player.getLastDeathLocation();
            // Recording only on change means an unchanged death location never re-queues guidance.
            if (latest.isPresent() && !latest.get().equals(death)) {
                recordDeath(latest.get().dimension(), latest.get().pos());
            }
            if (guidePending && autoDeathGuide && sameDeathDimension()
                    && !guiding && !narra.isDowned()) {
                startGuide(player);
            }
            // 16.0 is 4 blocks squared from the centre of the death block.
            if (guiding && player.distanceToSqr(Vec3.atCenterOf(death.pos())) <= 16.0) {
                cancelGuide(true);
                player.displayClientMessage(
                        Component.translatable("narra.guide.arrived"), true);
            }
        }
        // Also runs when the owner is not a player, so guidance stops if the owner is missing or
        // dead, the dimension differs, or the companion is downed.
        if (guiding && (ownerLiving == null || !ownerLiving.isAlive()
                || !sameDeathDimension() || narra.isDowned())) {
            cancelGuide(true);
        }
        if (narra.tickCount % 5 == 0) prioritizeTarget();
        // A battle ends after 20 consecutive ticks with no target and no pending combat action;
        // any other tick resets the count.
        if (statsActive && narra.getTarget() == null && !narra.combat.pending()) {
            if (++statsQuiet >= 20) endBattle();
        } else {
            statsQuiet = 0;
        }
    }

    public void save(CompoundTag tag) {
        tag.putBoolean("MiningSupport", miningEnabled);
        tag.putBoolean("AutoDeathGuide", autoDeathGuide);
        if (death != null) {
            // The position is stored as a packed long beside the dimension id, and both are
            // omitted when no death is known.
            tag.putLong("LastOwnerDeath", death.pos().asLong());
            tag.putString("LastOwnerDeathDimension", death.dimension().location().toString());
        }
        tag.putBoolean("DeathGuidePending", guidePending);
        tag.putBoolean("DeathGuiding", guiding);
        tag.putInt("PreGuideCombat", previousCombatMode);
        tag.putInt("DodgeCooldown", dodgeCooldown);
        tag.putInt("LastBattleKills", lastKills);
        tag.putFloat("LastBattleDamage", lastDamage);
        tag.putInt("LastBattleParries", lastParries);
        tag.putInt("LastBattleDodges", lastDodges);
        tag.putBoolean("BattleStatsActive", statsActive);
        tag.putInt("BattleKills", kills);
        tag.putFloat("BattleDamage", damage);
        tag.putInt("BattleParries", parries);
        tag.putInt("BattleDodges", dodges);
    }

    public void load(CompoundTag tag) {
        // Missing keys default to true, since getBoolean returns false for absent keys.
        miningEnabled = !tag.contains("MiningSupport") || tag.getBoolean("MiningSupport");
        autoDeathGuide = !tag.contains("AutoDeathGuide") || tag.getBoolean("AutoDeathGuide");
        var dimension = ResourceLocation.tryParse(
                tag.getString("LastOwnerDeathDimension"));
        // A death is restored only with the position key present and a dimension id that parses.
        death = tag.contains("LastOwnerDeath") && dimension != null
                ? GlobalPos.of(ResourceKey.create(
                Registries.DIMENSION, dimension),
                BlockPos.of(tag.getLong("LastOwnerDeath"))) : null;
        guidePending = tag.getBoolean("DeathGuidePending");
        // Guiding cannot survive a load without a death position.
        guiding = death != null && tag.getBoolean("DeathGuiding");
        // Clamps keep saved values in range: a stored cooldown of 900 becomes 600, a combat mode
        // of 5 becomes 2.
        previousCombatMode = Math.clamp(tag.getInt("PreGuideCombat"), 0, 2);
        dodgeCooldown = Math.clamp(tag.getInt("DodgeCooldown"), 0, 600);
        lastKills = Math.max(0, tag.getInt("LastBattleKills"));
        lastDamage = Math.max(0.0F, tag.getFloat("LastBattleDamage"));
        lastParries = Math.max(0, tag.getInt("LastBattleParries"));
        lastDodges = Math.max(0, tag.getInt("LastBattleDodges"));
        statsActive = tag.getBoolean("BattleStatsActive");
        kills = Math.max(0, tag.getInt("BattleKills"));
        damage = Math.max(0.0F, tag.getFloat("BattleDamage"));
        parries = Math.max(0, tag.getInt("BattleParries"));
        dodges = Math.max(0, tag.getInt("BattleDodges"));
        // Refreshes the synced label from the loaded death.
        syncDeath();
    }
}
