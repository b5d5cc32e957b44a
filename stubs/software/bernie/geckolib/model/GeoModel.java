// Stand-in for the host (GeckoLib), not the real class: only what the mod uses.
package software.bernie.geckolib.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.Animation;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationProcessor;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.cache.object.GeoCube;
import software.bernie.geckolib.cache.object.GeoQuad;
import software.bernie.geckolib.cache.object.GeoVertex;

/** Names the geo, texture and animation files of an animatable and runs its animation passes. */
public abstract class GeoModel<T extends GeoAnimatable> {
    // Baked models are shared by location, as the game's model cache does.
    private static final Map<ResourceLocation, BakedGeoModel> BAKED = new HashMap<>();
    private final AnimationProcessor<T> processor = new AnimationProcessor<>();

    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public abstract ResourceLocation getAnimationResource(T animatable);

    // Baked from assets/<namespace>/<path> on the class path; no geo files ship, so a model mostly bakes with no bones.
    public BakedGeoModel getBakedModel(ResourceLocation location) {
        return BAKED.computeIfAbsent(location, GeoModel::bake);
    }

    /** The bones of a geo file (name, parent, pivot) with their box cubes (origin and size in pixels). */
    private static BakedGeoModel bake(ResourceLocation location) {
        List<GeoBone> top = new ArrayList<>();
        Map<String, GeoBone> byName = new HashMap<>();
        String path = "assets/" + location.getNamespace() + "/" + location.getPath();
        try (InputStream in = GeoModel.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) return new BakedGeoModel(List.of());
            JsonObject geometry = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
                    .getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject();
            for (JsonElement element : geometry.getAsJsonArray("bones")) {
                JsonObject b = element.getAsJsonObject();
                GeoBone parent = b.has("parent") ? byName.get(b.get("parent").getAsString()) : null;
                Vec3 pivot = vec(b, "pivot");
                GeoBone bone = new GeoBone(parent, b.get("name").getAsString(), (float) pivot.x, (float) pivot.y, (float) pivot.z);
                if (b.has("cubes")) for (JsonElement c : b.getAsJsonArray("cubes")) bone.getCubes().add(cube(c.getAsJsonObject(), pivot));
                byName.put(bone.getName(), bone);
                if (parent == null) top.add(bone);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new BakedGeoModel(List.copyOf(top));
    }

    private static Vec3 vec(JsonObject o, String key) {
        if (!o.has(key)) return Vec3.ZERO;
        JsonArray a = o.getAsJsonArray(key);
        return new Vec3(a.get(0).getAsDouble(), a.get(1).getAsDouble(), a.get(2).getAsDouble());
    }

    // Six faces of four corners, positions in blocks; each face spans the whole texture.
    private static GeoCube cube(JsonObject c, Vec3 bonePivot) {
        Vec3 from = vec(c, "origin").scale(1 / 16.0), to = from.add(vec(c, "size").scale(1 / 16.0));
        int[][] faces = {{0, 1, 3, 2}, {4, 6, 7, 5}, {0, 4, 5, 1}, {2, 3, 7, 6}, {0, 2, 6, 4}, {1, 5, 7, 3}};
        float[][] uv = {{0, 0}, {1, 0}, {1, 1}, {0, 1}};
        GeoQuad[] quads = new GeoQuad[6];
        for (int f = 0; f < 6; f++) {
            GeoVertex[] vertices = new GeoVertex[4];
            for (int i = 0; i < 4; i++) {
                int k = faces[f][i];
                vertices[i] = new GeoVertex(new Vector3f((float) ((k & 1) == 0 ? from.x : to.x),
                        (float) ((k & 2) == 0 ? from.y : to.y), (float) ((k & 4) == 0 ? from.z : to.z)), uv[i][0], uv[i][1]);
            }
            quads[f] = new GeoQuad(vertices);
        }
        Vec3 rotation = vec(c, "rotation");
        return new GeoCube(quads, c.has("pivot") ? vec(c, "pivot") : bonePivot,
                new Vec3(Math.toRadians(rotation.x), Math.toRadians(rotation.y), Math.toRadians(rotation.z)));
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
