// Stand-in for the host (GeckoLib), not the real class: only what the mod uses.
package software.bernie.geckolib.renderer;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.cache.object.GeoCube;
import software.bernie.geckolib.cache.object.GeoQuad;
import software.bernie.geckolib.cache.object.GeoVertex;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.model.data.EntityModelData;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * Renders an entity from its GeoModel: runs the animation pass, then draws the baked model's bones
 * (cubes as vertices into the texture's buffer) and the render layers.
 */
public class GeoEntityRenderer<T extends Entity & GeoAnimatable> extends EntityRenderer<T> implements GeoRenderer<T> {
    private final GeoModel<T> model;
    private final List<GeoRenderLayer<T>> layers = new ArrayList<>();
    /** Recorded for reading back: the geo model of the entity this renderer drew last. */
    public ResourceLocation lastModel;

    public GeoEntityRenderer(EntityRendererProvider.Context context, GeoModel<T> model) {
        super(context);
        this.model = model;
    }

    @Override
    public GeoModel<T> getGeoModel() {
        return model;
    }

    @Override
    public ResourceLocation getTextureLocation(T animatable) {
        return model.getTextureResource(animatable);
    }

    public void addRenderLayer(GeoRenderLayer<T> layer) {
        layers.add(layer);
    }

    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        float bodyYaw = entityYaw, netHeadYaw = 0;
        if (entity instanceof LivingEntity living) {
            bodyYaw = Mth.rotLerp(partialTick, living.yBodyRotO, living.yBodyRot);
            netHeadYaw = ((living.yHeadRot - bodyYaw) % 360 + 540) % 360 - 180;
        }
        AnimationState<T> state = new AnimationState<>(partialTick);
        state.setData(DataTickets.ENTITY_MODEL_DATA,
                new EntityModelData(netHeadYaw, Mth.rotLerp(partialTick, entity.xRotO, entity.getXRot())));
        model.handleAnimations(entity, entity.getId(), state, entity.tickCount + partialTick);

        lastModel = model.getModelResource(entity);
        BakedGeoModel baked = model.getBakedModel(lastModel);
        RenderType type = RenderType.entityCutoutNoCull(getTextureLocation(entity));
        VertexConsumer buffer = bufferSource.getBuffer(type);
        // Unlike GeckoLib, which packs a red overlay while a living entity is hurt or dying, this
        // stub always draws with no overlay.
        int overlay = OverlayTexture.NO_OVERLAY;
        poseStack.pushPose();
        // The model faces south; turn it to the body's facing.
        poseStack.mulPose(new Quaternionf().rotationY((float) Math.toRadians(180 - bodyYaw)));
        actuallyRender(baked, poseStack, bufferSource, entity, type, buffer, false, partialTick, packedLight, overlay, -1);
        for (GeoRenderLayer<T> layer : layers) {
            layer.render(poseStack, entity, baked, type, bufferSource, buffer, partialTick, packedLight, overlay);
        }
        poseStack.popPose();
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    @Override
    public void reRender(BakedGeoModel baked, PoseStack poseStack, MultiBufferSource bufferSource, T animatable,
                         RenderType renderType, VertexConsumer buffer, float partialTick, int packedLight,
                         int packedOverlay, int colour) {
        poseStack.pushPose();
        actuallyRender(baked, poseStack, bufferSource, animatable, renderType, buffer, true, partialTick,
                packedLight, packedOverlay, colour);
        poseStack.popPose();
    }

    protected void actuallyRender(BakedGeoModel baked, PoseStack poseStack, MultiBufferSource bufferSource,
                                  T animatable, RenderType renderType, VertexConsumer buffer, boolean isReRender,
                                  float partialTick, int packedLight, int packedOverlay, int colour) {
        for (GeoBone bone : baked.topLevelBones()) {
            renderRecursively(poseStack, animatable, bone, renderType, bufferSource, buffer, isReRender,
                    partialTick, packedLight, packedOverlay, colour);
        }
    }

    /** Draws a bone's cubes and (first render only) the layers for it, then its children; a hidden bone hides its subtree. */
    public void renderRecursively(PoseStack poseStack, T animatable, GeoBone bone, RenderType renderType,
                                  MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender,
                                  float partialTick, int packedLight, int packedOverlay, int colour) {
        // In GeckoLib a hidden bone skips only its cubes and, through its hidden-children flag,
        // its children, while the layers still get renderForBone; here this early return skips the
        // layers too.
        if (bone.isHidden()) return;
        poseStack.pushPose();
        float px = bone.getPivotX() / 16f, py = bone.getPivotY() / 16f, pz = bone.getPivotZ() / 16f;
        // Offset, then rotation (Z, Y, X) and scale about the pivot; positions are in pixels.
        poseStack.translate(-bone.getPosX() / 16f + px, bone.getPosY() / 16f + py, bone.getPosZ() / 16f + pz);
        poseStack.mulPose(new Quaternionf().rotationZYX(bone.getRotZ(), bone.getRotY(), bone.getRotX()));
        poseStack.scale(bone.getScaleX(), bone.getScaleY(), bone.getScaleZ());
        poseStack.translate(-px, -py, -pz);
        for (GeoCube cube : bone.getCubes()) renderCube(poseStack, cube, buffer, packedLight, packedOverlay, colour);
        if (!isReRender) {
            for (GeoRenderLayer<T> layer : layers) {
                layer.renderForBone(poseStack, animatable, bone, renderType, bufferSource, buffer, partialTick,
                        packedLight, packedOverlay);
            }
        }
        for (GeoBone child : bone.getChildBones()) {
            renderRecursively(poseStack, animatable, child, renderType, bufferSource, buffer, isReRender,
                    partialTick, packedLight, packedOverlay, colour);
        }
        poseStack.popPose();
    }

    private static void renderCube(PoseStack poseStack, GeoCube cube, VertexConsumer buffer, int light, int overlay, int colour) {
        poseStack.pushPose();
        float px = (float) cube.pivot().x / 16f, py = (float) cube.pivot().y / 16f, pz = (float) cube.pivot().z / 16f;
        poseStack.translate(px, py, pz);
        poseStack.mulPose(new Quaternionf().rotationZYX((float) cube.rotation().z, (float) cube.rotation().y, (float) cube.rotation().x));
        poseStack.translate(-px, -py, -pz);
        Matrix4f matrix = poseStack.last().pose();
        for (GeoQuad quad : cube.quads()) {
            if (quad == null) continue;
            for (GeoVertex vertex : quad.vertices()) {
                // GeckoLib also sets each vertex's normal from its quad; this stub writes no
                // normal.
                buffer.addVertex(matrix, vertex.position().x, vertex.position().y, vertex.position().z)
                        .setColor(colour).setUv(vertex.texU(), vertex.texV()).setOverlay(overlay).setLight(light);
            }
        }
        poseStack.popPose();
    }
}
