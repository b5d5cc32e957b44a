// Stand-in for the host (GeckoLib), not the real class: only what the mod uses.
package software.bernie.geckolib.cache.object;

import org.joml.Vector3f;

/** Position in blocks, texture coordinates 0..1. */
public record GeoVertex(Vector3f position, float texU, float texV) {
}
