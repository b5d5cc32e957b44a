// Stand-in for the host (GeckoLib), not the real class: only what the mod uses.
package software.bernie.geckolib.animatable;

public interface GeoEntity extends GeoAnimatable {
}
