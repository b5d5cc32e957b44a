// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.entity.projectile;

import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public class ProjectileUtil {
    // The nearest entity in the box (passing the filter) whose box the ray from start to end
    // crosses, no farther than the distance given.
    @Nullable
    public static EntityHitResult getEntityHitResult(Entity shooter, Vec3 start, Vec3 end, AABB box, Predicate<Entity> filter, double maxDistanceSqr) {
        Entity best = null;
        Vec3 bestHit = null;
        double bestDistance = maxDistanceSqr;
        for (Entity entity : shooter.level().getEntities(shooter, box, filter)) {
            // Boxes are not grown by each entity's pick radius here, unlike Minecraft's version.
            Vec3 hit = clip(entity.getBoundingBox(), start, end);
            if (hit == null) continue;
            double distance = start.distanceToSqr(hit);
            if (distance < bestDistance || distance == 0.0 && bestDistance == 0.0) {
                best = entity;
                bestHit = hit;
                bestDistance = distance;
            }
        }
        return best == null ? null : new EntityHitResult(best, bestHit);
    }

    // Where the segment first enters the box (the start itself when it begins inside), or null.
    @Nullable
    private static Vec3 clip(AABB b, Vec3 from, Vec3 to) {
        double[] lo = {b.minX, b.minY, b.minZ}, hi = {b.maxX, b.maxY, b.maxZ};
        double[] o = {from.x, from.y, from.z}, d = {to.x - from.x, to.y - from.y, to.z - from.z};
        double tMin = 0.0, tMax = 1.0;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(d[i]) < 1.0E-9) {
                if (o[i] < lo[i] || o[i] > hi[i]) return null;
                continue;
            }
            double t1 = (lo[i] - o[i]) / d[i], t2 = (hi[i] - o[i]) / d[i];
            tMin = Math.max(tMin, Math.min(t1, t2));
            tMax = Math.min(tMax, Math.max(t1, t2));
            if (tMin > tMax) return null;
        }
        return from.lerp(to, tMin);
    }
}
