/*
 * Renders the Narra companion through GeckoLib, adding a void-arrival effect and items attached to
 * bones. During an arrival, render draws a camera-facing disk with coloured rings for the first 36
 * ticks and hides the body for the first 20. Meanwhile getRenderOffset raises the model by the
 * story's render height, and shouldRender widens the culling box to cover the disk.
 * renderRecursively swaps the eye bones to a separate texture in one boss state. The item layer
 * picks a stack for each bone from the current moment and flags, and renderStackForBone places it,
 * choosing its branch from the same state. After drawing a fishing moment, it hands the rod tip's
 * world position to NarraFishingRenderer.
 */
package com.obsavik.narracompanion.client;

import com.obsavik.narracompanion.entity.NarraEntity;
import com.obsavik.narracompanion.entity.NarraFlight;
import com.obsavik.narracompanion.entity.NarraHabits;
import com.obsavik.narracompanion.entity.NarraLeisure;
import com.obsavik.narracompanion.entity.NarraMoments;
import com.obsavik.narracompanion.entity.NarraPersonality;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.BlockAndItemGeoLayer;
import software.bernie.geckolib.util.RenderUtil;

public class NarraRenderer extends GeoEntityRenderer<NarraEntity> {
    /**
     * Texture that renderRecursively swaps in for eye and pupil bones when originalEyeBone holds.
     */
    private static final ResourceLocation ORIGINAL_EYES = ResourceLocation.fromNamespaceAndPath("narracompanion", "textures/entity/narra_eyes_original.png");
    /**
     * True only for the four named eye and pupil bones, and only when boss form is 3, the entity
     * is untamed and the void story reports a crimson encounter.
     */
    public static boolean originalEyeBone(NarraEntity e,String b){return e.getBossForm()==3&&!e.isTame()&&e.voidStory.crimsonEncounter()&&(b.equals("left_eye")||b.equals("right_eye")||b.equals("left_pupil")||b.equals("right_pupil"));}
    /**
     * Pupils keep the incoming alpha byte (c & 0xFF000000) but take the fixed RGB value 0xA01018.
     * Every other bone returns c unchanged.
     */
    public static int eyeTint(String b,int c){return b.equals("left_pupil")||b.equals("right_pupil")?(c&0xFF000000)|0xA01018:c;}
    /**
     * For matching eye bones, swaps to a cutout, no-cull type on ORIGINAL_EYES and fetches a fresh
     * buffer for that type from buffers. The bone is then drawn with that texture and the tinted
     * colour, and all other bones pass through untouched.
     */
    @Override public void renderRecursively(PoseStack pose,NarraEntity entity,GeoBone bone,RenderType type,MultiBufferSource buffers,VertexConsumer buffer,boolean r,float pt,int packed,int overlay,int color){if(originalEyeBone(entity,bone.getName())){type=RenderType.entityCutoutNoCull(ORIGINAL_EYES);buffer=buffers.getBuffer(type);color=eyeTint(bone.getName(),color);}super.renderRecursively(pose,entity,bone,type,buffers,buffer,r,pt,packed,overlay,color);}
    @Override
    public void render(NarraEntity entity, float yaw, float pt, PoseStack pose, MultiBufferSource buffers, int light) {
        // The arrival disk is drawn only while time is below 36, so the shrink factor (36 - t) / 6
        // below stays positive.
        if (entity.voidStory.arriving() && entity.voidStory.time() < 36) {
            float t = entity.voidStory.time() + pt; boolean crimson = entity.voidStory.crimsonArrival();
            // Radius grows by 0.085 per tick from 0.25 and caps at 2.3 once t reaches about 24.1.
            // It then scales down linearly over the last 6 ticks and is 1.8 times larger for a
            // crimson arrival. For example, t = 10 gives 1.1 (1.98 crimson), and t = 33 gives 2.3
            // × 0.5 = 1.15.
            double radius = Math.min(2.3, 0.25 + t * 0.085) * Math.min(1.0, (36.0f - t) / 6.0) * (crimson ? 1.8 : 1.0);
            // getRenderOffset has already lifted the pose by renderHeight. Subtracting it here
            // keeps the disk at VOID_HEIGHT + 1 above the entity while the body moves.
            pose.pushPose(); pose.translate(0.0, entity.getEntityData().get(NarraEntity.VOID_HEIGHT) + 1.0f - entity.voidStory.renderHeight(pt), 0.0);
            // Turning the pose to the camera orientation makes the flat disk always face the
            // viewer.
            pose.mulPose(entityRenderDispatcher.cameraOrientation());
            VertexConsumer v = buffers.getBuffer(RenderType.debugQuads()); Matrix4f m = pose.last().pose();
            // 64 segments of π/32 each cover the full circle, and the t * 0.025 term slowly spins
            // the whole pattern.
            for (int i=0;i<64;i++) {
                double a=Math.PI*i/32+t*.025, b=Math.PI*(i+1)/32+t*.025;
                // Each filled wedge is sent as a quad whose first and last vertex are both the
                // centre, because debugQuads consumes four vertices per shape.
                vertex(v,m,0,0,0,crimson?9:4,0,crimson?1:9,255); vertex(v,m,Math.cos(a)*radius,Math.sin(a)*radius,0,crimson?9:4,0,crimson?1:9,255); vertex(v,m,Math.cos(b)*radius,Math.sin(b)*radius,0,crimson?9:4,0,crimson?1:9,255); vertex(v,m,0,0,0,crimson?9:4,0,crimson?1:9,255);
                for (int r=0;r<(crimson?5:3);r++) {
                    // Each ring band is 0.045 wide and starts 7% of the radius further out than
                    // the previous one. Alpha fades by 55 per band (220, 165, 110), or by 35 over
                    // five crimson bands (220 down to 80).
                    double i0=radius*(1+r*.07),i1=i0+.045; int alpha=220-r*(crimson?35:55);
                    // z = 0.01 places the rings just in front of the filled disk so the two layers
                    // don't occupy the same depth.
                    vertex(v,m,Math.cos(a)*i0,Math.sin(a)*i0,.01,crimson?235:140,crimson?12:35,crimson?25:240,alpha); vertex(v,m,Math.cos(a)*i1,Math.sin(a)*i1,.01,crimson?235:140,crimson?12:35,crimson?25:240,alpha); vertex(v,m,Math.cos(b)*i1,Math.sin(b)*i1,.01,crimson?235:140,crimson?12:35,crimson?25:240,alpha); vertex(v,m,Math.cos(b)*i0,Math.sin(b)*i0,.01,crimson?235:140,crimson?12:35,crimson?25:240,alpha);
                }
            }
            pose.popPose();
        }
        // The body stays hidden for the first 20 arrival ticks, so only the disk shows. The
        // fishing-tip update below is skipped for those frames too.
        if (entity.voidStory.arriving() && entity.voidStory.time() < 20) return;
        super.render(entity, yaw, pt, pose, buffers, light);
        // Runs after super.render so the arm bone read below reflects the pose just used for this
        // frame.
        if (entity.moments.current() == NarraHabits.FISH || entity.moments.current() == NarraHabits.REEL) {
            var right = getGeoModel().getAnimationProcessor().getBone("rightArm");
            if (right != null) {
                // Takes the hand point on the arm and adds the rod tip offset scaled by the arm's
                // X scale. Rotating it by 180 - yBodyRot turns this model-space offset into world
                // axes before it is added to the interpolated position.
                Vector3f tip = NarraAttachments.hand(right).add(NarraFishingPose.tip(entity, pt).mul(right.getScaleX()));
                tip.rotateY((float)Math.toRadians(180 - entity.yBodyRot));
                NarraFishingRenderer.recordTip(entity, entity.getPosition(pt).add(tip.x, tip.y, tip.z));
            }
        }
    }
    /**
     * Writes one coloured vertex transformed by m. Coordinates are narrowed from double to float
     * here.
     */
    private static void vertex(VertexConsumer v, Matrix4f m, double x, double y, double z, int r, int g, int b, int a){ v.addVertex(m,(float)x,(float)y,(float)z).setColor(r,g,b,a); }
    @Override public boolean shouldRender(NarraEntity entity, Frustum frustum, double x, double y, double z) {
        // While arriving and within render distance, culls against the bounding box stretched up
        // by VOID_HEIGHT and grown by 3, or 5 for crimson. This keeps the disk drawn even when the
        // body itself is off-screen.
        if (entity.voidStory.arriving() && entity.shouldRender(x,y,z)) return frustum.isVisible(entity.getBoundingBox().expandTowards(0, entity.getEntityData().get(NarraEntity.VOID_HEIGHT), 0).inflate(entity.voidStory.crimsonArrival()?5:3));
        return super.shouldRender(entity,frustum,x,y,z);
    }
    /**
     * Lifts the whole model by the void story's interpolated height on top of GeckoLib's own
     * offset.
     */
    @Override public Vec3 getRenderOffset(NarraEntity entity, float pt) { return super.getRenderOffset(entity,pt).add(0,entity.voidStory.renderHeight(pt),0); }

