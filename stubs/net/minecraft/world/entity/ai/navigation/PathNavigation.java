// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

// Plans a path to the nearest spot (within the accuracy) where the mob can be, and walks the mob
// straight at it. A path reaches its target only if such a spot exists within the follow range.
public abstract class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    @Nullable protected Path path;
    protected double speedModifier;
    protected boolean canFloat;
    private boolean reached, stuck;
    private Vec3 lastCheckPos = Vec3.ZERO;
    private int lastCheckTick;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    public void setCanFloat(boolean canFloat) { this.canFloat = canFloat; }

    // Whether the mob can be at this spot (walkers also need ground or, when floating, water).
    protected abstract boolean canStandAt(BlockPos pos);
    protected BlockPos adjustTarget(BlockPos pos) { return pos; }
    protected boolean canUpdatePath() { return true; }

    // The box the mob would have standing at the spot.
    protected AABB boxAt(BlockPos pos) {
        double w = mob.getBbWidth() / 2.0;
        return new AABB(pos.getX() + 0.5 - w, pos.getY(), pos.getZ() + 0.5 - w, pos.getX() + 0.5 + w, pos.getY() + mob.getBbHeight(), pos.getZ() + 0.5 + w);
    }

    @Nullable
    public Path createPath(BlockPos pos, int accuracy) {
        if (!canUpdatePath()) return null;
        BlockPos target = adjustTarget(pos), best = null;
        for (BlockPos p : BlockPos.betweenClosed(target.offset(-accuracy, -accuracy, -accuracy), target.offset(accuracy, accuracy, accuracy)))
            if ((best == null || p.distSqr(target) < best.distSqr(target)) && canStandAt(p)) best = p.immutable();
        double range = mob.getAttributeValue(Attributes.FOLLOW_RANGE) + 8.0;
        boolean reach = best != null && mob.distanceToSqr(Vec3.atBottomCenterOf(best)) <= range * range;
        return new Path(best != null ? best : target, reach);
    }

    @Nullable public Path createPath(Entity entity, int accuracy) { return createPath(entity.blockPosition(), accuracy); }

    public boolean moveTo(double x, double y, double z, double speed) { return moveTo(createPath(BlockPos.containing(x, y, z), 1), speed); }
    public boolean moveTo(Entity entity, double speed) { return moveTo(createPath(entity, 1), speed); }

    public boolean moveTo(@Nullable Path path, double speed) {
        this.path = path;
        if (path == null) return false;
        speedModifier = speed;
        reached = stuck = false;
        lastCheckPos = mob.position();
        lastCheckTick = mob.tickCount;
        return true;
    }

    // Steers toward the path's end until the mob is there; a mob that hardly moves for 100 ticks is stuck.
    public void tick() {
        if (isDone()) return;
        Vec3 goal = Vec3.atBottomCenterOf(path.getTarget());
        double dx = goal.x - mob.getX(), dz = goal.z - mob.getZ();
        double reach = mob.getBbWidth() > 0.75F ? mob.getBbWidth() / 2.0 : 0.75 - mob.getBbWidth() / 2.0;
        if (dx * dx + dz * dz < reach * reach && Math.abs(goal.y - mob.getY()) < 1.0) {
            reached = true;
            return;
        }
        if (mob.tickCount - lastCheckTick >= 100) {
            float speed = mob.getSpeed(), expected = (speed >= 1.0F ? speed : speed * speed) * 25.0F;
            if (mob.position().distanceToSqr(lastCheckPos) < expected * expected) {
                stuck = true;
                stop();
                return;
            }
            lastCheckPos = mob.position();
            lastCheckTick = mob.tickCount;
        }
        mob.getMoveControl().setWantedPosition(goal.x, goal.y, goal.z, speedModifier);
    }

    public boolean isDone() { return path == null || reached; }
    public boolean isInProgress() { return !isDone(); }
    public boolean isStuck() { return stuck; }
    public void stop() { path = null; }
    @Nullable public Path getPath() { return path; }
}
