// Stand-in for the host (GeckoLib), not the real class: only what the mod uses.
package software.bernie.geckolib.animation;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;

/**
 * Runs its handler on each animation pass; the handler (through setAndContinue) or a triggered
 * animation decides what plays. Time advances by the pass's tick delta times the speed.
 */
public class AnimationController<T extends GeoAnimatable> {
    final String name;
    private final T animatable;
    private final AnimationStateHandler<T> handler;
    private final Map<String, RawAnimation> triggerables = new HashMap<>();
    private Function<T, Double> speedHandler = animatable -> 1.0;
    private int transitionLength;
    private double speed = 1.0;
    private RawAnimation current;
    private String triggered; // name of the triggered animation playing, if any
    private State state = State.STOPPED;
    private boolean reset;
    private double time, transitionLeft, lastTick = Double.NaN;

    public AnimationController(T animatable, String name, int transitionLength, AnimationStateHandler<T> handler) {
        this.animatable = animatable;
        this.name = name;
        this.transitionLength = transitionLength;
        this.handler = handler;
    }

    public AnimationController<T> transitionLength(int ticks) {
        transitionLength = ticks;
        return this;
    }

    public AnimationController<T> triggerableAnim(String name, RawAnimation animation) {
        triggerables.put(name, animation);
        return this;
    }

    public AnimationController<T> setAnimationSpeedHandler(Function<T, Double> speedHandler) {
        this.speedHandler = speedHandler;
        return this;
    }

    // Particle keyframes come from animation files; the clips that ship have no keyframes, so this handler has nothing to fire.
    public AnimationController<T> setParticleKeyframeHandler(Consumer<Object> handler) {
        return this;
    }

    public double getAnimationSpeed() {
        return speed;
    }

    public State getAnimationState() {
        return state;
    }

    public RawAnimation getCurrentRawAnimation() {
        return current;
    }

    /** The next animation set starts from its beginning even if it is the one already playing. */
    public void forceAnimationReset() {
        reset = true;
    }

    public boolean tryTriggerAnimation(String animName) {
        RawAnimation animation = triggerables.get(animName);
        if (animation == null) return false;
        triggered = animName;
        reset = true;
        setAnimation(animation);
        return true;
    }

    public boolean isPlayingTriggeredAnimation() {
        return triggered != null && state != State.STOPPED;
    }

    void stopTriggeredAnimation(String animName) {
        if (triggered == null || (animName != null && !animName.equals(triggered))) return;
        triggered = null;
        reset = true;
    }

    /** Starts the animation unless it is already the current one and no reset was asked for. */
    void setAnimation(RawAnimation animation) {
        if (!reset && animation.equals(current)) return;
        current = animation;
        reset = false;
        time = 0;
        transitionLeft = transitionLength;
        state = transitionLength > 0 ? State.TRANSITIONING : State.RUNNING;
    }

    /** One animation pass at the given tick (host-internal, called by GeoModel). */
    public void process(GeoModel<T> model, AnimationState<T> animationState, double tick) {
        double delta = Double.isNaN(lastTick) ? 0 : Math.max(0, tick - lastTick);
        lastTick = tick;
        speed = speedHandler.apply(animatable);
        if (current != null && !inFile(model)) {
            state = State.STOPPED; // a clip that is not in the animation file does not play
        } else if (state == State.TRANSITIONING && (transitionLeft -= delta) <= 0) {
            state = State.RUNNING;
        } else if (state == State.RUNNING && (time += delta * speed) >= length(model)) {
            state = State.STOPPED;
        }
        if (triggered != null) {
            if (state != State.STOPPED) return;
            triggered = null;
            reset = true;
        }
        animationState.controller = this;
        if (handler.handle(animationState) == PlayState.STOP) {
            state = State.STOPPED;
            reset = true;
        }
    }

    private boolean inFile(GeoModel<T> model) {
        return current.getAnimationStages().stream().allMatch(s -> model.getAnimation(animatable, s.animationName()) != null);
    }

    // Ticks until the current animation ends: a looping stage never ends, a clip lasts as its file says.
    private double length(GeoModel<T> model) {
        double total = 0;
        for (RawAnimation.Stage stage : current.getAnimationStages()) {
            if (stage.loop()) return Double.POSITIVE_INFINITY;
            total += model.getAnimation(animatable, stage.animationName()).length();
        }
        return total;
    }

    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }

    public enum State {
        RUNNING, TRANSITIONING, STOPPED
    }
}