    public NarraRenderer(EntityRendererProvider.Context context) {
        super(context, new NarraModel());
        this.shadowRadius = 0.45f;
        addRenderLayer(new NarraArmorLayer(this));
        // Unlike the other layers, the elytra layer also receives the provider context.
        addRenderLayer(new NarraElytraLayer(this, context));
        addRenderLayer(new NarraAllayLayer(this));

        // Geckolib layer that renders held and stowed items on Narra's bones
        addRenderLayer(new BlockAndItemGeoLayer<NarraEntity>(this) {
            
            // Checks are ordered so the first matching rule wins. Returning null shows nothing on
            // that bone.
            @Override
            protected ItemStack getStackForBone(GeoBone bone, NarraEntity animatable) {
                if (animatable.voidStory.busy()) return null;
                // Sleeping, downed, any non-zero boss phase, and the summon or embrace moments all
                // hide every attached item.
                if (animatable.isSleeping() || animatable.isDowned() || animatable.getBossPhase()!=0) return null;
                if (animatable.moments.current()==NarraMoments.SUMMON || animatable.moments.current()==NarraMoments.EMBRACE) return null;
                // The firework appears only on the right arm while tickCount is below
                // boostVisualUntil. Other bones fall through to the later rules.
                if (animatable.moments.current()==NarraFlight.FLIGHT && animatable.tickCount < animatable.boostVisualUntil &&
                        "rightArm".equals(bone.getName())) return new ItemStack(Items.FIREWORK_ROCKET);
                if (animatable.moments.current()==NarraLeisure.CLEAN) {
                    return "rightArm".equals(bone.getName()) ? animatable.getMainHandItem() : null;
                }
                // For these moments, the right arm shows the moment's held item, and the body
                // shows the main-hand item so the sword still appears.
                if ((animatable.moments.current()==NarraPersonality.TREASURE&&!animatable.moments.heldItem().isEmpty())||
                    animatable.moments.current()==NarraLeisure.EAT||animatable.moments.current()==NarraLeisure.FLOWER||animatable.moments.current()==NarraHabits.SHARE||
                    animatable.moments.current()==NarraHabits.FISH||animatable.moments.current()==NarraHabits.REEL) {
                    return "rightArm".equals(bone.getName()) ? animatable.moments.heldItem()
                        : "body".equals(bone.getName()) ? animatable.getMainHandItem() : null;
                }
                // Checked before the stowSword branch, whose left-arm result is null. Without this
                // check, a stowed sword would hide the torch while mining.
                if (animatable.moments.current()==NarraHabits.MINE&&"leftArm".equals(bone.getName())&&animatable.holdingTorch()) {
                    return new ItemStack(Items.TORCH);
                }
                if (animatable.moments.stowSword()) {
                    return "body".equals(bone.getName()) ? animatable.getMainHandItem()
                        : animatable.moments.current()==NarraMoments.DRINK&&"rightArm".equals(bone.getName()) ? animatable.moments.heldItem() : null;
                }
                if ("leftArm".equals(bone.getName()) && animatable.holdingTorch()) return new ItemStack(Items.TORCH);
                if (animatable.isOffering()) return "rightArm".equals(bone.getName()) ? animatable.services.offered()
                    : "body".equals(bone.getName()) ? animatable.getMainHandItem() : null;
                // Default placement of the main-hand item: the waist for the lap sword, the body
                // for a back sword, otherwise the right arm.
                String loc = animatable.usesLapSword()?"waist":animatable.isSwordOnBack()?"body":"rightArm";
                return loc.equals(bone.getName()) ? animatable.getMainHandItem() : null;
            }

            @Override
            public void renderForBone(PoseStack poseStack, NarraEntity animatable, GeoBone bone, RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
                // Fetches the stack itself, so empty and null stacks skip all pose work.
                ItemStack stack = getStackForBone(bone, animatable);
                if (stack == null || stack.isEmpty()) return;
                poseStack.pushPose();
                // try/finally keeps the push and pop paired even if item rendering throws.
                try {
                    RenderUtil.translateToPivotPoint(poseStack, bone);
                    renderStackForBone(poseStack, bone, stack, animatable, bufferSource, partialTick, packedLight, packedOverlay);
                } finally {
                    poseStack.popPose();
                }
            }

            @Override
            protected ItemDisplayContext getTransformTypeForStack(GeoBone bone, ItemStack stack, NarraEntity animatable) {
                // NONE applies no display-context transform, so all placement comes from the
                // manual transforms in renderStackForBone.
                return ItemDisplayContext.NONE;
            }

            @Override
            protected void renderStackForBone(PoseStack poseStack, GeoBone bone, ItemStack stack, NarraEntity animatable, MultiBufferSource bufferSource, float partialTick, int packedLight, int packedOverlay) {
                // The torch is drawn as a block model, not an item. After scaling to 0.8, shifting
                // by -0.5 on X and Z centres the model, which spans 0 to 1, on the palm.
                if ("leftArm".equals(bone.getName()) && animatable.holdingTorch()) {
                    Vector3f palm = handPosition(bone);
                    poseStack.translate(palm.x, palm.y, palm.z);
                    poseStack.mulPose(modelRotation(bone).conjugate());
                    poseStack.translate(-0.01D, 0.0D, -0.109375D);
                    poseStack.scale(0.8F, 0.8F, 0.8F);
                    poseStack.translate(-0.5D, -0.1875D, -0.5D);
                    Minecraft.getInstance().getBlockRenderer().renderSingleBlock(
                        Blocks.TORCH.defaultBlockState(), poseStack, bufferSource, packedLight, packedOverlay);
                    return;
                }
                // Conjugating the accumulated chain rotation cancels the bone rotations, so the
                // drink keeps model-space orientation at the palm before its own tilt and 0.7
                // scale.
                if (animatable.moments.current()==NarraMoments.DRINK&&"rightArm".equals(bone.getName())) {
                    Vector3f palm=handPosition(bone);
                    poseStack.translate(palm.x,palm.y,palm.z);poseStack.mulPose(modelRotation(bone).conjugate());poseStack.translate(0,.164,-.06);
                    poseStack.mulPose(Axis.XP.rotationDegrees(-20));poseStack.scale(.7f,.7f,.7f);
                    super.renderStackForBone(poseStack,bone,stack,animatable,bufferSource,partialTick,packedLight,packedOverlay);return;
                }
                
                if (animatable.moments.current() == NarraLeisure.EAT && "rightArm".equals(bone.getName())) {
                    Vector3f palm = handPosition(bone);
                    poseStack.translate(palm.x, palm.y, palm.z);
                    // Undo the rotation accumulated along the bone chain
                    poseStack.mulPose(modelRotation(bone).conjugate());
                    // Small forward offset from the palm
                    poseStack.translate(0.0D, 0.0D, -0.12D);
                    // Tilt the item 45 degrees about X
                    poseStack.mulPose(Axis.XP.rotationDegrees(45.0F));
                    // At 0.55 scale, the food matches the size used for offered and shared items.
                    poseStack.scale(0.55F, 0.55F, 0.55F);
                    super.renderStackForBone(poseStack, bone, stack, animatable, bufferSource, partialTick, packedLight, packedOverlay);
                    return;
                }
                // This branch does not undo the chain rotation, so the cleaned item turns with the
                // arm. Its -0.33808 drop equals the sword handle offset computed in the default
                // branch.
                if (animatable.moments.current() == NarraLeisure.CLEAN && "rightArm".equals(bone.getName())) {
                    Vector3f palm = handPosition(bone);
                    poseStack.translate(palm.x, palm.y - 0.33808, palm.z);
                    poseStack.mulPose(Axis.YP.rotationDegrees(90.0F));
                    poseStack.mulPose(Axis.ZP.rotationDegrees(-135.0F));
                    poseStack.scale(0.85F, 0.85F, 0.85F);
                    super.renderStackForBone(poseStack, bone, stack, animatable, bufferSource, partialTick, packedLight, packedOverlay);
                    return;
                }
                if ((animatable.moments.current()==NarraHabits.FISH||animatable.moments.current()==NarraHabits.REEL)&&"rightArm".equals(bone.getName())) {
                    Vector3f palm=handPosition(bone);poseStack.translate(palm.x,palm.y,palm.z);poseStack.mulPose(modelRotation(bone).conjugate());
                    float angle=NarraFishingPose.angle(animatable,partialTick);double radians=Math.toRadians(angle);
                    // Moves the rod grip along a circle of radius 0.3182 in the Y–Z plane by the
                    // pose angle, then rotates by the same angle. An angle of 0 gives (0, 0.3182,
                    // 0), and 90 gives (0, 0, 0.3182).
                    poseStack.translate(0,0.3182*Math.cos(radians),0.3182*Math.sin(radians));
                    poseStack.mulPose(Axis.XP.rotationDegrees(angle));
                    poseStack.mulPose(Axis.YP.rotationDegrees(90));poseStack.mulPose(Axis.ZP.rotationDegrees(45));
                    poseStack.scale(.8f,.8f,.8f);super.renderStackForBone(poseStack,bone,stack,animatable,bufferSource,partialTick,packedLight,packedOverlay);return;
                }
                if ((animatable.isOffering()||animatable.moments.current()==NarraHabits.SHARE||animatable.moments.current()==NarraLeisure.EAT||animatable.moments.current()==NarraLeisure.FLOWER||(animatable.moments.current()==NarraPersonality.TREASURE&&!animatable.moments.heldItem().isEmpty()))&&"rightArm".equals(bone.getName())) {
                    Vector3f palm=handPosition(bone);poseStack.translate(palm.x,palm.y,palm.z);
                    // Depth in front of the palm depends on the stack: -0.189 for flowers, -0.28
                    // for block items, -0.19 for anything else.
                    poseStack.translate(0,0,stack.is(ItemTags.FLOWERS)?-.189:stack.getItem() instanceof BlockItem?-.28:-.19);
                    poseStack.mulPose(Axis.XP.rotationDegrees(-90));poseStack.scale(.55f,.55f,.55f);
                    super.renderStackForBone(poseStack,bone,stack,animatable,bufferSource,partialTick,packedLight,packedOverlay);return;
                }
                if ((animatable.isSwordOnBack()||animatable.isOffering()||animatable.moments.stowSword())&&"body".equals(bone.getName())) {
                    // Visible armour pushes the back sword out by 0.35 pixels, giving z = 3.05 /
                    // 16 ≈ 0.191 instead of 2.7 / 16 ≈ 0.169.
                    double extraArmor = animatable.services.armorVisible() && animatable.getItemBySlot(EquipmentSlot.CHEST).getItem() instanceof ArmorItem ? 0.35 : 0;
                    poseStack.translate(0,-0.375,(2.7+extraArmor)/16);poseStack.mulPose(Axis.ZP.rotationDegrees(180));poseStack.scale(0.85f,0.85f,0.85f);
                    super.renderStackForBone(poseStack,bone,stack,animatable,bufferSource,partialTick,packedLight,packedOverlay);
                    return;
                }
                if (animatable.usesLapSword()) {
                    poseStack.mulPose(modelRotation(bone).conjugate());poseStack.translate(0.25,0.09375,-0.3125);
                    // 0.85 × √2 × 0.28125 ≈ 0.338, shifted along X so the scaled sword handle sits
                    // at the lap position.
                    double handleOffset=0.85*Math.sqrt(2)*0.28125;
                    poseStack.mulPose(Axis.YP.rotationDegrees(-12));poseStack.mulPose(Axis.ZP.rotationDegrees(4));poseStack.translate(-handleOffset,0,0);
                    poseStack.mulPose(Axis.XP.rotationDegrees(65));poseStack.mulPose(Axis.ZP.rotationDegrees(135));
                    poseStack.scale(0.85f,0.85f,0.85f);
                    super.renderStackForBone(poseStack,bone,stack,animatable,bufferSource,partialTick,packedLight,packedOverlay);
                    return;
                }
                // The same tick window as getStackForBone's firework rule, so the rocket is placed
                // only while it is shown.
                if (animatable.moments.current()==NarraFlight.FLIGHT && animatable.tickCount < animatable.boostVisualUntil && "rightArm".equals(bone.getName())) {
                    Vector3f palm = handPosition(bone);
                    poseStack.translate(palm.x, palm.y, palm.z - 0.14D);
                    poseStack.mulPose(Axis.XP.rotationDegrees(-90));
                    poseStack.scale(0.6F, 0.6F, 0.6F);
                    super.renderStackForBone(poseStack, bone, stack, animatable, bufferSource, partialTick, packedLight, packedOverlay);
                    return;
                }
                Vector3f palm=handPosition(bone);
                poseStack.translate(palm.x,palm.y,palm.z);
                // During the attack animation, the chain rotation is left in place, so the sword
                // swings with the arm.
                if(!animatable.isPlayingAttackAnimation() && animatable.moments.current()!=NarraLeisure.CLEAN)poseStack.mulPose(modelRotation(bone).conjugate());
                poseStack.translate(-0.0625D,0,0.0625D);
                // The same ≈ 0.338 handle offset as the lap sword, applied downward before the 90°
                // and -135° turns.
                double sword_offset = 0.85*Math.sqrt(2)*0.28125;
                poseStack.translate(0,-sword_offset,0);poseStack.mulPose(Axis.YP.rotationDegrees(90));poseStack.mulPose(Axis.ZP.rotationDegrees(-135));
                poseStack.scale(0.85f,0.85f,0.85f);
                super.renderStackForBone(poseStack, bone, stack, animatable, bufferSource, partialTick, packedLight, packedOverlay);
            }

            private Vector3f handPosition(GeoBone bone) {
                // Delegates to NarraAttachments.palm, the same helper family render uses for the
                // fishing hand point.
                return NarraAttachments.palm(bone);
            }

            private Quaternionf modelRotation(GeoBone bone) {
                // Builds the rotation recursively from the root down. Each bone's ZYX rotation is
                // multiplied after its parents' rotations, so the conjugate undoes the whole chain
                // in one step.
                Quaternionf rotation = bone.getParent() == null ? new Quaternionf() : modelRotation(bone.getParent());
                return rotation.mul(new Quaternionf().rotationZYX(bone.getRotZ(), bone.getRotY(), bone.getRotX()));
            }
        });
    }
}
