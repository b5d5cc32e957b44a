// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

// Anything that lives in a level: id, UUID, position, motion, box, rotations, riding, synched
// data, NBT, and movement that stops at solid blocks.
public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    protected static final EntityDataAccessor<Byte> DATA_SHARED_FLAGS_ID = SynchedEntityData.defineId(Entity.class, EntityDataSerializers.BYTE);
    protected static final EntityDataAccessor<Pose> DATA_POSE = SynchedEntityData.defineId(Entity.class, EntityDataSerializers.POSE);
    private final EntityType<?> type;
    private final Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    private Vec3 position = Vec3.ZERO;
    private AABB bb;
    public double xo, yo, zo;
    private float yRot, xRot;
    public float yRotO, xRotO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean onGround;
    public boolean horizontalCollision, verticalCollision, hurtMarked, noPhysics;
    public float fallDistance;
    public int tickCount;
    public int invulnerableTime;
    private final List<Entity> passengers = new ArrayList<>();
    private Entity vehicle;
    private CompoundTag persistentData;
    private final Set<String> tags = new HashSet<>();
    private RemovalReason removalReason;
    private boolean noGravity, invulnerable, wasTouchingWater;
    private int remainingFireTicks;
    private int airSupply = 300;
    private float moveDist, nextStep = 1.0F;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        setPos(0.0, 0.0, 0.0);
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        // Only flags and pose are synched here; Minecraft's Entity also syncs air supply, custom
        // name, silence, no-gravity and frozen ticks.
        builder.define(DATA_SHARED_FLAGS_ID, (byte) 0);
        builder.define(DATA_POSE, Pose.STANDING);
        defineSynchedData(builder);
        entityData = builder.build();
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);
    protected abstract void readAdditionalSaveData(CompoundTag tag);
    protected abstract void addAdditionalSaveData(CompoundTag tag);

    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {}

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public SynchedEntityData getEntityData() { return entityData; }
    public RandomSource getRandom() { return random; }
    public DamageSources damageSources() { return level.damageSources(); }

    // ---- position, box and rotation ----

    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public Vec3 position() { return position; }
    public BlockPos blockPosition() { return BlockPos.containing(position); }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
        float w = getBbWidth() / 2.0F;
        bb = new AABB(x - w, y, z - w, x + w, y + getBbHeight(), z + w);
    }

    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }
    public AABB getBoundingBox() { return bb; }
    /**
     * Fixed per type here; in Minecraft size varies with pose and scale, and a type may set an eye
     * height other than 85% of its height.
     */
    public float getBbWidth() { return type.getWidth(); }
    public float getBbHeight() { return type.getHeight(); }
    public float getEyeHeight() { return getBbHeight() * 0.85F; }
    public double getEyeY() { return getY() + getEyeHeight(); }
    public Vec3 getEyePosition() { return new Vec3(getX(), getEyeY(), getZ()); }
    public Vec3 getEyePosition(float partialTick) { return getPosition(partialTick).add(0.0, getEyeHeight(), 0.0); }

    public Vec3 getPosition(float partialTick) {
        return new Vec3(Mth.lerp(partialTick, xo, getX()), Mth.lerp(partialTick, yo, getY()), Mth.lerp(partialTick, zo, getZ()));
    }

    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float yRot) { if (Float.isFinite(yRot)) this.yRot = yRot; }
    public void setXRot(float xRot) { if (Float.isFinite(xRot)) this.xRot = Math.clamp(xRot % 360.0F, -90.0F, 90.0F); }
    public void setYHeadRot(float yHeadRot) {}
    // The yaw the entity looks along (living entities use their head).
    protected float getViewYRot() { return getYRot(); }

    public Vec3 getLookAngle() {
        double pitch = xRot * Math.PI / 180.0, yaw = -getViewYRot() * Math.PI / 180.0;
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        setOldPosAndRot();
    }

    public void moveTo(double x, double y, double z) { moveTo(x, y, z, yRot, xRot); }
    public void moveTo(Vec3 pos) { moveTo(pos.x, pos.y, pos.z); }
    public void teleportTo(double x, double y, double z) { moveTo(x, y, z); }

    // Called by the level before each tick; the old values are what rendering interpolates from.
    public void setOldPosAndRot() {
        xo = getX();
        yo = getY();
        zo = getZ();
        yRotO = yRot;
        xRotO = xRot;
    }

    public void lookAt(EntityAnchorArgument.Anchor anchor, Vec3 target) {
        Vec3 from = anchor.apply(this);
        double dx = target.x - from.x, dy = target.y - from.y, dz = target.z - from.z;
        setXRot(Mth.wrapDegrees((float) -(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)) * 180.0 / Math.PI)));
        setYRot(Mth.wrapDegrees((float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0F));
        setYHeadRot(getYRot());
        xRotO = getXRot();
        yRotO = getYRot();
    }

    public double distanceToSqr(double x, double y, double z) { return position.distanceToSqr(x, y, z); }
    public double distanceToSqr(Vec3 pos) { return position.distanceToSqr(pos); }
    public double distanceToSqr(Entity other) { return distanceToSqr(other.position()); }
    public float distanceTo(Entity other) { return (float) Math.sqrt(distanceToSqr(other)); }

    // Render culling by distance, scaled by the entity's size.
    public boolean shouldRender(double x, double y, double z) {
        double size = (getBbWidth() * 2.0 + getBbHeight()) / 3.0 * 64.0;
        return distanceToSqr(x, y, z) < size * size;
    }

    // ---- motion ----

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { deltaMovement = motion; }
    public void setDeltaMovement(double x, double y, double z) { setDeltaMovement(new Vec3(x, y, z)); }
    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }
    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }
    protected double getDefaultGravity() { return 0.0; }
    protected double getGravity() { return isNoGravity() ? 0.0 : getDefaultGravity(); }
    public float maxUpStep() { return 0.0F; }
    public int getMaxFallDistance() { return 3; }

    // Adds the input, turned by the yaw, to the motion.
    public void moveRelative(float amount, Vec3 input) {
        double len = input.lengthSqr();
        if (len < 1.0E-7) return;
        Vec3 v = (len > 1.0 ? input.normalize() : input).scale(amount);
        double sin = Math.sin(yRot * Math.PI / 180.0), cos = Math.cos(yRot * Math.PI / 180.0);
        setDeltaMovement(deltaMovement.add(v.x * cos - v.z * sin, v.y, v.z * cos + v.x * sin));
    }

    // Moves by the given amount, stopped by the solid blocks in the way; a low ledge is stepped up.
    public void move(MoverType type, Vec3 motion) {
        // The mover type is ignored here; Minecraft uses it for piston and shulker moves and also
        // slows motion by block speed factors and stuck-in-block multipliers.
        if (noPhysics) {
            setPos(getX() + motion.x, getY() + motion.y, getZ() + motion.z);
            return;
        }
        AABB box = getBoundingBox();
        float step = maxUpStep();
        List<AABB> blocks = new ArrayList<>();
        // Only block boxes here; Minecraft also collides with solid entities such as boats and
        // shulkers, and with the world border.
        level.getBlockCollisions(this, box.expandTowards(motion).expandTowards(0.0, step, 0.0)).forEach(blocks::add);
        Vec3 moved = collide(box, motion, blocks);
        if (step > 0.0F && (moved.x != motion.x || moved.z != motion.z) && (onGround || motion.y < 0.0 && moved.y != motion.y)) {
            Vec3 up = collide(box, new Vec3(motion.x, step, motion.z), blocks);
            Vec3 down = collide(box.move(up), new Vec3(0.0, Math.min(motion.y, 0.0) - up.y, 0.0), blocks);
            if (up.horizontalDistanceSqr() > moved.horizontalDistanceSqr() + 1.0E-7) moved = up.add(down);
        }
        setPos(getX() + moved.x, getY() + moved.y, getZ() + moved.z);
        boolean xHit = Math.abs(moved.x - motion.x) > 1.0E-7, zHit = Math.abs(moved.z - motion.z) > 1.0E-7;
        horizontalCollision = xHit || zHit;
        verticalCollision = moved.y != motion.y;
        onGround = verticalCollision && motion.y < 0.0;
        // Landing only clears fallDistance here; Minecraft first passes it to causeFallDamage.
        if (onGround) fallDistance = 0.0F;
        else if (moved.y < 0.0) fallDistance -= (float) moved.y;
        Vec3 d = getDeltaMovement();
        // Vertical motion is always zeroed on a hit here; in Minecraft the block landed on
        // decides, so slime and beds bounce.
        setDeltaMovement(xHit ? 0.0 : d.x, verticalCollision ? 0.0 : d.y, zHit ? 0.0 : d.z);
        if (onGround) {
            moveDist += (float) moved.horizontalDistance() * 0.6F;
            if (moveDist > nextStep) {
                nextStep = (int) moveDist + 1;
                BlockPos on = BlockPos.containing(position.add(0.0, -0.2, 0.0));
                BlockState state = level.getBlockState(on);
                if (!state.isAir()) playStepSound(on, state);
            }
        }
    }

    // Y first, then the larger horizontal axis, as the game does.
    private static Vec3 collide(AABB box, Vec3 motion, List<AABB> blocks) {
        double dy = clip(blocks, box, 1, motion.y);
        box = box.move(0.0, dy, 0.0);
        double dx, dz;
        if (Math.abs(motion.x) >= Math.abs(motion.z)) {
            dx = clip(blocks, box, 0, motion.x);
            dz = clip(blocks, box.move(dx, 0.0, 0.0), 2, motion.z);
        } else {
            dz = clip(blocks, box, 2, motion.z);
            dx = clip(blocks, box.move(0.0, 0.0, dz), 0, motion.x);
        }
        return new Vec3(dx, dy, dz);
    }

    private static double clip(List<AABB> blocks, AABB box, int axis, double d) {
        if (d == 0.0) return 0.0;
        for (AABB b : blocks) {
            if (!overlaps(b, box, (axis + 1) % 3) || !overlaps(b, box, (axis + 2) % 3)) continue;
            if (d > 0.0 && lo(b, axis) >= hi(box, axis) - 1.0E-7) d = Math.min(d, lo(b, axis) - hi(box, axis));
            else if (d < 0.0 && hi(b, axis) <= lo(box, axis) + 1.0E-7) d = Math.max(d, hi(b, axis) - lo(box, axis));
        }
        return d;
    }

    private static boolean overlaps(AABB a, AABB b, int axis) { return lo(a, axis) < hi(b, axis) - 1.0E-7 && hi(a, axis) > lo(b, axis) + 1.0E-7; }
    private static double lo(AABB b, int axis) { return axis == 0 ? b.minX : axis == 1 ? b.minY : b.minZ; }
    private static double hi(AABB b, int axis) { return axis == 0 ? b.maxX : axis == 1 ? b.maxY : b.maxZ; }

    protected void playStepSound(BlockPos pos, BlockState state) {
        SoundType sound = state.getSoundType(level, pos, this);
        playSound(sound.getStepSound(), sound.getVolume() * 0.15F, sound.getPitch());
    }

    // ---- ticking ----

    public void tick() { baseTick(); }

    public void baseTick() {
        // Minecraft only drops a removed vehicle here and places riders in rideTick, run after the
        // vehicle's own tick.
        if (vehicle != null) {
            if (vehicle.isRemoved()) stopRiding();
            else vehicle.positionRider(this);
        }
        tickCount++;
        wasTouchingWater = isInFluid(FluidTags.WATER);
        if (wasTouchingWater) {
            fallDistance = 0.0F;
            remainingFireTicks = 0;
        }
        // No fire-immunity check here; Minecraft spares fire-immune types lava damage and burning,
        // and also damages entities below the world.
        if (isInLava()) {
            remainingFireTicks = Math.max(remainingFireTicks, 300);
            hurt(damageSources().lava(), 4.0F);
            fallDistance *= 0.5F;
        }
        if (remainingFireTicks > 0) {
            if (remainingFireTicks % 20 == 0 && !isInLava()) hurt(damageSources().onFire(), 1.0F);
            remainingFireTicks--;
        }
    }

    public boolean isInWater() { return wasTouchingWater; }
    public boolean isInLava() { return isInFluid(FluidTags.LAVA); }
    public boolean isUnderWater() { return isEyeInFluid(FluidTags.WATER); }
    /**
     * Looks only at the eye's block here; Minecraft compares a point just below the eye with the
     * fluid's surface height, cached once per tick.
     */
    public boolean isEyeInFluid(TagKey<Fluid> fluid) { return level.getFluidState(BlockPos.containing(getEyePosition())).is(fluid); }

    private boolean isInFluid(TagKey<Fluid> fluid) {
        AABB box = getBoundingBox();
        BlockPos from = BlockPos.containing(box.minX + 0.001, box.minY + 0.001, box.minZ + 0.001);
        BlockPos to = BlockPos.containing(box.maxX - 0.001, box.maxY - 0.001, box.maxZ - 0.001);
        // Any block of the fluid counts here; Minecraft also needs the fluid's surface to reach
        // the box's bottom.
        for (BlockPos pos : BlockPos.betweenClosed(from, to)) if (level.getFluidState(pos).is(fluid)) return true;
        return false;
    }

    public boolean isOnFire() { return remainingFireTicks > 0; }
    public void setRemainingFireTicks(int ticks) { remainingFireTicks = ticks; }
    public int getAirSupply() { return airSupply; }
    public void setAirSupply(int air) { airSupply = air; }
    public int getMaxAirSupply() { return 300; }

    // ---- flags and pose ----

    protected boolean getSharedFlag(int flag) { return (entityData.get(DATA_SHARED_FLAGS_ID) & 1 << flag) != 0; }

    protected void setSharedFlag(int flag, boolean set) {
        byte b = entityData.get(DATA_SHARED_FLAGS_ID);
        entityData.set(DATA_SHARED_FLAGS_ID, (byte) (set ? b | 1 << flag : b & ~(1 << flag)));
    }

    public boolean isShiftKeyDown() { return getSharedFlag(1); }
    public void setShiftKeyDown(boolean down) { setSharedFlag(1, down); }
    public void setPose(Pose pose) { entityData.set(DATA_POSE, pose); }
    public boolean isSpectator() { return false; }

    // ---- life ----

    public boolean hurt(DamageSource source, float amount) { return false; }

    public boolean isInvulnerableTo(DamageSource source) {
        // Minecraft also lets creative players hurt invulnerable entities, and makes fire-immune
        // and fall-immune types ignore fire and fall damage.
        return isRemoved() || invulnerable && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    public boolean isInvulnerable() { return invulnerable; }
    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }
    public boolean isAlive() { return !isRemoved(); }
    public boolean isRemoved() { return removalReason != null; }
    public void discard() { remove(RemovalReason.DISCARDED); }

    // The level drops removed entities at the end of its tick.
    public void remove(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
        ejectPassengers();
        stopRiding();
    }

    /**
     * Holds two of Minecraft's reasons; its unload and dimension-change reasons are absent.
     */
    public enum RemovalReason {
        KILLED, DISCARDED
    }

    public boolean isAlliedTo(Entity other) { return false; }
    public InteractionResult interact(Player player, InteractionHand hand) { return InteractionResult.PASS; }
    public void handleEntityEvent(byte id) {}
    public boolean isEffectiveAi() { return !level.isClientSide; }
    public boolean isControlledByLocalInstance() { return isEffectiveAi(); }

    // ---- riding ----

    public boolean startRiding(Entity vehicle) { return startRiding(vehicle, false); }

    // Forcing skips the vehicle's own passenger rule.
    public boolean startRiding(Entity vehicle, boolean force) {
        // Only a direct self-ride is refused here; Minecraft also refuses a vehicle that rides
        // this entity further up its chain, and checks canRide unless forced.
        if (vehicle == this.vehicle || vehicle == this || !force && !vehicle.canAddPassenger(this)) return false;
        if (isPassenger()) stopRiding();
        setPose(Pose.STANDING);
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        vehicle.positionRider(this);
        return true;
    }

    public void stopRiding() {
        if (vehicle == null) return;
        Entity old = vehicle;
        vehicle = null;
        old.passengers.remove(this);
    }

    protected boolean canAddPassenger(Entity passenger) { return passengers.isEmpty(); }
    protected void positionRider(Entity passenger) { passenger.setPos(getX(), getY() + getBbHeight(), getZ()); }
    public void ejectPassengers() { for (Entity p : List.copyOf(passengers)) p.stopRiding(); }
    public List<Entity> getPassengers() { return List.copyOf(passengers); }
    @Nullable public Entity getVehicle() { return vehicle; }
    public boolean isPassenger() { return vehicle != null; }
    public boolean isVehicle() { return !passengers.isEmpty(); }

    // ---- data ----

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    public Set<String> getTags() { return tags; }
    public boolean addTag(String tag) { return tags.size() < 1024 && tags.add(tag); }

    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Pos, Motion and Rotation are X, Y, Z compounds here, while Minecraft writes lists (two
        // floats for rotation) and stores Fire and Air as shorts, so its saved data does not load
        // through this stub.
        tag.put("Pos", vec(getX(), getY(), getZ()));
        tag.put("Motion", vec(deltaMovement.x, deltaMovement.y, deltaMovement.z));
        tag.put("Rotation", vec(yRot, xRot, 0.0));
        tag.putFloat("FallDistance", fallDistance);
        tag.putInt("Fire", remainingFireTicks);
        tag.putInt("Air", airSupply);
        tag.putBoolean("OnGround", onGround);
        tag.putBoolean("Invulnerable", invulnerable);
        tag.putBoolean("NoGravity", noGravity);
        tag.putUUID("UUID", uuid);
        ListTag list = new ListTag();
        for (String t : tags) list.add(StringTag.valueOf(t));
        tag.put("Tags", list);
        if (persistentData != null) tag.put("NeoForgeData", persistentData);
        addAdditionalSaveData(tag);
        return tag;
    }

    // Reads what the tag holds and keeps the rest, so partial data (spawn eggs) loads onto an entity.
    public void load(CompoundTag tag) {
        if (tag.contains("Pos")) {
            CompoundTag p = tag.getCompound("Pos");
            setPos(p.getDouble("X"), p.getDouble("Y"), p.getDouble("Z"));
            setOldPosAndRot();
        }
        if (tag.contains("Motion")) {
            CompoundTag m = tag.getCompound("Motion");
            setDeltaMovement(m.getDouble("X"), m.getDouble("Y"), m.getDouble("Z"));
        }
        if (tag.contains("Rotation")) {
            CompoundTag r = tag.getCompound("Rotation");
            setYRot((float) r.getDouble("X"));
            setXRot((float) r.getDouble("Y"));
            setYHeadRot(getYRot());
        }
        if (tag.contains("FallDistance")) fallDistance = tag.getFloat("FallDistance");
        if (tag.contains("Fire")) remainingFireTicks = tag.getInt("Fire");
        if (tag.contains("Air")) airSupply = tag.getInt("Air");
        if (tag.contains("OnGround")) onGround = tag.getBoolean("OnGround");
        if (tag.contains("Invulnerable")) invulnerable = tag.getBoolean("Invulnerable");
        if (tag.contains("NoGravity")) noGravity = tag.getBoolean("NoGravity");
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        if (tag.contains("Tags")) {
            tags.clear();
            ListTag list = tag.getList("Tags", 8);
            for (int i = 0; i < list.size(); i++) tags.add(list.getString(i));
        }
        if (tag.contains("NeoForgeData")) persistentData = tag.getCompound("NeoForgeData");
        readAdditionalSaveData(tag);
    }

    private static CompoundTag vec(double x, double y, double z) {
        CompoundTag tag = new CompoundTag();
        tag.putDouble("X", x);
        tag.putDouble("Y", y);
        tag.putDouble("Z", z);
        return tag;
    }

    // ---- client sync (the stand-in's client shares the server's entities) ----

    public void recreateFromPacket(ClientboundAddEntityPacket packet) {
        syncPacketPositionCodec(packet.getX(), packet.getY(), packet.getZ());
        moveTo(packet.getX(), packet.getY(), packet.getZ(), packet.getYRot(), packet.getXRot());
        setId(packet.getId());
        setUUID(packet.getUUID());
    }

    /**
     * Empty here; Minecraft stores the position as the base for later relative move packets.
     */
    public void syncPacketPositionCodec(double x, double y, double z) {}

    public void lerpTo(double x, double y, double z, float yRot, float xRot, int steps) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
    }

    // ---- names, sounds, drops ----

    public Component getName() { return type.getDescription(); }
    /**
     * Custom names, team formatting and hover text are left out here; in Minecraft getName returns
     * a custom name when one is set.
     */
    public Component getDisplayName() { return getName(); }
    public SoundSource getSoundSource() { return SoundSource.NEUTRAL; }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        // No silence check here; Minecraft plays nothing for a silent entity.
        level.playSound(null, getX(), getY(), getZ(), sound, getSoundSource(), volume, pitch);
    }

    @Nullable
    public ItemEntity spawnAtLocation(ItemStack stack) {
        if (stack.isEmpty() || level.isClientSide) return null;
        ItemEntity item = new ItemEntity(level, getX(), getY(), getZ(), stack);
        item.setDefaultPickUpDelay();
        level.addFreshEntity(item);
        return item;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + id + ", " + String.format("%.2f, %.2f, %.2f", getX(), getY(), getZ()) + "]";
    }
}
