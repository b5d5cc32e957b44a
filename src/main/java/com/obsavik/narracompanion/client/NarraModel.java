/*
 * Supplies the GeckoLib model, texture and animation files for the entity and adjusts its bones
 * each frame. setCustomAnimations first lets applyPoses overwrite bones by the current scene
 * (moments.current()): pose fitting, riding, flight, torch, eating and drinking, legs during the
 * pet animation, and head tracking. Only after that does NarraPoseTransitions blend the finished
 * bones against the last frame. The model and texture choices test the same conditions in the same
 * order, so a form always gets a matching pair.
 */
package com.obsavik.narracompanion.client;

import com.obsavik.narracompanion.entity.NarraEntity;
import com.obsavik.narracompanion.entity.NarraFlight;
import com.obsavik.narracompanion.entity.NarraLeisure;
import com.obsavik.narracompanion.entity.NarraMoments;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Vector3f;

import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.model.data.EntityModelData;

public class NarraModel extends GeoModel<NarraEntity> {

    /**
     * The order matters: the transitions read the bone values that applyPoses leaves, so they must
     * run last.
     */
    @Override
    public void setCustomAnimations(NarraEntity narra, long instanceId, AnimationState<NarraEntity> animationState) {
        applyPoses(narra, instanceId, animationState);
        NarraPoseTransitions.apply(narra, getAnimationProcessor(), animationState.getPartialTick());
    }

    private void applyPoses(NarraEntity narra, long instanceId, AnimationState<NarraEntity> animationState) {
        // The superclass call runs before any override, so every later write replaces what it
        // left.
        super.setCustomAnimations(narra, instanceId, animationState);
        GeoBone root2 = getAnimationProcessor().getBone("root2");
        // root2 is hidden only when allay mode is 2, and only on the built-in model; with a custom
        // skin texture the bone is left alone.
        if (root2 != null && NarraUserSkins.texture(narra.getCustomSkin()) == null) {
            root2.setHidden(narra.getAllayMode() == 2);
        }
        // While voidStory is busy, no later override applies, head tracking included; the
        // transition blend still runs afterwards.
        if (narra.voidStory.busy()) return;
        // Arm fitting runs before the scene blocks below, so any of those blocks can overwrite the
        // arms it set.
        NarraPoseFit.apply(narra, getAnimationProcessor().getBone("rightArm"), getAnimationProcessor().getBone("leftArm"), getAnimationProcessor().getBone("waist"), animationState.getPartialTick());

        // Re-center the head while sharing the owner's mount.
        if (narra.moments.current() == NarraLeisure.BOAT) {
            GeoBone head = getAnimationProcessor().getBone("head");
            if (head != null) {
                head.setPosZ(1.0F);
                head.setPosX(0.0F);
                head.setRotZ(0.0F);
            }
        }
        if (narra.moments.current() == NarraFlight.FLIGHT) {
            GeoBone waist = getAnimationProcessor().getBone("waist");
            if (waist != null) {
                // Lean the body with the look pitch and sway gently.
                float xRot = Mth.rotLerp(animationState.getPartialTick(), narra.xRotO, narra.getXRot());
                // The interpolated look pitch, in degrees, is subtracted in radians, so looking
                // down 30 degrees tilts the waist by about -0.52 on top of the animated value.
                waist.setRotX(waist.getRotX() - (float) Math.toRadians(xRot));
                // The sway has an amplitude of 0.035 radians and repeats about every 63 ticks (2π
                // / 0.1).
                waist.setRotZ((float) (Math.sin((narra.tickCount + animationState.getPartialTick()) * 0.1D) * 0.035D));
            }
            GeoBone right = getAnimationProcessor().getBone("rightArm");
            GeoBone left = getAnimationProcessor().getBone("leftArm");
            if (right != null && left != null) {
                // Fixed flight pose; the left arm mirrors the right on Z and Y.
                right.setRotX(-0.32F);
                left.setRotX(-0.32F);
                right.setRotZ(-0.12F);
                left.setRotZ(0.12F);
                right.setRotY(0.06F);
                left.setRotY(-0.06F);
                // While a boost is shown, swing the right arm up and back down once.
                if (narra.tickCount < narra.boostVisualUntil) {
                    // The remaining boost ticks over 16, clamped to 0..1 and fed to sin(π·x), rise
                    // and fall once over the last 16 ticks. With 8 ticks left x is 0.5 and swing
                    // is 1, which lifts right rotX to 1.10. More than 16 ticks left clamps x to 1,
                    // so the swing stays at 0 until then.
                    float swing = (float) Math.sin(Math.PI * Mth.clamp((narra.boostVisualUntil - narra.tickCount - animationState.getPartialTick()) / 16.0F, 0.0F, 1.0F));
                    right.setRotX(-0.32F + 1.42F * swing);
                    right.setRotY(0.06F + 0.44F * swing);
                    right.setRotZ(-0.12F - 0.13F * swing);
                }
            }
        }

        // Hold the torch up in the left hand.
        if (narra.moments.current() == NarraMoments.NONE && narra.holdingTorch()
                && !narra.isPlayingAttackAnimation()
                && !narra.usesLapSword()) {
            GeoBone la = getAnimationProcessor().getBone("leftArm");
            if (la != null) {
                // These values replace whatever the animation set for the left arm.
                la.setRotX(1.35f);
                la.setRotZ(-0.12f);
            }
        }

        // Bring the right hand to the mouth; scene 30 adds a biting motion.
        if (narra.moments.current() == NarraMoments.DRINK || narra.moments.current() == NarraLeisure.EAT) {
            GeoBone arm = getAnimationProcessor().getBone("rightArm");
            GeoBone head = getAnimationProcessor().getBone("head");
            if (arm != null && head != null) {
                // The mouth point is the offset placed in the head bone's frame and converted to
                // model space, so it follows the head's animated turn.
                Vector3f mouth = NarraAttachments.modelPoint(head, new Vector3f(0.0F, 0.12F, -0.28F));
                // bite moves between 0 and 1.
                float bite = (float) ((1.0D + Math.sin((narra.tickCount + animationState.getPartialTick()) * 0.36D)) * 0.5D);
                // Drinking holds a fixed offset of (0.04, -0.34, 0.1). Eating moves with bite: at
                // bite 0 the offset is (0.04, -0.1, 0.025), and at bite 1 it is (0.04, -0.32,
                // -0.135).
                mouth.add(0.04F, narra.moments.current() == NarraMoments.DRINK ? -0.34F : -0.1F - 0.22F * bite,
                        narra.moments.current() == NarraMoments.DRINK ? 0.1F : -0.16F * bite + 0.025F);
                NarraAttachments.aim(arm, mouth);
            }
        }
        // Keep the legs in place while the pet animation plays.
        AnimationController<?> social = narra.getAnimatableInstanceCache().getManagerForId(narra.getId())
                .getAnimationControllers().get("social_controller");
        RawAnimation currentAnimation = social.getCurrentRawAnimation();
        // Legs are zeroed only while a triggered animation runs and one of its stages is named
        // animation.narra.pet.
        if (social.isPlayingTriggeredAnimation() && currentAnimation != null
                && currentAnimation.getAnimationStages().stream().anyMatch(stage -> stage.animationName()
                        .equals("animation.narra.pet"))) {
            for (String legName : new String[]{"rightLeg", "leftLeg"}) {
                GeoBone leg = getAnimationProcessor().getBone(legName);
                if (leg != null) { leg.setPosX(0); leg.setPosY(0); leg.setPosZ(0); }
            }
        }

        // Head tracking is added only in the NONE or LOOK scenes, and not while downed, in a boss
        // phase, in camp pose 2 or attacking.
        if (narra.moments.current() != NarraMoments.NONE && narra.moments.current() != NarraMoments.LOOK) return;
        if (narra.isDowned() || narra.getBossPhase() != 0 || narra.getCampPose() == 2 || narra.isPlayingAttackAnimation()) return;
        GeoBone head = getAnimationProcessor().getBone("head");
        EntityModelData entityModelData = animationState.getData(DataTickets.ENTITY_MODEL_DATA);
        if (head != null && entityModelData != null) {
            // Pitch and yaw are clamped to ±20 and ±35 degrees and added to the animated rotation;
            // a net head yaw of 60 adds only 35 degrees (about 0.61 rad).
            head.setRotX(head.getRotX() + (float) Math.toRadians(Mth.clamp(entityModelData.headPitch(), -20.0F, 20.0F)));
            head.setRotY(head.getRotY() + (float) Math.toRadians(Mth.clamp(entityModelData.netHeadYaw(), -35.0F, 35.0F)));
        }
    }

