/*
 * Moves a tamed companion alongside an owner who is gliding on an elytra, then brings it back
 * down. On each server tick, tick() checks whether the owner has started gliding. If so, it
 * borrows an elytra and a plain rocket from the 27-slot bag, rises until there is open air below,
 * and fires the rocket. It then steers toward a point behind and beside the owner, firing a new
 * rocket whenever fuel runs out. Any failed condition switches it to landing, where it searches
 * for a reachable floor; finish() resets state, starts a 100-tick retry delay and swaps the
 * borrowed elytra back into its bag slot.
 */
package com.obsavik.narracompanion.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.Fireworks;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Companion elytra flight that follows a flying owner using rockets from the bag, then lands. */
public final class NarraFlight {
    public static final int FLIGHT = 36;
    private final NarraEntity narra;
    private boolean active, landing;
    /**
     * equipmentSlot is the bag slot the elytra came from, or -1 when the chest already held one;
     * retry counts down the ticks after finish() before a new takeoff may start.
     */
    private int equipmentSlot = -1, retry;
    /**
     * fuel counts ticks until the next rocket, set to 240 after each boost; ticks counts ticks
     * since takeoff and drives the launch window and the landing-search interval.
     */
    private int fuel, ticks;
    private BlockPos landingPos;
    private boolean launched;
    /**
     * Copy of the chest item moved into the bag, which finish() compares against that bag slot
     * before swapping back.
     */
    private ItemStack previousArmor = ItemStack.EMPTY;
    public NarraFlight(NarraEntity narra) { this.narra = narra; }
    public boolean active() { return active; }
    public boolean landing() { return landing; }

