/*
 * A fishing bobber owned by a companion rather than a player. cast records the companion's id in
 * synced data, a water target, a start point and a random wait. The server-side tick then flies
 * the hook along an arc and bobs it on the water until age reaches wait + 32. At that point
 * catchFish rolls the vanilla fishing loot into the companion's bag and starts the reel moment.
 * The hook discards itself as soon as any condition fails, and it saves nothing, so a reloaded
 * hook has no target and is dropped on its first tick.
 */
package com.obsavik.narracompanion.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

public final class NarraFishingHook extends FishingHook {
    /**
     * Synced so clients can resolve the companion by entity id; it is 0 until cast runs.
     */
    private static final EntityDataAccessor<Integer> COMPANION = SynchedEntityData.defineId(NarraFishingHook.class, EntityDataSerializers.INT);
    private Vec3 water;
    private Vec3 start;
    private int age;
    private int wait;
    /**
     * Gravity is off because tick sets the position directly.
     */
    public NarraFishingHook(EntityType<? extends NarraFishingHook> type, Level level) { super(type, level); setNoGravity(true); }
    protected void defineSynchedData(SynchedEntityData.Builder builder) { super.defineSynchedData(builder); builder.define(COMPANION, 0); }
    /**
     * Returns null when the id does not resolve to a NarraEntity.
     */
    public NarraEntity companion() { return level().getEntity(entityData.get(COMPANION)) instanceof NarraEntity narra ? narra : null; }
    public void cast(NarraEntity n, BlockPos p) {
        setOwner(n);
        entityData.set(COMPANION, n.getId());
        // Aims at the block's horizontal centre, 0.88 above its base.
        water = new Vec3(p.getX() + .5, p.getY() + .88, p.getZ() + .5);
        start = n.getEyePosition().add(n.getLookAngle().scale(.4));
        setPos(start);
        // The wait is 100 to 600 ticks.
        wait = 100 + n.getRandom().nextInt(501);
    }

    // Flies along an arc to the water for 12 ticks, then bobs until the catch.
    @Override public void tick() {
        // baseTick is called instead of super.tick, so vanilla hook motion and bite logic never
        // run.
        baseTick();
        if (level().isClientSide) return;
        NarraEntity n = companion();
        // Discards when the companion is gone or unsafe, the FISH moment has ended, the rod is
        // gone, the owner is not a fishing server player, there is no target, or the companion is
        // over 12 blocks away.
        if (n == null || !n.habits.safe() || n.moments.current() != NarraHabits.FISH || n.habits.fishingRod().isEmpty()
                || !(n.getOwner() instanceof ServerPlayer p) || !n.habits.ownerFishing()
                || water == null || n.distanceToSqr(water) > 144) { discard(); return; }
        age++;
        // Arcs for 12 ticks: at age 6, f = 0.5, so the hook is halfway along and sin(π/2) * 0.7 =
        // 0.7 blocks above the straight line.
        if (age <= 12) { double f = age / 12D; setPos(start.lerp(water, f).add(0, Math.sin(f * Math.PI) * .7, 0)); return; }
        BlockPos pos = BlockPos.containing(water);
        // Once landed, the hook needs water at the target and air above it.
        if (!level().getFluidState(pos).is(FluidTags.WATER) || !level().getBlockState(pos.above()).isAir()) { discard(); return; }
        setPos(water.add(0, Math.sin(age * .16) * .035, 0));
        if (age % 40 == 0) ((ServerLevel) level()).sendParticles(ParticleTypes.FISHING, getX(), getY(), getZ(), 2, .12, 0, .12, 0);
        // The catch lands at wait + 32; with a wait of 100 it comes at age 132.
        if (age >= wait + 32) catchFish(n);
    }

    /**
     * Checks a 5x3x5 box: layers at or below the target must be water sources, the layer above
     * must be air, and any unloaded chunk fails the check.
     */
    public boolean isOpenWaterFishing() {
        if (water == null) return false;
        BlockPos p = BlockPos.containing(water);
        for (BlockPos q : BlockPos.betweenClosed(p.offset(-2, -1, -2), p.offset(2, 1, 2))) {
            if (!level().hasChunkAt(q)) return false;
            if (q.getY() <= p.getY()) { if (!level().getFluidState(q).isSource() || !level().getFluidState(q).is(FluidTags.WATER)) return false; }
            else if (!level().getBlockState(q).isAir()) return false;
        }
        return true;
    }

    private void catchFish(NarraEntity n) {
        ServerLevel l = (ServerLevel) level(); ItemStack rod = n.habits.fishingRod();
        // The hook is passed as this entity and the companion as the attacker, so the fishing loot
        // table sees the companion's rod as the tool.
        var params = new LootParams.Builder(l).withParameter(LootContextParams.ORIGIN, position()).withParameter(LootContextParams.TOOL, rod)
                .withParameter(LootContextParams.THIS_ENTITY, this).withParameter(LootContextParams.ATTACKING_ENTITY, n).create(LootContextParamSets.FISHING);
        for (ItemStack item : l.getServer().reloadableRegistries().getLootTable(BuiltInLootTables.FISHING).getRandomItems(params)) {
            // Each item goes to the personality and then the bag; whatever does not fit is dropped
            // at the companion.
            n.personality.caught(item); ItemStack left = n.getBag().addItem(item);
            if (!left.isEmpty()) n.spawnAtLocation(left);
        }
        // A one-item copy is taken before damage so the reel animation still has a rod to show if
        // the real one breaks.
        var heldRod = rod.copyWithCount(1); n.getBag().setChanged();
        // Costs one durability with no player attached.
        rod.hurtAndBreak(1, l, (ServerPlayer) null, ignored -> {});
        n.playSound(SoundEvents.FISHING_BOBBER_RETRIEVE, .5F, 1F);
        l.sendParticles(ParticleTypes.SPLASH, getX(), getY(), getZ(), 6, .15, .08, .15, .01);
        n.moments.start(NarraHabits.REEL, 32); n.moments.hold(heldRod); discard();
    }


    @Override public void recreateFromPacket(ClientboundAddEntityPacket p) { syncPacketPositionCodec(p.getX(), p.getY(), p.getZ());
        moveTo(p.getX(), p.getY(), p.getZ()); setXRot(p.getXRot()); setYRot(p.getYRot()); setId(p.getId()); setUUID(p.getUUID()); }
    /**
     * Snaps straight to server positions with no interpolation.
     */
    @Override public void lerpTo(double x, double y, double z, float yaw, float pitch, int steps) { setPos(x, y, z); setYRot(yaw); setXRot(pitch); }
    /**
     * Clearing water makes a loaded hook fail tick's null check and discard itself.
     */
    @Override public void readAdditionalSaveData(CompoundTag tag) { water = null; }
    @Override public void addAdditionalSaveData(CompoundTag tag) { }
}
