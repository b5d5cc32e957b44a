// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

// Host-internal vanilla arrow (EntityType.ARROW): flies with gravity and drag, hurts the first living
// entity other than its shooter on its path for twice its speed (rounded up), and is gone after a
// hit or on a block; a hit that does not hurt bounces it back.
public class Arrow extends AbstractArrow {
    public Arrow(EntityType<? extends Arrow> type, Level level) { super(type, level); }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) return;
        Vec3 motion = getDeltaMovement(), from = position(), to = from.add(motion);
        HitResult block = level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (block.getType() != HitResult.Type.MISS) to = block.getLocation();
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(this, from, to, getBoundingBox().expandTowards(motion).inflate(1.0),
                e -> e instanceof LivingEntity living && living.isAlive() && e != getOwner(), Double.MAX_VALUE);
        if (hit != null) {
            Entity struck = hit.getEntity();
            if (struck.hurt(damageSources().arrow(this, getOwner()), (float) Math.ceil(motion.length() * 2.0))) discard();
            else if (!isRemoved()) setDeltaMovement(motion.scale(-0.1));
            return;
        }
        // Real arrows stick in blocks and never time out in flight; this one ends either way.
        if (block.getType() != HitResult.Type.MISS || tickCount > 200) {
            discard();
            return;
        }
        setPos(to);
        setDeltaMovement(motion.scale(0.99).add(0.0, -0.05, 0.0));
    }
}
