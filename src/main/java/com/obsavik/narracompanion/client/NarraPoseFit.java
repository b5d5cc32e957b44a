/*
 * Sets arm angles, and while riding also the waist, for three scenes after putting both arms
 * through resetScale. For fishing, the right hand reaches a fixed point shifted by the reel pull
 * and the left hand reaches the right hand plus a grip offset. For cleaning, the right arm is held
 * in a set range and the left hand wipes just below the right palm. In a shared boat, the waist
 * moves toward the owner and both hands reach for the owner's shoulders, with world positions
 * turned into the body's frame by shoulderTarget.
 */
package com.obsavik.narracompanion.client;

import com.obsavik.narracompanion.entity.NarraEntity;
import com.obsavik.narracompanion.entity.NarraHabits;
import com.obsavik.narracompanion.entity.NarraLeisure;
import com.mojang.logging.LogUtils;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

import software.bernie.geckolib.cache.object.GeoBone;

/**
 * Fits the arms (and for riding, the waist) to scene-specific targets.
 */
public final class NarraPoseFit {
    private NarraPoseFit() {}

    public static void apply(NarraEntity narra, GeoBone right, GeoBone left,
                             GeoBone waist, float partial) {
        // If either arm is missing, nothing is changed, not even scale.
        if (right == null || left == null) return;
        NarraAttachments.resetScale(right);
        NarraAttachments.resetScale(left);
        int scene = narra.moments.current();
        if (scene == NarraHabits.FISH || scene == NarraHabits.REEL) {
            float pull = NarraFishingPose.pull(narra, partial);
            // At pull 1 the right-hand target becomes (0, 1.31, -0.24).
            NarraAttachments.reach(right, new Vector3f(0.0F, 1.22F + 0.09F * pull, -0.30F + 0.06F * pull));
            Vector3f grip = NarraAttachments.hand(right)
                    .add(NarraFishingPose.gripOffset(narra, partial));
            // The reach error is used only for the debug log.
            float error = NarraAttachments.reach(left, grip);
            // Logging needs the JVM system property narra.attachmentTest set to true, and then
            // happens once every 20 ticks.
            if (Boolean.getBoolean("narra.attachmentTest") && narra.tickCount % 20 == 0) {
                LogUtils.getLogger().info("FIT_DEBUG rightPalm={} leftPalm={} target={} reachError={} rightAngles={} leftAngles={}",
                        NarraAttachments.palm(right), NarraAttachments.palm(left), grip, error,
                        new Vector3f(right.getRotX(), right.getRotY(), right.getRotZ()),
                        new Vector3f(left.getRotX(), left.getRotY(), left.getRotZ()));
            }
        } else if (scene == NarraLeisure.CLEAN) {
            // Only right rotX keeps part of the animation, limited to 0.65..1.0; Y and Z are
            // fixed.
            right.setRotX(Math.clamp(right.getRotX(), 0.65F, 1.0F));
            right.setRotY(0.75F);
            right.setRotZ(-0.25F);
            // The left hand moves up and down just below the right palm.
            float wipe = 0.075F + 0.025F * (float) Math.sin((narra.tickCount + partial) * 0.22D);
            Vector3f palm = NarraAttachments.palm(right);
            // The right palm, lowered by wipe in the right bone's frame, is converted to a model
            // point and used as the left hand's target.
            NarraAttachments.reach(left, NarraAttachments.modelPoint(right, palm.add(0.0F, -wipe, 0.0F)));
        } else if (scene == NarraLeisure.BOAT && narra.getOwner() != null
                && narra.isPassenger() && narra.getOwner().getVehicle() == narra.getVehicle()) {
            // This branch runs only when the owner exists, the entity is a passenger and both ride
            // the same vehicle.
            LivingEntity player = narra.getOwner();
            Vec3 pos = player.getPosition(partial);
            // Side and forward come from the owner's body yaw; at yaw 0 they are (1,0,0) and
            // (0,0,1).
            double yaw = Math.toRadians(player.yBodyRot);
            Vec3 side = new Vec3(Math.cos(yaw), 0.0D, Math.sin(yaw));
            Vec3 forward = new Vec3(-Math.sin(yaw), 0.0D, Math.cos(yaw));
            // Shift the waist toward the owner and to the owner's height.
            if (waist != null) {
                // The height difference in blocks times 16 gives model units; an owner 0.5 blocks
                // higher raises the waist by 8.
                waist.setPosY((float) (pos.y - narra.getPosition(partial).y) * 16.0F);
                // The target is a point 0.28 blocks from the entity toward the owner, flattened to
                // the horizontal and turned into the body frame; its X is then negated.
                Vector3f target = shoulderTarget(narra, narra.getPosition(partial)
                        .add(pos.subtract(narra.getPosition(partial)).multiply(1.0, 0, 1.0).normalize().scale(0.28D)), partial);
                waist.setPosX(-target.x * 16.0F);
                waist.setPosZ(target.z * 16.0F);
                waist.setRotX(-0.12F);
            }
            // Reach both hands to the owner's shoulders.
            shoulder(narra, right, pos.subtract(side.scale(0.17D)).add(forward.scale(0.12D)).add(0.0, 1.12D, 0.0), partial);
            shoulder(narra, left, pos.add(side.scale(0.17D)).add(forward.scale(0.12D)).add(0.0, 1.12D, 0.0), partial);
        }
    }
    public static Vector3f shoulderTarget(NarraEntity narra, Vec3 world, float partial) {
        // The offset from the entity's interpolated position is rotated about Y by the body yaw
        // minus 180 degrees.
        Vec3 local = world.subtract(narra.getPosition(partial));
        return new Vector3f((float) local.x, (float) local.y, (float) local.z)
                // Rotate the world offset into the body's frame.
                .rotateY((float) Math.toRadians(narra.yBodyRot - 180.0F));
    }
    private static void shoulder(NarraEntity narra, GeoBone arm, Vec3 world, float partial) {
        NarraAttachments.reach(arm, shoulderTarget(narra, world, partial));
    }
}
