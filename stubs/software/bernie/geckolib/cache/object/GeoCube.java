// Stand-in for the host (GeckoLib), not the real class: only what the mod uses.
package software.bernie.geckolib.cache.object;

import net.minecraft.world.phys.Vec3;

/** Quads of one cube; pivot in model pixels, rotation in radians. */
public record GeoCube(GeoQuad[] quads, Vec3 pivot, Vec3 rotation) {
}
