// Stand-in for the host (GeckoLib), not the real class: only what the mod uses.
package software.bernie.geckolib.animation;

public enum PlayState {
    CONTINUE, STOP
}
