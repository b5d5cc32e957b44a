// Stand-in for the host (GeckoLib), not the real class: only what the mod uses.
package software.bernie.geckolib.cache.object;

/**
 * Unlike GeckoLib's, has no normal or direction.
 */
public record GeoQuad(GeoVertex[] vertices) {
}
