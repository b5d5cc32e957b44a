/*
 * Renders two mod mobs with the vanilla endermite and spider models, each swapping in its own
 * fixed texture from the narracompanion namespace; only the texture lookup is overridden, so
 * geometry and animation stay vanilla.
 */
package com.obsavik.narracompanion.client;

import com.obsavik.narracompanion.entity.VoidSentinelEntity;

import net.minecraft.client.renderer.entity.EndermiteRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.SpiderRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.Endermite;

/** Vanilla renderers reusing a base model with a void skin. */
public final class VoidMinionRenderers {

    /**
     * Every Endermite this renderer is registered for gets the same texture, since the entity
     * argument is ignored.
     */
    public static final class Wraith extends EndermiteRenderer {
        public Wraith(EntityRendererProvider.Context context) { super(context); }

        @Override
        public ResourceLocation getTextureLocation(Endermite entity) {
            return ResourceLocation.fromNamespaceAndPath("narracompanion", "textures/entity/void_mite.png");
        }
    }

    /**
     * Typed to VoidSentinelEntity, so it only fits an entity type declared with that class.
     */
    public static final class Sentinel extends SpiderRenderer<VoidSentinelEntity> {
        public Sentinel(EntityRendererProvider.Context context) { super(context); }

        @Override
        public ResourceLocation getTextureLocation(VoidSentinelEntity entity) {
            return ResourceLocation.fromNamespaceAndPath("narracompanion", "textures/entity/void_spider.png");
        }
    }
}
