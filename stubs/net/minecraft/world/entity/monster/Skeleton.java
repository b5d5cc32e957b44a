// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.entity.monster;

import java.util.EnumSet;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

// Host-internal vanilla mob (EntityType.SKELETON): within 15 blocks of a target it sees, it draws its
// bow for 20 ticks, shoots an arrow at it and waits 20 ticks; otherwise it walks toward it.
public class Skeleton extends AbstractSkeleton {
    public Skeleton(EntityType<? extends Skeleton> type, Level level) {
        super(type, level);
        // Set in the constructor here; Minecraft gives the bow when the skeleton is spawned with
        // default equipment.
        setItemSlot(net.minecraft.world.entity.EquipmentSlot.MAINHAND, new ItemStack(Items.BOW));
    }

    public static AttributeSupplier.Builder createAttributes() { return createMonsterAttributes().add(Attributes.MOVEMENT_SPEED, 0.25); }

    @Override
    protected void registerGoals() {
        // Minecraft's bow goal also strafes around the target and waits 40 ticks between shots
        // below Hard; this one stands still and waits 20.
        goalSelector.addGoal(4, new Goal() {
            private int drawn, wait;
            { setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK)); }
            @Override public boolean canUse() { return getTarget() != null && getTarget().isAlive(); }
            @Override public boolean requiresUpdateEveryTick() { return true; }
            @Override public void stop() { stopUsingItem(); drawn = 0; }
            @Override
            public void tick() {
                LivingEntity target = getTarget();
                getLookControl().setLookAt(target, 30.0F, 30.0F);
                if (distanceToSqr(target) > 225.0 || !hasLineOfSight(target)) {
                    stop();
                    getNavigation().moveTo(target, 1.0);
                    return;
                }
                getNavigation().stop();
                if (wait > 0) wait--;
                else if (!isUsingItem()) startUsingItem(InteractionHand.MAIN_HAND);
                else if (++drawn >= 20) {
                    shoot(target);
                    stop();
                    wait = 20;
                }
            }
        });
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    // Aimed at a third of the target's height, a little higher the farther it is, at 1.6 blocks a tick.
    private void shoot(LivingEntity target) {
        Arrow arrow = new Arrow(EntityType.ARROW, level());
        arrow.setOwner(this);
        arrow.moveTo(getX(), getEyeY() - 0.1, getZ(), getYRot(), 0.0F);
        Vec3 to = new Vec3(target.getX(), target.getY() + target.getBbHeight() / 3.0, target.getZ()).subtract(arrow.position());
        // No random spread here, unlike Minecraft, which adds inaccuracy that shrinks as
        // difficulty rises.
        arrow.setDeltaMovement(to.add(0.0, Math.sqrt(to.x * to.x + to.z * to.z) * 0.2, 0.0).normalize().scale(1.6));
        level().addFreshEntity(arrow);
    }
}
