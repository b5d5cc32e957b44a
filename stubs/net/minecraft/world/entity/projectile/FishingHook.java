// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.entity.projectile;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

// A bobber cast by a player: falls, floats at the water's surface, and is reeled in (removed) when
// the player stops holding a rod, dies or goes more than 32 blocks away.
public class FishingHook extends Projectile {
    public FishingHook(EntityType<? extends FishingHook> type, Level level) { super(type, level); }

    /**
     * luck and lureSpeed are ignored in this stub; Minecraft's hook keeps them to shape the catch.
     */
    public FishingHook(Player player, Level level, int luck, int lureSpeed) {
        this(EntityType.FISHING_BOBBER, level);
        setOwner(player);
        player.fishing = this;
        moveTo(player.getX(), player.getEyeY(), player.getZ(), player.getYRot(), player.getXRot());
        setDeltaMovement(player.getLookAngle().scale(0.6));
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    @Nullable public Player getPlayerOwner() { return getOwner() instanceof Player player ? player : null; }

    @Override
    public void tick() {
        super.tick();
        Player player = getPlayerOwner();
        if (!level().isClientSide && (player == null || !player.isAlive() || player.isRemoved() || distanceToSqr(player) > 1024.0
                || !player.getMainHandItem().is(Items.FISHING_ROD) && !player.getOffhandItem().is(Items.FISHING_ROD))) {
            discard();
            return;
        }
        boolean submerged = level().getFluidState(BlockPos.containing(position().add(0.0, 0.2, 0.0))).is(FluidTags.WATER);
        double dy = submerged ? 0.04 : isInWater() ? -getDeltaMovement().y * 0.5 : -0.03;
        setDeltaMovement(getDeltaMovement().multiply(0.92, 0.92, 0.92).add(0.0, dy, 0.0));
        move(MoverType.SELF, getDeltaMovement());
    }

    @Override
    public void remove(RemovalReason reason) {
        if (getPlayerOwner() != null && getPlayerOwner().fishing == this) getPlayerOwner().fishing = null;
        super.remove(reason);
    }
}
