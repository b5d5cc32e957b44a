/*
 * Draws every void phantom variant through one GeckoLib renderer whose anonymous model chooses
 * files per entity from its kind() number each time a resource is asked for. Model geometry has
 * four options, textures two, and animations one shared file.
 */
package com.obsavik.narracompanion.client;

import com.obsavik.narracompanion.entity.VoidPhantomEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/** One GeckoLib renderer picks the model and texture from the phantom's kind. */
public class VoidPhantomRenderer extends GeoEntityRenderer<VoidPhantomEntity> {

    public VoidPhantomRenderer(EntityRendererProvider.Context context) {
        super(context, new GeoModel<>() {
            // Prefixes every resource with the narracompanion namespace.
            private ResourceLocation path(String path) {
                return ResourceLocation.fromNamespaceAndPath("narracompanion", path);
            }

            @Override
            public ResourceLocation getModelResource(VoidPhantomEntity entity) {
                // Kind 2 maps to geo/void_phantom_bomber.geo.json, 1 to the giant model, 3 to the
                // captain, and any other number, including 0 or negatives, falls back to the base
                // model.
                String id = switch (entity.kind()) {
                    case 2 -> "void_phantom_bomber";
                    case 1 -> "giant_void_phantom";
                    case 3 -> "void_phantom_captain";
                    default -> "void_phantom";
                };
                return path("geo/" + id + ".geo.json");
            }

            @Override
            public ResourceLocation getTextureResource(VoidPhantomEntity entity) {
                // Only kind 3 has its own texture; the giant and bomber reuse the base skin, so
                // their models must fit its layout.
                return path("textures/entity/" + (entity.kind() == 3 ? "void_phantom_captain" : "void_phantom") + ".png");
            }

            @Override
            public ResourceLocation getAnimationResource(VoidPhantomEntity entity) {
                // All kinds share this one animation file regardless of model.
                return path("animations/void_phantom.animation.json");
            }
        });
        // Shadow size is fixed and does not scale with the giant kind.
        shadowRadius = 0.7F;
    }
}
