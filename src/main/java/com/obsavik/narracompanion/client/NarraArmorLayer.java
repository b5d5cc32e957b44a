/*
 * Draws the companion's equipped armor as separate GeckoLib meshes, one per armor slot. Each
 * frame, every filled slot takes its armor mesh, copies the current bone transforms from the base
 * model into it so the armor follows the animation, and then redraws it once for each layer of the
 * armor material. The four arrays are tied by index, and the render pass reads the item stack for
 * texture, dye colour and enchantment glint.
 */
package com.obsavik.narracompanion.client;

import com.obsavik.narracompanion.entity.NarraEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.DyedItemColor;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * Рисует надетую броню на сущности: для каждого слота своя модель брони,
 * позы костей которой копируются из основной модели.
 */
public final class NarraArmorLayer extends GeoRenderLayer<NarraEntity> {
    /**
     * Slot order is the index shared with models and with the names array in the constructor, so
     * entry i of each refers to the same piece.
     */
    private static final EquipmentSlot[] SLOTS = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
    /**
     * Only these bone names are copied each frame; any other bone in an armor mesh keeps its own
     * baked pose.
     */
    private static final String[] BONES = {
            "root", "waist", "body", "head", "leftArm", "rightArm", "leftLeg", "rightLeg"};
    /**
     * One armor model per slot, indexed like SLOTS: 0 head, 1 chest, 2 legs, 3 feet.
     */
    private final GeoModel<NarraEntity>[] models = new GeoModel[4];

    @SuppressWarnings("unchecked")
    public NarraArmorLayer(GeoRenderer<NarraEntity> renderer) {
        super(renderer);
        // Matched by index to SLOTS, so slot 3 (FEET) loads geo/narra_armor_boots.geo.json.
        String[] names = {"head", "chest", "legs", "boots"};
        for (int i = 0; i < 4; i++) {
            // The loop counter is not effectively final, so a per-iteration local is needed for
            // the anonymous model to capture the right name.
            String name = names[i];
            models[i] = new GeoModel<>() {
                @Override public ResourceLocation getModelResource(NarraEntity e) {
                    return ResourceLocation.fromNamespaceAndPath(
                            "narracompanion", "geo/narra_armor_" + name + ".geo.json");
                }
                @Override public ResourceLocation getTextureResource(NarraEntity e) {
                    // A fixed vanilla texture; the render pass below builds its own render type
                    // from each material layer instead.
                    return ResourceLocation.withDefaultNamespace(
                            "textures/models/armor/iron_layer_1.png");
                }
                @Override public ResourceLocation getAnimationResource(NarraEntity e) {
                    // All four armor meshes read the companion's own animation file.
                    return ResourceLocation.fromNamespaceAndPath(
                            "narracompanion", "animations/narra.animation.json");
                }
            };
        }
    }

    @Override
    public void render(PoseStack pose, NarraEntity entity, BakedGeoModel base,
                       RenderType type, MultiBufferSource buffers, VertexConsumer buffer,
                       float partial, int light, int overlay) {
        // Hidden armor skips every slot, including the bone copying.
        if (!entity.services.armorVisible()) return;
        for (int i = 0; i < SLOTS.length; i++) {
            ItemStack stack = entity.getItemBySlot(SLOTS[i]);
            // Skips empty or non-armor stacks, and armor sitting in the wrong slot, such as a
            // helmet in the chest slot.
            if (!(stack.getItem() instanceof ArmorItem item) || item.getEquipmentSlot() != SLOTS[i]) {
                continue;
            }
            BakedGeoModel mesh = models[i].getBakedModel(models[i].getModelResource(entity));
            // Копируем позу только тех костей, что есть и в основной модели, и в модели брони.
            for (String name : BONES) {
                GeoBone source = base.getBone(name).orElse(null);
                GeoBone target = mesh.getBone(name).orElse(null);
                if (source == null || target == null) continue;
                target.setRotX(source.getRotX());
                target.setRotY(source.getRotY());
                target.setRotZ(source.getRotZ());
                target.setPosX(source.getPosX());
                target.setPosY(source.getPosY());
                target.setPosZ(source.getPosZ());
                target.setScaleX(source.getScaleX());
                target.setScaleY(source.getScaleY());
                target.setScaleZ(source.getScaleZ());
                // Hidden state is copied too, so a base bone hidden by the animation also hides
                // its armor piece.
                target.setHidden(source.isHidden());
            }
            // Each material layer redraws the same posed mesh, so a material with two layers draws
            // it twice, one layer over the other.
            for (ArmorMaterial.Layer material : item.getMaterial().value().layers()) {
                // The inner-layer texture is requested only for the legs slot.
                RenderType renderType = RenderType.armorCutoutNoCull(
                        material.texture(SLOTS[i] == EquipmentSlot.LEGS));
                // Dyeable layers get full alpha ORed with the dye, e.g. an undyed stack gives
                // 0xFFA06540; other layers use opaque white, so they are left untinted.
                int color = material.dyeable()
                        ? 0xFF000000 | DyedItemColor.getOrDefault(stack, 0xA06540) : 0xFFFFFFFF;
                VertexConsumer consumer = ItemRenderer.getArmorFoilBuffer(
                        buffers, renderType, stack.hasFoil());
                getRenderer().reRender(mesh, pose, buffers, entity, renderType, consumer,
                        partial, light, overlay, color);
            }
        }
    }
}
