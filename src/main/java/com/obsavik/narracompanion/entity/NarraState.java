/*
 * Keeps the companion's per-entity state that is not stored as synced entity data: the 27-slot
 * backpack, the guard spot, and tick counters for parrying, feeding, resting, kneeling and void
 * contact. Synced values such as friendship, command and combat modes, the downed flag, and boss
 * form and phase are read and written through the owning entity's data. tick advances the counters
 * and drives the transitions: end-of-battle rewards, camp healing, boss bar viewers, and
 * corruption while kneeling. The boss path runs from beginForm, through kneel, which sets phase 1,
 * to interact, where a cold heart moves phase 1 to 2 and bread in phase 2 tames her. save and load
 * round-trip the same fields through NBT.
 */
package com.obsavik.narracompanion.entity;

import com.obsavik.narracompanion.NarraConfig;
import com.obsavik.narracompanion.NarraJournal;
import com.obsavik.narracompanion.menu.NarraMenu;
import com.obsavik.narracompanion.registry.ModItems;
import com.obsavik.narracompanion.registry.ModSounds;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.BossEvent;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

/** Narra'nın kalıcı durumları: dostluk, komut/savaş modu, kamp, yere düşme,
 * boss formu ve sırt çantası. */
public final class NarraState {
    /**
     * Owning entity; every subsystem call (combat, care, moments, services, voidStory) goes
     * through it.
     */
    private final NarraEntity narra;
    /**
     * save and load copy exactly 27 slots, so a different size here needs both loops changed to
     * match.
     */
    public final SimpleContainer bag = new SimpleContainer(27);
    /**
     * Set to the current block by command(2) and cleared by every other mode; in guard mode
     * accepts only takes enemies within combatRange of this block's center.
     */
    public BlockPos guardPosition;
    /**
     * Set to 40 when a tame battle ends, counted down in tick, and zeroed by renewed fighting or
     * any command; recovering() reports whether it is positive.
     */
    private int restTicks;
    /**
     * Ticks without a live target since the last fight; reaching 20 ends the battle.
     */
    private int combatGap;
    private boolean wasFighting;
    /**
     * Parry cooldown taken from NarraConfig.parryCooldown; any positive value blocks parry.
     */
    private int parryTicks;
    /**
     * Set to 100 after feeding; while positive, food interactions still report success but do
     * nothing.
     */
    private int feedCooldown;
    /**
     * Counts ticks spent downed or in a non-zero boss phase while corruption is possible; kneel
     * resets it.
     */
    private int kneelingTicks;
    /**
     * Set to 40 by voidContact, saved with the entity and clamped to 0..40 on load.
     */
    private int voidContactCooldown;
    /**
     * Progress bar whose name and progress are refreshed in tick while she is a boss.
     */
    private final ServerBossEvent bossBar = new ServerBossEvent(Component.translatable("narra.boss"),
            BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.PROGRESS);

    public NarraState(NarraEntity narra) { this.narra = narra; }

    /**
     * Friendship stays within 0..100, e.g. 99 + 3 gives 100 and 1 - 5 gives 0.
     */
    public void friend(int amount) {
        narra.getEntityData().set(NarraEntity.FRIENDSHIP, Math.clamp(narra.getFriendship() + amount, 0, 100));
    }

    /**
     * Ignored while downed, and mode 3 is ignored without a home position. Otherwise it interrupts
     * moments, combat and adventure, resumes care, then resets sleep, pose, camp, rest, target and
     * navigation so the new mode starts from a still state.
     */
    public void command(int mode) {
        if (narra.isDowned() || (mode == 3 && narra.getHomePosition() == null)) return;
        narra.moments.interrupt();
        narra.combat.cancel();
        narra.adventure.onManualCommand();
        narra.care.resume();
        narra.getEntityData().set(NarraEntity.COMMAND_MODE, Math.clamp(mode, 0, 3));
        if (narra.isSleeping()) narra.stopSleeping();
        // Only mode 1 sets the sitting flags, so every other mode stands her up.
        narra.setOrderedToSit(mode == 1);
        narra.setInSittingPose(mode == 1);
        guardPosition = mode == 2 ? narra.blockPosition() : null;
        narra.setCampPose(0);
        restTicks = 0;
        narra.setTarget(null);
        narra.getNavigation().stop();
        narra.setRunningToOwner(false);
    }

