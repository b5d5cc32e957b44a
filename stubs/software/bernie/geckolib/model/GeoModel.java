// Stand-in for the host (GeckoLib), not the real class: only what the mod uses.
package software.bernie.geckolib.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.Animation;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationProcessor;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;

/** Names the geo, texture and animation files of an animatable and runs its animation passes. */
public abstract class GeoModel<T extends GeoAnimatable> {
    // Baked models and clips are shared by file, as the game's caches do.
    private static final Map<ResourceLocation, BakedGeoModel> BAKED = new HashMap<>();
    private static final Map<ResourceLocation, Map<String, Animation>> CLIPS = new HashMap<>();
    private final AnimationProcessor<T> processor = new AnimationProcessor<>();

    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public abstract ResourceLocation getAnimationResource(T animatable);

    /** The bones of the geo file (name, parent, pivot in pixels, rotation in degrees); cubes are not read.
     *  As in the game, a geo or animation file that the code names must ship with the mod. */
    public BakedGeoModel getBakedModel(ResourceLocation location) {
        return BAKED.computeIfAbsent(location, l -> {
            List<GeoBone> top = new ArrayList<>();
            Map<String, GeoBone> byName = new HashMap<>();
            JsonObject geometry = Minecraft.getInstance().getResourceManager().readJson(l).getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject();
            for (JsonElement element : geometry.has("bones") ? geometry.getAsJsonArray("bones") : new JsonArray()) {
                JsonObject b = element.getAsJsonObject();
                GeoBone parent = b.has("parent") ? byName.get(b.get("parent").getAsString()) : null;
                float[] pivot = vec(b, "pivot"), rotation = vec(b, "rotation");
                // Pivot and rotation are taken as written; GeckoLib negates pivot X and rotation X
                // and Y when baking.
                GeoBone bone = new GeoBone(parent, b.get("name").getAsString(), pivot[0], pivot[1], pivot[2],
                        (float) Math.toRadians(rotation[0]), (float) Math.toRadians(rotation[1]), (float) Math.toRadians(rotation[2]));
                byName.put(bone.getName(), bone);
                if (parent == null) top.add(bone);
            }
            return new BakedGeoModel(List.copyOf(top));
        });
    }

    /** The clip of that name in the animatable's animation file, or null when the file has none. */
    public Animation getAnimation(T animatable, String name) {
        return CLIPS.computeIfAbsent(getAnimationResource(animatable), l -> {
            Map<String, Animation> clips = new HashMap<>();
            for (Map.Entry<String, JsonElement> e : Minecraft.getInstance().getResourceManager().readJson(l).getAsJsonObject("animations").entrySet()) {
                JsonObject clip = e.getValue().getAsJsonObject();
                // Keyframes are not read: a clip lasts its animation_length (seconds), 0 without one.
                double length = clip.has("animation_length") ? clip.get("animation_length").getAsDouble() * 20 : 0;
                String[] bones = clip.has("bones") ? clip.getAsJsonObject("bones").keySet().toArray(String[]::new) : new String[0];
                clips.put(e.getKey(), new Animation(e.getKey(), length, bones));
            }
            return clips;
        }).get(name);
    }

    private static float[] vec(JsonObject o, String key) {
        if (!o.has(key)) return new float[3];
        JsonArray a = o.getAsJsonArray(key);
        return new float[]{a.get(0).getAsFloat(), a.get(1).getAsFloat(), a.get(2).getAsFloat()};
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
