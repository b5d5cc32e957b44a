// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.entity.monster;

import java.util.EnumSet;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.FlyingMob;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

// Swoops straight at its target and bites on contact; burns in sunlight.
public class Phantom extends FlyingMob {
    private int size;

    public Phantom(EntityType<? extends Phantom> type, Level level) {
        super(type, level);
        moveControl = new MoveControl(this) {
            @Override
            public void tick() {
                if (!hasWanted) return;
                hasWanted = false;
                Vec3 to = new Vec3(wantedX - mob.getX(), wantedY - mob.getY(), wantedZ - mob.getZ());
                if (to.lengthSqr() < 1.0E-4) return;
                mob.setYRot(rotlerp(mob.getYRot(), (float) (Math.atan2(to.z, to.x) * 180.0 / Math.PI) - 90.0F, 20.0F));
                mob.setDeltaMovement(mob.getDeltaMovement().scale(0.8).add(to.normalize().scale(0.1 * speedModifier)));
            }
        };
        setNoGravity(true);
    }

    /**
     * Only stored here; in Minecraft the size also scales the hitbox and sets attack damage to 6
     * plus size.
     */
    public void setPhantomSize(int size) { this.size = Math.clamp(size, 0, 64); }

    @Override
    protected void registerGoals() {
        // Minecraft's phantom circles above its target and swoops now and then; here it flies
        // straight at it on every tick.
        goalSelector.addGoal(1, new Goal() {
            { setFlags(EnumSet.of(Flag.MOVE)); }
            @Override public boolean canUse() { return getTarget() != null && getTarget().isAlive(); }
            @Override public boolean requiresUpdateEveryTick() { return true; }
            @Override
            public void tick() {
                LivingEntity target = getTarget();
                // Cleared since the last full selector run, which stops the goal next time.
                if (target == null) return;
                getMoveControl().setWantedPosition(target.getX(), target.getY() + target.getBbHeight() * 0.5, target.getZ(), 1.0);
                if (getBoundingBox().inflate(0.2).intersects(target.getBoundingBox())) doHurtTarget(target);
            }
        });
        targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public void aiStep() {
        if (isAlive() && isSunBurnTick()) setRemainingFireTicks(160);
        super.aiStep();
    }
}
