// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.entity.projectile;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

// Climbs faster and faster for about a second and a half, then bursts (entity event 17); the
// stack's explosion colours are not drawn in the stand-in.
public class FireworkRocketEntity extends Projectile {
    private int life, lifetime;

    public FireworkRocketEntity(EntityType<? extends FireworkRocketEntity> type, Level level) { super(type, level); }

    public FireworkRocketEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.FIREWORK_ROCKET, level);
        setPos(x, y, z);
        setDeltaMovement(random.nextGaussian() * 0.001, 0.05, random.nextGaussian() * 0.001);
        // Flight duration is ignored; the real rocket gets 10 more ticks per level.
        lifetime = 20 + random.nextInt(6) + random.nextInt(7);
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    @Override
    public void tick() {
        super.tick();
        setDeltaMovement(getDeltaMovement().multiply(1.15, 1.0, 1.15).add(0.0, 0.04, 0.0));
        move(MoverType.SELF, getDeltaMovement());
        if (++life > lifetime && !level().isClientSide) {
            level().broadcastEntityEvent(this, (byte) 17);
            discard();
        }
    }
}
