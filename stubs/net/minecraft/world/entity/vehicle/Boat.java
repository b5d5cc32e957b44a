// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.entity.vehicle;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

// Floats at the water's surface and drifts to a stop; seats two, one behind the other.
public class Boat extends Entity {
    public Boat(EntityType<? extends Boat> type, Level level) { super(type, level); }

    public Boat(Level level, double x, double y, double z) {
        this(EntityType.BOAT, level);
        setPos(x, y, z);
        setOldPosAndRot();
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    @Override
    public void tick() {
        super.tick();
        boolean submerged = level().getFluidState(BlockPos.containing(position().add(0.0, 0.3, 0.0))).is(FluidTags.WATER);
        double dy = submerged ? 0.04 : isInWater() ? -getDeltaMovement().y : -0.04;
        setDeltaMovement(getDeltaMovement().multiply(0.9, 0.9, 0.9).add(0.0, dy, 0.0));
        move(MoverType.SELF, getDeltaMovement());
    }

    /**
     * Minecraft's Boat also refuses a new rider while its eyes are under water; this stub checks
     * only the rider count.
     */
    @Override protected boolean canAddPassenger(Entity passenger) { return getPassengers().size() < 2; }

    @Override
    protected void positionRider(Entity passenger) {
        int index = getPassengers().indexOf(passenger);
        double back = getPassengers().size() < 2 ? 0.0 : index == 0 ? 0.2 : -0.6;
        double yaw = Math.toRadians(getYRot());
        passenger.setPos(getX() - Math.sin(yaw) * back, getY() + 0.1, getZ() + Math.cos(yaw) * back);
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        if (player.isShiftKeyDown()) return InteractionResult.PASS;
        return level().isClientSide || player.startRiding(this) ? InteractionResult.sidedSuccess(level().isClientSide) : InteractionResult.PASS;
    }

    /**
     * Both save methods are empty here, while Minecraft's Boat writes and reads its wood type.
     */
    @Override protected void addAdditionalSaveData(CompoundTag tag) {}
    @Override protected void readAdditionalSaveData(CompoundTag tag) {}
}
