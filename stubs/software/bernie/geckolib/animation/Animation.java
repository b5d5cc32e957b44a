// Stand-in for the host (GeckoLib), not the real class: only what the mod uses.
package software.bernie.geckolib.animation;

/** A baked clip: its length in ticks and the names of the bones it moves. */
public record Animation(String name, double length, String[] boneAnimations) {
}
