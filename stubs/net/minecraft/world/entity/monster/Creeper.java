// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

// Swells while its target is within 3 blocks (or once ignited) and explodes when fully swollen.
public class Creeper extends Monster {
    private static final int MAX_SWELL = 30;
    private int swell, oldSwell, swellDir = -1;
    private boolean ignited, powered;

    public Creeper(EntityType<? extends Creeper> type, Level level) { super(type, level); }

    public static AttributeSupplier.Builder createAttributes() { return createMonsterAttributes().add(Attributes.MOVEMENT_SPEED, 0.25); }

    @Override protected void registerGoals() { addMeleeGoals(1.0); }

    public int getSwellDir() { return swellDir; }
    public boolean isIgnited() { return ignited; }
    public boolean isPowered() { return powered; }
    public float getSwelling(float partialTick) { return (oldSwell + (swell - oldSwell) * partialTick) / (MAX_SWELL - 2); }

    @Override
    public void tick() {
        oldSwell = swell;
        LivingEntity target = getTarget();
        // Swelling reverses once the target is 3 blocks away; Minecraft's creeper keeps swelling
        // until it is 7 blocks away.
        swellDir = ignited || target != null && distanceToSqr(target) < 9.0 && hasLineOfSight(target) ? 1 : -1;
        swell = Math.max(0, swell + swellDir);
        if (swell >= MAX_SWELL && !level().isClientSide) {
            // NONE breaks no blocks; Minecraft's creeper blast uses MOB.
            level().explode(this, getX(), getY(), getZ(), powered ? 6.0F : 3.0F, Level.ExplosionInteraction.NONE);
            discard();
            return;
        }
        super.tick();
    }
}
