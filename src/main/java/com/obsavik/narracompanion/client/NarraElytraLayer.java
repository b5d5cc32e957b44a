/*
 * Draws the vanilla elytra model on the companion's back when elytra are worn in the chest slot.
 * It runs per bone but acts only on the body bone: it moves the pose to that bone's pivot, then to
 * the wing mount point from NarraAttachments.wingMount, and flips Y to match the vanilla model's
 * axes. It animates the vanilla model with the entity's age and draws it with the elytra texture,
 * adding the enchantment glint when the stack has it.
 */
package com.obsavik.narracompanion.client;

import com.obsavik.narracompanion.entity.NarraEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.ElytraModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.joml.Vector3f;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;
import software.bernie.geckolib.util.RenderUtil;

/** Рисует ванильные элитры с их текстурой на кости тела. */
public final class NarraElytraLayer extends GeoRenderLayer<NarraEntity> {
    /**
     * Baked once from the vanilla elytra layer and reused for every entity and frame.
     */
    private final ElytraModel<NarraEntity> model;

    public NarraElytraLayer(
            GeoRenderer<NarraEntity> renderer, EntityRendererProvider.Context context) {
        super(renderer);
        model = new ElytraModel<>(context.bakeLayer(ModelLayers.ELYTRA));
    }

    @Override
    public void renderForBone(
            PoseStack poseStack,
            NarraEntity entity,
            GeoBone bone,
            RenderType type,
            MultiBufferSource bufferSource,
            VertexConsumer buffer,
            float partialTick,
            int packedLight,
            int packedOverlay) {
        ItemStack stack = entity.getItemBySlot(EquipmentSlot.CHEST);
        // Draws only on the body bone, only for an elytra in the chest slot, and only while armor
        // is visible.
        if (!bone.getName().equals("body") || !stack.is(Items.ELYTRA) || !entity.services.armorVisible()) return;
        // Every transform here is popped in the finally block, so later bones get an untouched
        // pose stack even if rendering throws.
        poseStack.pushPose();
        try {
            RenderUtil.translateToPivotPoint(poseStack, bone);
            // Сдвиг к точке крепления крыльев на спине.
            Vector3f mount = NarraAttachments.wingMount(bone);
            poseStack.translate(mount.x, mount.y, mount.z);
            // Переворот по Y под систему координат ванильной модели.
            poseStack.scale(1.0F, -1.0F, 1.0F);
            // Copies the baby flag so the vanilla model applies its young-size handling.
            model.young = entity.isBaby();
            // Limb swing, head yaw and pitch are zero; only the age of tickCount plus partial tick
            // varies.
            model.setupAnim(entity, 0.0F, 0.0F, entity.tickCount + partialTick, 0.0F, 0.0F);
            ResourceLocation texture = ResourceLocation.withDefaultNamespace(
                    "textures/entity/elytra.png");
            // No-cull cutout shows both sides of each wing.
            RenderType renderType = RenderType.armorCutoutNoCull(texture);
            model.renderToBuffer(poseStack, ItemRenderer.getArmorFoilBuffer(
                    bufferSource, renderType, stack.hasFoil()), packedLight, packedOverlay);
        } finally {
            poseStack.popPose();
        }
    }
}
