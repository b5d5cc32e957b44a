// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.JumpControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.AABB;
import org.jetbrains.annotations.Nullable;

// A living entity with AI: goal and target selectors, navigation, controls, target and drops.
public abstract class Mob extends LivingEntity {
    public final GoalSelector goalSelector = new GoalSelector();
    public final GoalSelector targetSelector = new GoalSelector();
    protected LookControl lookControl;
    protected MoveControl moveControl;
    protected JumpControl jumpControl;
    protected PathNavigation navigation;
    protected int xpReward;
    private LivingEntity target;
    private boolean persistenceRequired, noAi;
    private int ambientSoundTime;
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);
    private final Map<PathType, Float> pathfindingMalus = new EnumMap<>(PathType.class);

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        lookControl = new LookControl(this);
        moveControl = new MoveControl(this);
        jumpControl = new JumpControl(this);
        navigation = createNavigation(level);
        if (level != null && !level.isClientSide) registerGoals();
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0);
    }

    protected void registerGoals() {}
    protected PathNavigation createNavigation(Level level) { return new GroundPathNavigation(this, level); }
    public PathNavigation getNavigation() { return navigation; }
    public LookControl getLookControl() { return lookControl; }
    public MoveControl getMoveControl() { return moveControl; }
    public JumpControl getJumpControl() { return jumpControl; }
    @Nullable public LivingEntity getTarget() { return target; }
    public void setTarget(@Nullable LivingEntity target) { this.target = target; }
    public int getMaxHeadXRot() { return 40; }
    public int getMaxHeadYRot() { return 75; }
    public void setNoAi(boolean noAi) { this.noAi = noAi; }
    public void setPersistenceRequired() { persistenceRequired = true; }
    public void setDropChance(EquipmentSlot slot, float chance) { dropChances.put(slot, chance); }
    public void setPathfindingMalus(PathType type, float malus) { pathfindingMalus.put(type, malus); }
    public float getPathfindingMalus(PathType type) { return pathfindingMalus.getOrDefault(type, 0.0F); }
    @Override public boolean isEffectiveAi() { return super.isEffectiveAi() && !noAi; }

    @Override
    public void setSpeed(float speed) {
        super.setSpeed(speed);
        zza = speed;
    }

    // Every other tick (offset by id) the selectors run in full; between, only goals that ask to tick
    // every tick do. A rider's goals may not steer, and none may jump while in a boat.
    @Override
    protected void serverAiStep() {
        // This stub sets only the jump flag, and only from the boat check; Minecraft's Mob also
        // clears the move, look and jump flags while a mob rides it as the controlling passenger.
        goalSelector.setControlFlag(net.minecraft.world.entity.ai.goal.Goal.Flag.JUMP, !(getVehicle() instanceof Boat));
        if ((tickCount + getId()) % 2 == 0 || tickCount <= 1) {
            targetSelector.tick();
            goalSelector.tick();
        } else {
            targetSelector.tickRunningGoals(false);
            goalSelector.tickRunningGoals(false);
        }
        navigation.tick();
        customServerAiStep();
        moveControl.tick();
        lookControl.tick();
        jumpControl.tick();
    }

    protected void customServerAiStep() {}

    // Moving turns the body to the way it goes; the head stays within its reach of the body.
    @Override
    protected void tickHeadTurn() {
        double dx = getX() - xo, dz = getZ() - zo;
        if (dx * dx + dz * dz > 2.5E-7) yBodyRot = getYRot();
        float diff = net.minecraft.util.Mth.wrapDegrees(yHeadRot - yBodyRot);
        if (Math.abs(diff) > getMaxHeadYRot()) yBodyRot = yHeadRot - Math.signum(diff) * getMaxHeadYRot();
    }

    public boolean isWithinMeleeAttackRange(LivingEntity target) {
        double reach = Math.sqrt(2.04) - 0.6;
        AABB box = getBoundingBox().inflate(reach, 0.0, reach);
        return box.intersects(target.getBoundingBox());
    }

    // Attack damage (with the weapon's enchantments) dealt as a mob attack.
    public boolean doHurtTarget(Entity target) {
        DamageSource source = damageSources().mobAttack(this);
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        if (level() instanceof ServerLevel server) damage = EnchantmentHelper.modifyDamage(server, getMainHandItem(), target, source, damage);
        // Unlike Minecraft's Mob, this stub applies no knockback to the target after a hit.
        boolean hit = target.hurt(source, damage);
        if (hit) {
            if (level() instanceof ServerLevel server) EnchantmentHelper.doPostAttackEffects(server, target, source);
            setLastHurtMob(target);
        }
        return hit;
    }

    @Override
    public final InteractionResult interact(Player player, InteractionHand hand) {
        return isAlive() ? mobInteract(player, hand) : InteractionResult.PASS;
    }

    protected InteractionResult mobInteract(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    // Equipment drops by its drop chance (over 1: always, otherwise only after a player's hit).
    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = getItemBySlot(slot);
            float chance = dropChances.getOrDefault(slot, 0.085F);
            // Minecraft also keeps back items with an enchantment that prevents equipment drops,
            // and damages a dropped item whose chance is at most 1; this stub drops every chosen
            // item unchanged.
            if (!stack.isEmpty() && (recentlyHit || chance > 1.0F) && random.nextFloat() < chance) {
                spawnAtLocation(stack);
                setItemSlot(slot, ItemStack.EMPTY);
            }
        }
    }

    protected boolean isSunBurnTick() {
        // This stub has no light-level check, no random roll and no rain or powder snow check;
        // Minecraft's Mob needs brightness above 0.5, passes a random test scaled by that
        // brightness, and also skips rain and powder snow.
        return level().isDay() && !isInWater() && level().canSeeSky(BlockPos.containing(getEyePosition()));
    }

    @Nullable protected SoundEvent getAmbientSound() { return null; }
    public int getAmbientSoundInterval() { return 80; }

    public void playAmbientSound() {
        SoundEvent sound = getAmbientSound();
        if (sound != null) playSound(sound, 1.0F, (random.nextFloat() - random.nextFloat()) * 0.2F + 1.0F);
    }

    @Override
    public void baseTick() {
        super.baseTick();
        if (isAlive() && random.nextInt(1000) < ambientSoundTime++) {
            ambientSoundTime = -getAmbientSoundInterval();
            playAmbientSound();
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.put("HandItems", items(EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND));
        tag.put("ArmorItems", items(EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD));
        // Minecraft saves drop chances as HandDropChances and ArmorDropChances lists; this single
        // DropChances compound keyed by slot name is this stub's own format, so saves in
        // Minecraft's format are not read back here.
        CompoundTag chances = new CompoundTag();
        dropChances.forEach((slot, chance) -> chances.putFloat(slot.name(), chance));
        tag.put("DropChances", chances);
        tag.putBoolean("PersistenceRequired", persistenceRequired);
        tag.putBoolean("NoAI", noAi);
    }

    private ListTag items(EquipmentSlot... slots) {
        ListTag list = new ListTag();
        for (EquipmentSlot slot : slots) {
            ItemStack stack = getItemBySlot(slot);
            list.add(stack.isEmpty() ? new CompoundTag() : stack.save(level().registryAccess()));
        }
        return list;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("HandItems")) readItems(tag.getList("HandItems", 10), EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND);
        if (tag.contains("ArmorItems")) readItems(tag.getList("ArmorItems", 10), EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD);
        CompoundTag chances = tag.getCompound("DropChances");
        for (EquipmentSlot slot : EquipmentSlot.values()) if (chances.contains(slot.name())) dropChances.put(slot, chances.getFloat(slot.name()));
        if (tag.contains("PersistenceRequired")) persistenceRequired = tag.getBoolean("PersistenceRequired");
        if (tag.contains("NoAI")) noAi = tag.getBoolean("NoAI");
    }

    private void readItems(ListTag list, EquipmentSlot... slots) {
        for (int i = 0; i < slots.length && i < list.size(); i++)
            setItemSlot(slots[i], ItemStack.parseOptional(level().registryAccess(), list.getCompound(i)));
    }
}
