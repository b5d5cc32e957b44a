// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import org.jetbrains.annotations.Nullable;

// Health, attributes, effects, equipment, damage and death, sleeping, and walking by input.
public abstract class LivingEntity extends Entity {
    private static final EntityDataAccessor<Float> DATA_HEALTH_ID = SynchedEntityData.defineId(LivingEntity.class, EntityDataSerializers.FLOAT);
    private final AttributeMap attributes;
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    // The stacks whose attribute modifiers are applied, per slot.
    private final Map<EquipmentSlot, ItemStack> appliedEquipment = new EnumMap<>(EquipmentSlot.class);
    public float yBodyRot, yBodyRotO, yHeadRot, yHeadRotO;
    public float xxa, yya, zza;
    protected boolean jumping;
    private float speed;
    public int hurtTime, deathTime;
    protected float lastHurt;
    protected boolean dead;
    private LivingEntity lastHurtByMob, lastHurtMob;
    private int lastHurtByMobTimestamp, lastHurtMobTimestamp;
    private BlockPos sleepingPos;
    @Nullable private InteractionHand usingHand;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        setHealth(getMaxHealth());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_HEALTH_ID, 1.0F);
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE).add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR).add(Attributes.ARMOR_TOUGHNESS);
    }

    // ---- attributes and health ----

    @Nullable public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.getInstance(attribute); }
    public double getAttributeValue(Holder<Attribute> attribute) { return attributes.getValue(attribute); }
    public float getHealth() { return entityData.get(DATA_HEALTH_ID); }
    public void setHealth(float health) { entityData.set(DATA_HEALTH_ID, Math.clamp(health, 0.0F, getMaxHealth())); }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public int getArmorValue() { return (int) getAttributeValue(Attributes.ARMOR); }
    public boolean isDeadOrDying() { return getHealth() <= 0.0F; }
    @Override public boolean isAlive() { return !isRemoved() && getHealth() > 0.0F; }
    public boolean isBaby() { return false; }

    public void heal(float amount) {
        if (getHealth() > 0.0F) setHealth(getHealth() + amount);
    }

    // ---- effects ----

    public boolean addEffect(MobEffectInstance instance) {
        MobEffectInstance old = effects.get(instance.getEffect());
        if (old != null && !old.update(instance)) return false;
        if (old == null) effects.put(instance.getEffect(), old = instance);
        instance.getEffect().value().addAttributeModifiers(attributes, old.getAmplifier());
        return true;
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        if (effects.remove(effect) == null) return false;
        effect.value().removeAttributeModifiers(attributes);
        return true;
    }

    public boolean hasEffect(Holder<MobEffect> effect) { return effects.containsKey(effect); }
    @Nullable public MobEffectInstance getEffect(Holder<MobEffect> effect) { return effects.get(effect); }

    // ---- equipment (the stacks' attribute modifiers follow what is in each slot) ----

    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
        updateEquipmentModifiers();
    }

    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }
    public ItemStack getItemInHand(InteractionHand hand) { return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack); }
    public boolean isUsingItem() { return usingHand != null; }
    // Host-internal: raising what a hand holds (a drawn bow) and lowering it.
    public void startUsingItem(InteractionHand hand) { if (!getItemInHand(hand).isEmpty()) usingHand = hand; }
    public void stopUsingItem() { usingHand = null; }

    private void updateEquipmentModifiers() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack now = getItemBySlot(slot), before = appliedEquipment.getOrDefault(slot, ItemStack.EMPTY);
            if (now == before) continue;
            before.forEachModifier(slot, (attribute, modifier) -> {
                AttributeInstance instance = getAttribute(attribute);
                if (instance != null) instance.removeModifier(modifier.id());
            });
            now.forEachModifier(slot, (attribute, modifier) -> {
                AttributeInstance instance = getAttribute(attribute);
                if (instance != null) instance.addTransientModifier(modifier);
            });
            appliedEquipment.put(slot, now);
        }
    }

    // ---- damage and death ----

    // Invulnerability, then damage (a hit during the cooldown only deals what exceeds the last one),
    // LivingDamageEvent, knockback, and death at zero health.
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source) || level().isClientSide || isDeadOrDying()) return false;
        String kind = source.type().msgId();
        // Fire Resistance blocks only the damage types with message ids onFire and lava. Minecraft
        // checks the fire damage tag, which also covers in-fire, hot-floor and fireball damage.
        if (hasEffect(MobEffects.FIRE_RESISTANCE) && (kind.equals("onFire") || kind.equals("lava"))) return false;
        if (isSleeping()) stopSleeping();
        // Unlike Minecraft, no damage type skips this cooldown here, and a raised shield never
        // blocks a hit.
        boolean fresh = invulnerableTime <= 10;
        if (!fresh && amount <= lastHurt) return false;
        actuallyHurt(source, fresh ? amount : amount - lastHurt);
        lastHurt = amount;
        if (fresh) {
            invulnerableTime = 20;
            hurtTime = 10;
        }
        if (source.getEntity() instanceof LivingEntity attacker) {
            setLastHurtByMob(attacker);
            attacker.setLastHurtMob(this);
        }
        Entity direct = source.getDirectEntity();
        if (fresh && direct != null) knockback(0.4, direct.getX() - getX(), direct.getZ() - getZ());
        hurtMarked = true;
        if (isDeadOrDying()) {
            SoundEvent death = getDeathSound();
            if (death != null) playSound(death, 1.0F, 1.0F);
            die(source);
        } else if (fresh) {
            SoundEvent hurt = getHurtSound(source);
            if (hurt != null) playSound(hurt, 1.0F, 1.0F);
        }
        return true;
    }

    // Armor, then Resistance (20% per level), then health.
    protected void actuallyHurt(DamageSource source, float amount) {
        // Minecraft first subtracts absorption hearts and enchantment protection, but this stub
        // has neither. The armor formula matches Minecraft's. For example, 10 damage against armor
        // 10 and toughness 0 gives clamp(10 - 10/2, 2, 20) = 5, so 10 * (1 - 5/25) = 8 damage.
        if (!source.is(DamageTypeTags.BYPASSES_ARMOR)) {
            float armor = getArmorValue(), toughness = (float) getAttributeValue(Attributes.ARMOR_TOUGHNESS);
            float reduction = Math.clamp(armor - amount / (2.0F + toughness / 4.0F), armor * 0.2F, 20.0F);
            amount *= 1.0F - reduction / 25.0F;
        }
        // The tag that skips Resistance here is the invulnerability-bypassing one, where Minecraft
        // checks the resistance-bypassing tag. At amplifier 4 or above the factor clamps to 0, so
        // no damage is taken.
        MobEffectInstance resistance = getEffect(MobEffects.DAMAGE_RESISTANCE);
        if (resistance != null && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY))
            amount *= Math.max(0.0F, 1.0F - 0.2F * (resistance.getAmplifier() + 1));
        if (amount <= 0.0F) return;
        setHealth(getHealth() - amount);
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, source, amount));
    }

    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
        dead = true;
        // Only the subclass hook dropCustomDeathLoot runs. Unlike Minecraft, no loot table is
        // rolled and no experience or equipment is dropped.
        if (level() instanceof ServerLevel server && shouldDropLoot())
            dropCustomDeathLoot(server, source, source.getEntity() instanceof Player);
        level().broadcastEntityEvent(this, (byte) 3);
        setPose(Pose.DYING);
    }

    protected boolean shouldDropLoot() { return true; }
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {}

    // A dead entity leaves the level 20 ticks after dying.
    protected void tickDeath() {
        if (++deathTime >= 20 && !isRemoved()) remove(RemovalReason.KILLED);
    }

    @Nullable protected SoundEvent getHurtSound(DamageSource source) { return null; }
    @Nullable protected SoundEvent getDeathSound() { return null; }

    public void knockback(double strength, double x, double z) {
        strength *= 1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength <= 0.0) return;
        Vec3 old = getDeltaMovement(), push = new Vec3(x, 0.0, z).normalize().scale(strength);
        setDeltaMovement(old.x / 2.0 - push.x, onGround() ? Math.min(0.4, old.y / 2.0 + strength) : old.y, old.z / 2.0 - push.z);
    }

    public boolean canBeSeenAsEnemy() { return !isInvulnerable() && !isSpectator() && isAlive(); }
    public boolean canAttack(LivingEntity target) { return target.canBeSeenAsEnemy(); }

    public void setLastHurtByMob(@Nullable LivingEntity mob) {
        lastHurtByMob = mob;
        lastHurtByMobTimestamp = tickCount;
    }

    @Nullable public LivingEntity getLastHurtByMob() { return lastHurtByMob; }
    public int getLastHurtByMobTimestamp() { return lastHurtByMobTimestamp; }

    public void setLastHurtMob(Entity entity) {
        if (!(entity instanceof LivingEntity living)) return;
        lastHurtMob = living;
        lastHurtMobTimestamp = tickCount;
    }

    @Nullable public LivingEntity getLastHurtMob() { return lastHurtMob; }
    public int getLastHurtMobTimestamp() { return lastHurtMobTimestamp; }

    public boolean hasLineOfSight(Entity target) {
        if (target.level() != level()) return false;
        Vec3 from = getEyePosition(), to = target.getEyePosition();
        return to.distanceToSqr(from) <= 128.0 * 128.0
                && level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS;
    }

    // The pickup animation packet: nothing is drawn in the stand-in.
    public void take(Entity entity, int amount) {}

    // ---- sleeping ----

    public Optional<BlockPos> getSleepingPos() { return Optional.ofNullable(sleepingPos); }
    public boolean isSleeping() { return sleepingPos != null; }

    public void startSleeping(BlockPos pos) {
        if (isPassenger()) stopRiding();
        setBedOccupied(pos, true);
        setPose(Pose.SLEEPING);
        sleepingPos = pos;
        setPos(pos.getX() + 0.5, pos.getY() + 0.6875, pos.getZ() + 0.5);
        setDeltaMovement(Vec3.ZERO);
    }

    public void stopSleeping() {
        if (sleepingPos != null) setBedOccupied(sleepingPos, false);
        sleepingPos = null;
        setPose(Pose.STANDING);
    }

    // A bed is occupied while someone sleeps in it; on waking he gets up on a free spot beside it.
    private void setBedOccupied(BlockPos pos, boolean occupied) {
        BlockState state = level().getBlockState(pos);
        if (!(state.getBlock() instanceof BedBlock)) return;
        level().setBlockAndUpdate(pos, state.setValue(BedBlock.OCCUPIED, occupied));
        if (!occupied) for (Direction side : Direction.Plane.HORIZONTAL) {
            Vec3 spot = Vec3.atBottomCenterOf(pos.relative(side));
            if (!level().getBlockState(pos.relative(side).below()).isSolid() || !level().noCollision(this, getBoundingBox().move(spot.subtract(position())))) continue;
            setPos(spot.x, spot.y, spot.z);
            return;
        }
    }

    // ---- ticking and movement ----

    @Override
    public void baseTick() {
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        super.baseTick();
        if (invulnerableTime > 0) invulnerableTime--;
        if (hurtTime > 0) hurtTime--;
        if (isAlive() && isEyeInFluid(net.minecraft.tags.FluidTags.WATER) && !hasEffect(MobEffects.WATER_BREATHING)) {
            setAirSupply(getAirSupply() - 1);
            if (getAirSupply() <= -20) {
                setAirSupply(0);
                hurt(damageSources().drown(), 2.0F);
            }
        } else if (getAirSupply() < getMaxAirSupply()) {
            setAirSupply(Math.min(getAirSupply() + 4, getMaxAirSupply()));
        }
        if (lastHurtByMob != null && (!lastHurtByMob.isAlive() || tickCount - lastHurtByMobTimestamp > 100)) setLastHurtByMob(null);
        for (MobEffectInstance effect : List.copyOf(effects.values()))
            if (!effect.tick(this)) removeEffect(effect.getEffect());
        if (isDeadOrDying()) tickDeath();
    }

    @Override
    public void tick() {
        super.tick();
        updateEquipmentModifiers();
        if (!isRemoved()) aiStep();
        tickHeadTurn();
    }

    // Without AI of its own an entity faces where it is turned.
    protected void tickHeadTurn() { yBodyRot = yHeadRot = getYRot(); }

    public void aiStep() {
        // A sleeping player lies still; a sleeping mob keeps its goals, which wake it.
        if (isDeadOrDying() || isSleeping() && this instanceof Player) {
            jumping = false;
            xxa = zza = 0.0F;
        } else if (isEffectiveAi()) {
            serverAiStep();
        }
        // A ground jump is always exactly 0.42. Minecraft also adds Jump Boost, scales by the
        // block's jump factor and waits a short delay between jumps, none of which this stub does.
        if (jumping) {
            if (isInWater() || isInLava()) setDeltaMovement(getDeltaMovement().add(0.0, 0.04, 0.0));
            else if (onGround()) setDeltaMovement(getDeltaMovement().x, 0.42, getDeltaMovement().z);
        }
        if (!isPassenger() && isControlledByLocalInstance()) travel(new Vec3(xxa, yya, zza));
    }

    protected void serverAiStep() {}

    // Input accelerates by the speed on the ground, little in the air; water slows everything down.
    public void travel(Vec3 input) {
        double gravity = getGravity();
        if (isInWater()) {
            moveRelative(0.02F, input);
            move(MoverType.SELF, getDeltaMovement());
            Vec3 d = getDeltaMovement().scale(0.8);
            setDeltaMovement(d.x, d.y - gravity / 16.0, d.z);
            return;
        }
        boolean ground = onGround();
        moveRelative(ground ? getSpeed() : 0.02F, input);
        move(MoverType.SELF, getDeltaMovement());
        Vec3 d = getDeltaMovement();
        // Ground friction is fixed at 0.546, which is Minecraft's value for ordinary blocks. Ice,
        // slime and other slippery blocks therefore act like plain ground here. Lava has no branch
        // of its own, so it moves an entity as air does, where Minecraft slows it more.
        double friction = ground ? 0.546 : 0.91;
        setDeltaMovement(d.x * friction, (d.y - gravity) * 0.98, d.z * friction);
    }

    @Override protected double getDefaultGravity() { return 0.08; }
    @Override public float maxUpStep() { return 0.6F; }
    public float getSpeed() { return speed; }
    public void setSpeed(float speed) { this.speed = speed; }
    public void setJumping(boolean jumping) { this.jumping = jumping; }
    public void setYya(float yya) { this.yya = yya; }
    public void setZza(float zza) { this.zza = zza; }
    public boolean isFallFlying() { return getSharedFlag(7); }

    // Walk-cycle bookkeeping for rendering: nothing is drawn in the stand-in.
    public void calculateEntityAnimation(boolean includeHeight) {}

    @Override public void setYHeadRot(float yHeadRot) { this.yHeadRot = yHeadRot; }
    @Override protected float getViewYRot() { return yHeadRot; }

    // ---- NBT ----

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Health", getHealth());
        tag.putInt("HurtTime", hurtTime);
        tag.putInt("DeathTime", deathTime);
        tag.put("attributes", attributes.save());
        ListTag list = new ListTag();
        for (MobEffectInstance effect : effects.values()) list.add(effect.save());
        tag.put("active_effects", list);
        if (sleepingPos != null) {
            tag.putInt("SleepingX", sleepingPos.getX());
            tag.putInt("SleepingY", sleepingPos.getY());
            tag.putInt("SleepingZ", sleepingPos.getZ());
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("attributes")) attributes.load(tag.getList("attributes", 10));
        if (tag.contains("active_effects")) {
            ListTag list = tag.getList("active_effects", 10);
            for (int i = 0; i < list.size(); i++) {
                MobEffectInstance effect = MobEffectInstance.load(list.getCompound(i));
                if (effect != null) addEffect(effect);
            }
        }
        if (tag.contains("Health")) setHealth(tag.getFloat("Health"));
        if (tag.contains("HurtTime")) hurtTime = tag.getInt("HurtTime");
        if (tag.contains("DeathTime")) deathTime = tag.getInt("DeathTime");
        if (tag.contains("SleepingX")) {
            sleepingPos = new BlockPos(tag.getInt("SleepingX"), tag.getInt("SleepingY"), tag.getInt("SleepingZ"));
            setPose(Pose.SLEEPING);
        }
    }
}