    /** Düşmanın hedef alınıp alınamayacağını savaş modu, komut modu ve boss
     * durumuna göre belirler. */
    public boolean accepts(LivingEntity enemy) {
        if (narra.care.awaitingOwner() || narra.isDowned() || narra.getBossPhase() != 0
                || enemy == null || (enemy instanceof VoidPhantomEntity && narra.isBoss())) return false;
        // A tame companion in combat mode 2 takes no targets at all.
        if (narra.isTame() && narra.getCombatMode() == 2) return false;
        // Untamed, or tame in combat mode 0, accepts any enemy; in guard mode the enemy must be
        // inside the combat range, compared as squared distance, e.g. a range of 8 refuses an
        // enemy 9 blocks away because 81 > 64.
        if (!narra.isTame() || narra.getCombatMode() != 1) {
            if (narra.getCommandMode() == 2 && guardPosition != null) {
                return enemy.distanceToSqr(Vec3.atCenterOf(guardPosition)) <= narra.care.combatRange * narra.care.combatRange;
            }
            return true;
        }
        // Tame in combat mode 1 only fights enemies tied to the current fight: marked ones, her
        // last attacker, the owner's attacker or last victim, a monster targeting the owner, or a
        // swelling creeper within 5 blocks of the owner (25 is 5 squared).
        LivingEntity owner = narra.getOwner();
        return narra.care.isMarked(enemy)
                || enemy == narra.getLastHurtByMob()
                || (owner != null && (enemy == owner.getLastHurtByMob() || enemy == owner.getLastHurtMob()
                     || enemy instanceof Monster monster && monster.getTarget() == owner
                     || enemy instanceof Creeper creeper && creeper.getSwellDir() > 0 && owner.distanceToSqr(creeper) <= 25.0));
    }

    /**
     * Shortcut that starts the third boss form.
     */
    public void enableBoss() {
        beginForm(3);
    }

    /**
     * Tame companions cannot become bosses. Void story, combat and moments are reset before the
     * form is set so no earlier sequence carries over.
     */
    public void beginForm(int form) {
        if (narra.isTame()) return;
        narra.voidStory.resetFinalPhase();
        narra.voidStory.resetFrenzy();
        narra.voidStory.cancel(); narra.combat.cancel(); narra.moments.clear();
        narra.getEntityData().set(NarraEntity.BOSS_FORM, Math.clamp(form, 1, 3));
        narra.getEntityData().set(NarraEntity.BOSS_PHASE, 0);
        narra.setPersistenceRequired();
        // Max health is raised before setHealth so the full heal below fills the new boss maximum;
        // getBossForm reads the form value that was just clamped.
        narra.getAttribute(Attributes.MAX_HEALTH).setBaseValue(NarraConfig.bossHealth(narra.getBossForm()));
        narra.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(narra.getBossForm() == 1 ? 16.0 : 20.0);
        narra.setHealth(narra.getMaxHealth());
    }

    /**
     * Shared by both paths: a tame companion becomes downed, while an untamed boss drops to phase
     * 1 and waits for a cold heart.
     */
    public void kneel() {
        // Computed before the phase changes below, because afterwards the phase is no longer 0.
        boolean defeatedBoss = !narra.isTame() && narra.isBoss() && narra.getBossPhase() == 0;
        narra.voidStory.resetFrenzy();
        narra.voidStory.removeMinions();
        narra.voidStory.cancel(); narra.combat.cancel(); narra.moments.clear();
        // Left at one health point instead of dying; revival and taming in interact raise it
        // again.
        narra.setHealth(1.0F);
        if (narra.isTame()) narra.getEntityData().set(NarraEntity.DOWNED, true);
        else narra.getEntityData().set(NarraEntity.BOSS_PHASE, 1);
        kneelingTicks = 0;
        narra.setTarget(null); narra.getNavigation().stop();
        narra.setRunningToOwner(false);
        if (narra.isSleeping()) narra.stopSleeping();
        narra.setCampPose(0);
        restTicks = 0;
        narra.removeCombatClones();
        // The boss bar is emptied at once here; tick only removes viewers again in its 20-tick
        // pass.
        bossBar.removeAllPlayers();
        if (narra.level() instanceof ServerLevel server) {
            for (ServerPlayer player : server.players()) {
                // Stops both boss music tracks for players within 64 blocks.
                if (player.distanceToSqr(narra) < 64.0 * 64.0) {
                    for (String music : List.of("narra.boss_music", "narra.unchained_music")) {
                        player.connection.send(new ClientboundStopSoundPacket(ResourceLocation.fromNamespaceAndPath(
                                "narracompanion", music), SoundSource.NEUTRAL));
                    }
                }
            }
            // The defeat sound plays only when an untamed boss was actually beaten in phase 0.
            if (defeatedBoss) narra.playSound(ModSounds.DEFEAT_PEACE.get(), 0.7F, 1.0F);
        }
    }

