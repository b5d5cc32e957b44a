// Stand-in for the host (GeckoLib), not the real class: only what the mod uses.
package software.bernie.geckolib.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.Animation;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationProcessor;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.BakedGeoModel;

/** Names the geo, texture and animation files of an animatable and runs its animation passes. */
public abstract class GeoModel<T extends GeoAnimatable> {
    // Baked models are shared by location, as the game's model cache does.
    private static final Map<ResourceLocation, BakedGeoModel> BAKED = new HashMap<>();
    private final AnimationProcessor<T> processor = new AnimationProcessor<>();

    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public abstract ResourceLocation getAnimationResource(T animatable);

    // No geo files ship, so a model bakes with no bones.
    public BakedGeoModel getBakedModel(ResourceLocation location) {
        return BAKED.computeIfAbsent(location, l -> new BakedGeoModel(List.of()));
    }

    // No animation files ship, so no clip is baked.
    public Animation getAnimation(T animatable, String name) {
        return null;
    }

    public AnimationProcessor<T> getAnimationProcessor() {
        return processor;
    }

    /** Runs after the controllers on each animation pass; the bones are the processor's. */
    public void setCustomAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
    }

    /** Host-internal: one animation pass of an instance at the given tick. */
    public void handleAnimations(T animatable, long instanceId, AnimationState<T> animationState, double tick) {
        processor.setActiveModel(getBakedModel(getModelResource(animatable)));
        Map<String, AnimationController<T>> controllers =
                animatable.getAnimatableInstanceCache().<T>getManagerForId(instanceId).getAnimationControllers();
        for (AnimationController<T> controller : controllers.values()) controller.process(this, animationState, tick);
        setCustomAnimations(animatable, instanceId, animationState);
    }
}
