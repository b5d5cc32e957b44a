// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;

// A tame animal targets whatever last hurt its owner.
public class OwnerHurtByTargetGoal extends TargetGoal {
    private final TamableAnimal tameAnimal;
    private LivingEntity enemy;
    private int timestamp;

    /**
     * Unlike Minecraft, OwnerHurtTargetGoal extends this class, so instanceof checks for it match
     * both.
     */
    public OwnerHurtByTargetGoal(TamableAnimal tameAnimal) {
        super(tameAnimal, false);
        this.tameAnimal = tameAnimal;
        setFlags(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean canUse() {
        if (!tameAnimal.isTame() || tameAnimal.isOrderedToSit()) return false;
        LivingEntity owner = tameAnimal.getOwner();
        if (owner == null) return false;
        enemy = culprit(owner);
        return stamp(owner) != timestamp && canAttack(enemy, false)
                && tameAnimal.wantsToAttack(enemy, owner);
    }

    @Override
    public void start() {
        mob.setTarget(enemy);
        LivingEntity owner = tameAnimal.getOwner();
        if (owner != null) timestamp = stamp(owner);
        super.start();
    }

    // Host: whom the owner's fight points at, and when that last changed.
    LivingEntity culprit(LivingEntity owner) { return owner.getLastHurtByMob(); }

    int stamp(LivingEntity owner) { return owner.getLastHurtByMobTimestamp(); }
}