    /**
     * Turns her into the void form (2) at full boss health and removes strength and resistance;
     * tick calls this after enough kneeling near a Void Phantom.
     */
    public void corrupt() {
        if (!narra.canBeCorrupted()) return;
        narra.getEntityData().set(NarraEntity.BOSS_FORM, 2);
        narra.getEntityData().set(NarraEntity.BOSS_PHASE, 0);
        narra.combat.cancel(); narra.moments.clear();
        narra.getAttribute(Attributes.MAX_HEALTH).setBaseValue(NarraConfig.bossHealth(2));
        narra.setHealth(narra.getMaxHealth());
        narra.removeEffect(MobEffects.DAMAGE_BOOST);
        narra.removeEffect(MobEffects.DAMAGE_RESISTANCE);
        // Resetting the cooldown lets the first phantom contact in the new form act at once.
        voidContactCooldown = 0;
        if (narra.level() instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.PORTAL, narra.getX(), narra.getY() + 1.0,
                    narra.getZ(), 40, 0.5, 1.0, 0.5, 0.1);
        }
    }

    /** Void formunda Void Phantom teması: kısa iyileşme ve güç verir;
     *  ardından 40 tick bekleme süresi başlar. */
    public boolean voidContact() {
        // Works only for an untamed boss in void form, phase 0, with the cooldown expired;
        // otherwise it reports false and changes nothing.
        if (narra.isTame() || narra.getBossForm() != 2 || narra.getBossPhase() != 0 || voidContactCooldown > 0) return false;
        voidContactCooldown = 40;
        narra.heal(8.0F);
        // Amplifier 2 is Strength III, lasting 20 ticks.
        narra.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 20, 2));
        if (narra.level() instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.PORTAL, narra.getX(), narra.getY() + 1.0,
                    narra.getZ(), 12, 0.4, 0.6, 0.4, 0.03);
        }
        return true;
    }

    /** Kılıçla savuşturma: ok yok edilir, yakındaki saldırgan itilir ve
     *  karşı saldırı başlatılır. */
    public boolean parry(DamageSource source) {
        // Refused while downed, sleeping, on cooldown, untamed, in a boss phase, in combat mode 2,
        // without a sword, when using the lap sword, or for damage that bypasses armor or
        // invulnerability.
        if (narra.isDowned() || narra.isSleeping() || narra.usesLapSword()
                || narra.getBossPhase() != 0 || parryTicks > 0 || !narra.isTame()
                || narra.getCombatMode() == 2 || !narra.getMainHandItem().is(ItemTags.SWORDS)
                || source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)
                || source.is(DamageTypeTags.BYPASSES_ARMOR)) return false;
        Entity direct = source.getDirectEntity();
        Vec3 toward;
        if (direct instanceof AbstractArrow arrow) {
            // Piercing or almost motionless arrows cannot be parried; the reversed flight vector
            // points back toward where the arrow came from.
            if (arrow.getPierceLevel() > 0 || arrow.getDeltaMovement().lengthSqr() < 0.01) return false;
            toward = arrow.getDeltaMovement().reverse().normalize();
        } else if (direct instanceof LivingEntity attacker && narra.distanceToSqr(attacker) <= 9.0) {
            toward = attacker.position().subtract(narra.position()).normalize();
        } else return false;
        // A dot product of at least 0.3 means the threat lies within about 72 degrees of her look
        // direction; the friendship-based chance then decides.
        if (narra.getLookAngle().dot(toward) < 0.3
                || narra.getRandom().nextDouble() >= NarraConfig.parryChance(narra.getFriendship())) return false;
        parryTicks = NarraConfig.parryCooldown();
        narra.adventure.recordParry();
        narra.combat.cancel();
        narra.extras.prepareParry();
        narra.playSound(SoundEvents.TRIDENT_HIT, 0.6F, 1.3F);
        narra.level().broadcastEntityEvent(narra, (byte) 91);
        // An arrow is removed; a melee attacker is pushed away from her and answered with a
        // counter attack.
        if (direct instanceof AbstractArrow arrow) arrow.discard();
        else if (direct instanceof LivingEntity attacker) {
            attacker.knockback(0.3, narra.getX() - attacker.getX(), narra.getZ() - attacker.getZ());
            narra.combat.counter(attacker);
        }
        return true;
    }

    /** Her tick: bekleme süreleri, boss çubuğu, savaş sonu dostluk artışı,
     * kamp iyileşmesi ve diz çökmüşken bozulma kontrolü. */
    public void tick() {
        // Cooldowns are lowered by one per call and stop at zero.
        if (feedCooldown > 0) feedCooldown--;
        if (voidContactCooldown > 0) voidContactCooldown--;
        // In void form phase 0, any live phantom touching her box grown by 0.15 triggers
        // voidContact, which applies its own 40-tick cooldown.
        if (narra.getBossForm() == 2 && narra.getBossPhase() == 0
                && !narra.level().getEntitiesOfClass(VoidPhantomEntity.class,
                narra.getBoundingBox().inflate(0.15), phantom -> phantom.isAlive()
                        && phantom.getBoundingBox().intersects(narra.getBoundingBox().inflate(0.15))).isEmpty()) voidContact();
        if (parryTicks > 0) parryTicks--;
        if (restTicks > 0) restTicks--;
        if (narra.isBoss()) {
            bossBar.setName(Component.translatable(switch (narra.getBossForm()) {
                case 2 -> "narra.boss.void"; case 3 -> "narra.boss.unchained"; default -> "narra.boss.normal";
            }).withStyle(ChatFormatting.YELLOW));
            bossBar.setProgress(narra.getHealth() / narra.getMaxHealth());
            // Every 20 ticks, players within 64 blocks are added to the bar while in phase 0; all
            // other players are removed, so a kneeling boss hides the bar.
            if (narra.tickCount % 20 == 0 && narra.level() instanceof ServerLevel server) {
                for (ServerPlayer player : server.players()) {
                    if (narra.getBossPhase() == 0 && player.distanceToSqr(narra) <= 64.0 * 64.0) bossBar.addPlayer(player);
                    else bossBar.removePlayer(player);
                }
            }
        } else bossBar.removeAllPlayers();
        // Normal branch: not downed and not in a boss phase.
        if (!narra.isDowned() && narra.getBossPhase() == 0) {
            boolean fighting = narra.getTarget() != null && narra.getTarget().isAlive();
            // A live target restarts the gap count and cancels rest and camp pose.
            if (fighting) { wasFighting = true; combatGap = 0; restTicks = 0; narra.setCampPose(0); }
            else if (wasFighting && ++combatGap >= 20) {
                wasFighting = false;
                narra.moments.interrupt(); narra.combat.cancel();
                if (narra.isTame()) {
                    friend(2);
                    restTicks = 40;
                    narra.care.dialogue("combat");
                    narra.services.battleEnded();
                    narra.adventure.endBattle();
                    narra.getNavigation().stop();
                    narra.level().broadcastEntityEvent(narra, (byte) 90);
                }
            }
            // At friendship 30 or more, she looks at the owner once every 100 ticks while idle.
            if (narra.isTame() && !fighting && narra.getFriendship() >= 30
                    && narra.tickCount % 100 == 0 && narra.getOwner() != null)
                narra.getLookControl().setLookAt(narra.getOwner(), 15.0F, 25.0F);
            // Camp pose 2 heals one point every 100 ticks.
            if (narra.isTame() && !fighting && narra.getCampPose() == 2 && narra.tickCount % 100 == 0)
                narra.heal(1.0F);
            return;
        }
        // Downed or in a boss phase she is held still and cannot keep a target.
        narra.getNavigation().stop(); narra.setTarget(null);
        if (narra.canBeCorrupted()) {
            kneelingTicks++;
            // After 60 kneeling ticks, a Void Phantom within 3 blocks is looked for every 10
            // ticks, and finding one corrupts her.
            if (kneelingTicks >= 60 && narra.tickCount % 10 == 0
                    && !narra.level().getEntitiesOfClass(VoidPhantomEntity.class,
                    narra.getBoundingBox().inflate(3.0)).isEmpty()) corrupt();
        }
    }

    public boolean recovering() { return restTicks > 0; }

    /**
     * State changes happen only on the server; success is reported on both sides, PASS for a tame
     * companion with a non-permitted player, and null when no branch matches.
     */
    public InteractionResult interact(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        boolean client = narra.level().isClientSide;
        // An untamed boss swallows every interaction; bread in any phase but 2 only shows a hint.
        if (narra.isBoss() && !narra.isTame()) {
            if (narra.getBossPhase() == 1 && stack.is(ModItems.COLD_HEART.get())) {
                if (!client) {
                    consume(player, stack);
                    narra.getEntityData().set(NarraEntity.BOSS_PHASE, 2);
                    // Phase 2 starts at 30% health, e.g. 30 out of 100.
                    narra.setHealth(narra.getMaxHealth() * 0.3F);
                    narra.level().broadcastEntityEvent(narra, (byte) 7);
                }
                return InteractionResult.sidedSuccess(client);
            }
            if (narra.getBossPhase() == 2 && stack.is(Items.BREAD)) {
                if (!client) {
                    consume(player, stack);
                    // Taming clears the boss form and phase and restores normal attributes; max
                    // health is set before the full heal so the heal uses the companion maximum.
                    narra.tame(player);
                    NarraJournal.unlock(player, NarraJournal.TAMING);
                    narra.getEntityData().set(NarraEntity.BOSS_FORM, 0);
                    narra.getEntityData().set(NarraEntity.BOSS_PHASE, 0);
                    narra.getAttribute(Attributes.MAX_HEALTH).setBaseValue(NarraConfig.health());
                    narra.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(NarraConfig.damage());
                    narra.removeEffect(MobEffects.DAMAGE_BOOST);
                    narra.removeEffect(MobEffects.DAMAGE_RESISTANCE);
                    narra.setHealth(narra.getMaxHealth());
                    friend(10);
                    // command(0) runs after DOWNED is clear, so its downed check lets it reset
                    // pose and target.
                    command(0);
                    narra.care.dialogue("freedom");
                    narra.level().broadcastEntityEvent(narra, (byte) 7);
                }
                return InteractionResult.sidedSuccess(client);
            }
            if (!client && stack.is(Items.BREAD))
                player.displayClientMessage(Component.translatable("narra.boss_taming_hint"), true);
            return InteractionResult.sidedSuccess(client);
        }
        // Ownership, healing and command rights are checked separately, and each branch needs a
        // specific one.
        boolean owner = narra.isOwnedBy(player);
        boolean healer = narra.services.canHeal(player);
        boolean commander = narra.services.canCommand(player);
        if (owner || healer || commander) {
            // While downed only a healer holding a cold heart or a totem can revive her, at half
            // health; everyone else gets a hint.
            if (narra.isDowned()) {
                if (healer && (stack.is(ModItems.COLD_HEART.get()) || stack.is(Items.TOTEM_OF_UNDYING))) {
                    if (!client) {
                        consume(player, stack);
                        narra.getEntityData().set(NarraEntity.DOWNED, false);
                        narra.setHealth(narra.getMaxHealth() * 0.5F);
                        friend(5);
                        command(0);
                        narra.level().broadcastEntityEvent(narra, (byte) 7);
                    }
                } else if (!client) player.displayClientMessage(Component.translatable("narra.revive_hint"), true);
                return InteractionResult.sidedSuccess(client);
            }
            // Sneaking owners open the backpack menu; the entity id is written so the client menu
            // can find this entity.
            if (player.isShiftKeyDown() && owner) {
                if (player instanceof ServerPlayer sp) sp.openMenu(
                        new SimpleMenuProvider((i, inv, p) -> new NarraMenu(i, inv, narra), narra.getDisplayName()),
                        buf -> buf.writeVarInt(narra.getId()));
                return InteractionResult.sidedSuccess(client);
            }
            // An owner with an empty hand collects a pending offer before the sit toggle is
            // reached.
            if (owner && stack.isEmpty() && !player.isShiftKeyDown() && !narra.services.offered().isEmpty()) {
                if (!client) narra.services.receiveOffer(player);
                return InteractionResult.sidedSuccess(client);
            }
            if (healer && stack.is(Items.POTION)) {
                if (!client) narra.services.feedPotion(player, stack);
                return InteractionResult.sidedSuccess(client);
            }
            // Healing is twice the food's nutrition, at least 2, e.g. nutrition 5 heals 10 and
            // nutrition 0 heals 2.
            if (healer && stack.has(DataComponents.FOOD)) {
                if (!client && feedCooldown == 0) {
                    float healing = stack.get(DataComponents.FOOD).nutrition() * 2;
                    narra.personality.fed(stack);
                    consume(player, stack);
                    narra.heal(Math.max(2.0F, healing));
                    friend(3);
                    feedCooldown = 100; narra.care.dialogue("feed");
                    narra.level().broadcastEntityEvent(narra, (byte) 7);
                }
                return InteractionResult.sidedSuccess(client);
            }
            // An empty hand toggles between sitting (1) and following (0).
            if (commander && stack.isEmpty() && !player.isShiftKeyDown()) {
                if (!client) command(narra.isOrderedToSit() ? 0 : 1);
                return InteractionResult.sidedSuccess(client);
            }
            return null;
        }
        return narra.isTame() ? InteractionResult.PASS : null;
    }

    private void consume(Player player, ItemStack stack) {
        // Creative players keep the item.
        if (!player.getAbilities().instabuild) stack.shrink(1);
    }

    public void save(CompoundTag tag) {
        // The schema marker tells load that form numbers use the current meaning.
        tag.putInt("FormSchema", 1);
        tag.putInt("VoidContactCooldown", voidContactCooldown);
        tag.putInt("Friendship", narra.getFriendship());
        tag.putInt("CommandMode", narra.getCommandMode());
        tag.putInt("CombatMode", narra.getCombatMode());
        tag.putBoolean("CampEnabled", narra.isCampEnabled());
        tag.putBoolean("Downed", narra.isDowned());
        tag.putInt("BossForm", narra.getBossForm());
        tag.putInt("BossPhase", narra.getBossPhase());
        // The guard spot is stored as a packed long and only when set; load treats a missing key
        // as null.
        if (guardPosition != null) tag.putLong("GuardPosition", guardPosition.asLong());
        // Slots are copied into a fresh 27-entry list for ContainerHelper.
        NonNullList<ItemStack> items = NonNullList.withSize(27, ItemStack.EMPTY);
        for (int i = 0; i < 27; i++) items.set(i, bag.getItem(i));
        tag.put("Backpack", ContainerHelper.saveAllItems(new CompoundTag(), items, narra.level().registryAccess()));
    }

    public void load(CompoundTag tag) {
        var data = narra.getEntityData();
        data.set(NarraEntity.FRIENDSHIP, Math.clamp(tag.getInt("Friendship"), 0, 100));
        // Saves without CommandMode fall back to the sitting flag, giving 1 or 0.
        data.set(NarraEntity.COMMAND_MODE, tag.contains("CommandMode")
                ? Math.clamp(tag.getInt("CommandMode"), 0, 3) : (narra.isOrderedToSit() ? 1 : 0));
        data.set(NarraEntity.COMBAT_MODE, Math.clamp(tag.getInt("CombatMode"), 0, 2));
        // Camp is enabled by default when the key is missing.
        data.set(NarraEntity.CAMP_ENABLED, !tag.contains("CampEnabled") || tag.getBoolean("CampEnabled"));
        data.set(NarraEntity.DOWNED, tag.getBoolean("Downed"));
        int form = Math.clamp(tag.getInt("BossForm"), 0, 3);
        if (!tag.contains("FormSchema") && form == 1) form = 3; // FormSchema'sız kayıtlarda form 1, form 3 sayılır.
        // A tame companion never loads a boss form.
        if (narra.isTame()) form = 0;
        data.set(NarraEntity.BOSS_FORM, form);
        voidContactCooldown = Math.clamp(tag.getInt("VoidContactCooldown"), 0, 40);
        // Boss attributes are rebuilt and health keeps its fraction, e.g. 50/100 under a boss
        // maximum of 400 becomes 200.
        if (form != 0) {
            float fraction = narra.getHealth() / narra.getMaxHealth();
            narra.getAttribute(Attributes.MAX_HEALTH).setBaseValue(NarraConfig.bossHealth(form));
            narra.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(form == 1 ? 16.0 : 20.0);
            narra.setHealth(fraction * narra.getMaxHealth());
        }
        data.set(NarraEntity.BOSS_PHASE, Math.clamp(tag.getInt("BossPhase"), 0, 2));
        guardPosition = tag.contains("GuardPosition") ? BlockPos.of(tag.getLong("GuardPosition")) : null;
        NonNullList<ItemStack> items = NonNullList.withSize(27, ItemStack.EMPTY);
        // A missing Backpack compound reads as empty, so every slot loads empty.
        ContainerHelper.loadAllItems(tag.getCompound("Backpack"), items, narra.level().registryAccess());
        for (int i = 0; i < 27; i++) bag.setItem(i, items.get(i));
    }

    /**
     * Clears boss bar viewers so no player keeps the bar after she is gone.
     */
    public void removed() {
        bossBar.removeAllPlayers();
    }
}
