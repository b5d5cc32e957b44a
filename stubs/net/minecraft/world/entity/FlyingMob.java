// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

// Flies without gravity; the motion fades with air friction.
public abstract class FlyingMob extends Mob {
    protected FlyingMob(EntityType<? extends FlyingMob> type, Level level) { super(type, level); }

    @Override
    public void travel(Vec3 input) {
        moveRelative(0.02F, input);
        move(MoverType.SELF, getDeltaMovement());
        // The host also slows it in lava and by block friction on the ground.
        setDeltaMovement(getDeltaMovement().scale(isInWater() ? 0.8 : 0.91));
    }
}