    private boolean allowed() {
        return narra.isTame() && narra.isAlive() && !narra.isDowned() && !narra.isOrderedToSit() && narra.getCommandMode() == 0
                && narra.isCampEnabled() && narra.getOwner() != null && narra.getOwner().isAlive() && !narra.isPassenger() && !narra.isInWater()
                && !narra.isOnFire() && !narra.voidStory.busy() && !narra.adventure.guiding() && !narra.adventure.mining() && !narra.isSleeping();
    }
    /**
     * Returns the first bag slot holding a rocket with no explosion stars, so a decorated firework
     * is never spent as fuel; -1 when none.
     */
    public int rocketSlot() { for (int slot = 0; slot < 27; slot++) { ItemStack stack = narra.getBag().getItem(slot); Fireworks fireworks = stack.get(DataComponents.FIREWORKS); if (stack.is(Items.FIREWORK_ROCKET) && (fireworks == null || fireworks.explosions().isEmpty())) return slot; } return -1; }
    private boolean equip() {
        // An elytra already worn is used as is, and equipmentSlot stays -1, so finish() will not
        // move it.
        if (narra.getItemBySlot(EquipmentSlot.CHEST).is(Items.ELYTRA) && narra.getItemBySlot(EquipmentSlot.CHEST).canElytraFly(narra)) return true;
        for (int slot = 0; slot < 27; slot++) {
            ItemStack elytra = narra.getBag().getItem(slot); if (!elytra.is(Items.ELYTRA) || !elytra.canElytraFly(narra)) continue;
            // The old chest item takes the elytra's bag slot, so nothing is dropped.
            ItemStack old = narra.getItemBySlot(EquipmentSlot.CHEST); previousArmor = old.copy(); narra.setItemSlot(EquipmentSlot.CHEST, elytra); narra.getBag().setItem(slot, old); equipmentSlot = slot; return true;
        }
        return false;
    }
    /**
     * The 1.2-block collision test under the owner rejects an owner gliding just above the ground.
     */
    public boolean ownerFlying() { LivingEntity owner = narra.getOwner(); return owner != null && owner.isFallFlying() && !owner.onGround() && !owner.isInWater() && owner.getItemBySlot(EquipmentSlot.CHEST).is(Items.ELYTRA) && owner.level().noCollision(owner, owner.getBoundingBox().move(0, -1.2, 0)); }
    private boolean clearAir() { return !narra.onGround() && narra.level().noCollision(narra, narra.getBoundingBox().move(0, -0.7, 0)); }
    private boolean boost() {
        int slot = rocketSlot(); if (slot < 0) return false;
        ItemStack source = narra.getBag().getItem(slot); ItemStack rocket = source.copyWithCount(1);
        // Nothing is taken from the bag if the world refuses the rocket entity.
        if (!narra.level().addFreshEntity(new FireworkRocketEntity(narra.level(), narra.getX(), narra.getY() + 0.4, narra.getZ(), rocket))) return false;
        source.shrink(1); narra.getBag().setChanged(); fuel = 240; narra.level().broadcastEntityEvent(narra, (byte) 98); return true;
    }
    /**
     * Searches a 13 by 13 grid of columns centred on the companion, scanning each column down up
     * to 64 blocks, and returns the nearest standable spot reachable in a straight line, or null.
     */
    public BlockPos findLanding() {
        BlockPos best = null; double score = Double.MAX_VALUE; BlockPos origin = narra.blockPosition();
        for (int dx = -6; dx <= 6; dx++) for (int dz = -6; dz <= 6; dz++) for (int dy = 1; dy <= 64; dy++) {
            // A column stops at the world floor or at an unloaded chunk, so the search never asks
            // for a missing chunk.
            BlockPos pos = origin.offset(dx, -dy, dz); if (pos.getY() <= narra.level().getMinBuildHeight() || !narra.level().hasChunkAt(pos)) break;
            // The floor must be solid, dry and not magma or a campfire, with two air blocks and
            // room for the hitbox above it.
            BlockState floor = narra.level().getBlockState(pos.below()); if (!floor.isSolid() || !floor.getFluidState().isEmpty() || floor.is(Blocks.MAGMA_BLOCK) || floor.is(Blocks.CAMPFIRE) || floor.is(Blocks.SOUL_CAMPFIRE) || !narra.level().getBlockState(pos).isAir() || !narra.level().getBlockState(pos.above()).isAir() || !narra.level().noCollision(narra, narra.getBoundingBox().move(Vec3.atBottomCenterOf(pos).subtract(narra.position())))) continue;
            Vec3 target = Vec3.atBottomCenterOf(pos).add(0, 0.2, 0);
            if (narra.level().clip(new ClipContext(narra.position().add(0, 0.2, 0), target, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, narra)).getType() != HitResult.Type.MISS) continue;
            // Breaking after the first passing spot keeps only the highest landing in each column;
            // across columns, the smallest squared distance wins.
            double s = narra.position().distanceToSqr(target); if (s < score) { score = s; best = pos; } break;
        }
        return best;
    }
    /**
     * Puts the target 5 blocks behind the owner along the horizontal heading, 1.5 to the side and
     * 0.5 up. For a heading of (0,0,1), heading × up is (-1,0,0), giving owner plus (-1.5, 0.5,
     * -5).
     */
    public Vec3 formationTarget() {
        LivingEntity owner = narra.getOwner(); Vec3 velocity = owner.getDeltaMovement(); Vec3 heading = new Vec3(velocity.x, 0, velocity.z);
        // Below 0.1 blocks per tick of horizontal speed, the look direction supplies the heading
        // instead.
        if (heading.horizontalDistanceSqr() < 0.01) heading = new Vec3(owner.getLookAngle().x, 0, owner.getLookAngle().z);
        heading = heading.normalize(); return owner.position().subtract(heading.scale(5)).add(heading.cross(new Vec3(0, 1, 0)).scale(1.5)).add(0, 0.5, 0);
    }
    public void tick() {
        if (!(narra.level() instanceof ServerLevel)) return;
        if (retry > 0) retry--;
        // Entering water ends the flight at once, even mid-air.
        if (active && narra.isInWater()) { finish(); return; }
        if (!active) {
            // equip() runs last, so an elytra is swapped in only when every other takeoff
            // condition passes.
            if (retry > 0 || !allowed() || !ownerFlying() || narra.distanceToSqr(narra.getOwner()) > 64 * 64 || rocketSlot() < 0 || !equip()) return;
            narra.moments.clear(); narra.combat.cancel(); narra.setTarget(null); narra.setCampPose(0); narra.getNavigation().stop(); narra.extras.stowForOffer(); narra.lantern.clear();
            active = true; landing = false; launched = false; ticks = 0; landingPos = null; narra.flightFlag(false); narra.care.dialogue("flight");
        }
        ticks++; narra.getNavigation().stop(); narra.setRunningToOwner(false);
        // Losing any condition, including a worn-out elytra, turns the flight into a landing
        // rather than ending it mid-air.
        if (!allowed() || !ownerFlying() || !narra.getItemBySlot(EquipmentSlot.CHEST).canElytraFly(narra)) landing = true;
        if (!launched && !landing) {
            if (!clearAir()) {
                // For at most 40 ticks it is lifted 0.35 per tick without gravity while 0.5 blocks
                // above are free. A ceiling stops the lift after the first 5 ticks, and then
                // finish() cancels the takeoff.
                if (ticks <= 40 && (!narra.verticalCollision || ticks <= 5) && narra.level().noCollision(narra, narra.getBoundingBox().move(0, 0.5, 0))) {
                    narra.setNoGravity(true); narra.setDeltaMovement(new Vec3(0, 0.35, 0)); narra.hurtMarked = true; narra.moments.start(FLIGHT, 1200); return;
                }
                finish(); return;
            }
            // The first rocket fires as soon as there is air below; without one it lands straight
            // away.
            launched = true; narra.flightFlag(true); if (!boost()) landing = true;
        }
        if (narra.onGround() && launched) { finish(); return; }
        // Each following tick burns one unit of fuel; at zero another rocket fires, and with none
        // left it lands.
        if (!landing && --fuel <= 0 && !boost()) landing = true;
        // The 8-tick margin keeps a landing that began on the ground from finishing on its first
        // tick.
        if (narra.onGround() && ticks > 8 && landing) { finish(); return; }
        Vec3 target;
        // The landing spot is searched again every 20 ticks; with none found, the target is 2
        // blocks straight down.
        if (landing) { if (landingPos == null || ticks % 20 == 0) landingPos = findLanding(); target = landingPos == null ? narra.position().add(0, -2, 0) : Vec3.atBottomCenterOf(landingPos).add(0, 0.08, 0); }
        else target = formationTarget();
        // While landing, speed shrinks near the target: 2 blocks away gives min(0.65, 0.5) = 0.5
        // per tick.
        Vec3 delta = target.subtract(narra.position()); double distance = delta.length(); double speed = landing ? Math.min(0.65, distance * 0.25) : Math.clamp(narra.getOwner().getDeltaMovement().length() + distance * 0.045, 0.45, 2.8);
        // Following copies the owner's velocity plus 8% of the offset: owner moving (1,0,0) with
        // the point 10 blocks ahead gives (1.8,0,0). Either way it is capped at 2.8.
        Vec3 velocity = landing ? delta.normalize().scale(speed) : narra.getOwner().getDeltaMovement().add(delta.scale(0.08)); if (velocity.length() > 2.8) velocity = velocity.normalize().scale(2.8);
        BlockHitResult hit = narra.level().clip(new ClipContext(narra.getEyePosition(), narra.getEyePosition().add(velocity.scale(2)), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, narra));
        // A block within two ticks of travel makes it climb straight up; a ceiling hit at the same
        // time makes it land.
        if (hit.getType() != HitResult.Type.MISS && !landing) { velocity = new Vec3(0, 0.45, 0); if (narra.verticalCollision) landing = true; }
        narra.setNoGravity(!landing); narra.flightFlag(narra.getItemBySlot(EquipmentSlot.CHEST).canElytraFly(narra)); narra.setDeltaMovement(velocity); narra.hurtMarked = true;
        if (velocity.horizontalDistanceSqr() > 0.001) { narra.setYRot((float) (Math.atan2(-velocity.x, velocity.z) * 180 / Math.PI)); narra.yBodyRot = narra.getYRot(); narra.setYHeadRot(narra.getYRot()); }
        // Pitch follows climb or dive, capped at 35 degrees; the 0.01 floor avoids dividing by
        // zero when moving straight up.
        narra.setXRot((float) Math.clamp(-Math.atan2(velocity.y, Math.max(0.01, velocity.horizontalDistance())) * 180 / Math.PI, -35, 35));
        if (narra.moments.current() != FLIGHT) narra.moments.start(FLIGHT, 1200);
        // Within 0.2 blocks of the spot, it snaps onto the block, stops and finishes.
        if (landing && landingPos != null && distance < 0.2) { narra.setPos(target.x, landingPos.getY(), target.z); narra.setDeltaMovement(Vec3.ZERO); narra.setOnGround(true); finish(); }
    }
    private void finish() {
        launched = false; landing = false; active = false; retry = 100; landingPos = null; ticks = 0; fuel = 0; narra.setNoGravity(false); narra.flightFlag(false); narra.setXRot(0);
        if (narra.moments.current() == FLIGHT) narra.moments.clear();
        // The elytra returns to its bag slot only if it is still worn and that slot still holds
        // the displaced item, or both are empty. Otherwise items stay put and the record is
        // dropped.
        if (equipmentSlot >= 0) { ItemStack elytra = narra.getItemBySlot(EquipmentSlot.CHEST); ItemStack old = narra.getBag().getItem(equipmentSlot); if (elytra.is(Items.ELYTRA) && (old.isEmpty() && previousArmor.isEmpty() || ItemStack.isSameItemSameComponents(old, previousArmor))) { narra.setItemSlot(EquipmentSlot.CHEST, old); narra.getBag().setItem(equipmentSlot, elytra); } equipmentSlot = -1; previousArmor = ItemStack.EMPTY; }
    }
    public void save(CompoundTag tag) { tag.putBoolean("CompanionFlying", active); tag.putInt("FlightEquipmentSlot", equipmentSlot); if (!previousArmor.isEmpty()) tag.put("FlightPreviousArmor", previousArmor.save(narra.level().registryAccess())); }
    /**
     * A flight saved in progress resumes as a launched landing with no fuel, so it descends
     * instead of taking off again; the slot is clamped to -1..26.
     */
    public void load(CompoundTag tag) { previousArmor = tag.contains("FlightPreviousArmor") ? ItemStack.parseOptional(narra.level().registryAccess(), tag.getCompound("FlightPreviousArmor")) : ItemStack.EMPTY; equipmentSlot = tag.contains("FlightEquipmentSlot") ? Math.clamp(tag.getInt("FlightEquipmentSlot"), -1, 26) : -1; active = tag.getBoolean("CompanionFlying"); landing = active; launched = active; ticks = 0; fuel = 0; retry = 0; landingPos = null; narra.setNoGravity(false); narra.flightFlag(false); }
}