    /**
     * Checks run in order: the crimson void form, then a custom skin on a non-boss, then the boss
     * form asset or the default model.
     */
    @Override
    public ResourceLocation getModelResource(NarraEntity animatable) {
        // The untamed void form in the crimson encounter uses its own model.
        if (animatable.getBossForm() == 3
                && !animatable.isTame() && animatable.voidStory.crimsonEncounter()) {
            return ResourceLocation.fromNamespaceAndPath("narracompanion", "geo/narra_void.geo.json");
        }
        // Custom player skins use the matching slim or classic body.
        if (!animatable.isBoss() && NarraUserSkins.texture(animatable.getCustomSkin()) != null) {
            return ResourceLocation.fromNamespaceAndPath("narracompanion",
                    NarraUserSkins.slim(animatable.getCustomSkin()) ? "geo/alex_slim.geo.json" : "geo/skin_classic.geo.json");
        }
        return ResourceLocation.fromNamespaceAndPath("narracompanion",
                animatable.isBoss() ? "geo/" + animatable.formAsset() + ".geo.json" : "geo/narra.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(NarraEntity animatable) {
        // Same condition as the model.
        if (animatable.getBossForm() == 3
                && !animatable.isTame() && animatable.voidStory.crimsonEncounter()) {
            return ResourceLocation.fromNamespaceAndPath("narracompanion", "textures/entity/narra_void.png");
        }
        // The custom skin is looked up once here, and it applies only to non-bosses.
        ResourceLocation custom = NarraUserSkins.texture(animatable.getCustomSkin());
        if (!animatable.isBoss() && custom != null) return custom;
        return ResourceLocation.fromNamespaceAndPath("narracompanion",
                animatable.isBoss() ? "textures/entity/" + animatable.formAsset() + ".png" : "textures/entity/narra.png");
    }

    @Override
    public ResourceLocation getAnimationResource(NarraEntity animatable) {
        // Every form and skin shares this one animation file.
        return ResourceLocation.fromNamespaceAndPath("narracompanion", "animations/narra.animation.json");
    }
}
