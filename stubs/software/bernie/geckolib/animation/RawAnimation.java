// Stand-in for the host (GeckoLib), not the real class: only what the mod uses.
package software.bernie.geckolib.animation;

import java.util.ArrayList;
import java.util.List;

/** The clips a controller plays in order, each once or looping. */
public final class RawAnimation {
    private final List<Stage> stages = new ArrayList<>();

    private RawAnimation() {}

    public static RawAnimation begin() {
        return new RawAnimation();
    }

    public RawAnimation thenPlay(String animationName) {
        stages.add(new Stage(animationName, false));
        return this;
    }

    public RawAnimation thenLoop(String animationName) {
        stages.add(new Stage(animationName, true));
        return this;
    }

    public List<Stage> getAnimationStages() {
        return stages;
    }

    // Handlers build a new RawAnimation each pass, so the same stages count as the same animation.
    @Override public boolean equals(Object o) {
        return o instanceof RawAnimation other && stages.equals(other.stages);
    }

    @Override public int hashCode() {
        return stages.hashCode();
    }

    @Override public String toString() {
        return "RawAnimation" + stages;
    }

    /**
     * Holds a loop flag; GeckoLib's stage holds a LoopType and extra ticks.
     */
    public record Stage(String animationName, boolean loop) {
    }
}
