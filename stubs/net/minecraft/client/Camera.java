// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.client;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/** Where the frame is seen from: the player's eyes, or 4 blocks in front of them looking back. */
public class Camera {
    private Vec3 position = Vec3.ZERO;
    private Level level;
    private float yRot, xRot, roll;

    public void setup(Entity entity, CameraType type, float partialTick) {
        Vec3 eye = entity.getPosition(partialTick).add(0, entity.getEyeHeight(), 0);
        yRot = entity.getYRot();
        xRot = entity.getXRot();
        if (type == CameraType.THIRD_PERSON_FRONT) {
            double yaw = Math.toRadians(yRot), pitch = Math.toRadians(xRot);
            // Unlike the real camera, the back view is never pulled closer by blocks in the way.
            eye = eye.add(-Math.sin(yaw) * Math.cos(pitch) * 4, -Math.sin(pitch) * 4, Math.cos(yaw) * Math.cos(pitch) * 4);
            yRot += 180;
            xRot = -xRot;
        }
        position = eye;
        level = entity.level();
    }

    public void setRotation(float yRot, float xRot, float roll) {
        this.yRot = yRot;
        this.xRot = xRot;
        this.roll = roll;
    }

    public Vec3 getPosition() { return position; }

    public float getYRot() { return yRot; }

    public float getXRot() { return xRot; }

    /** World to view: the look direction (yaw 0 = +z, pitch down positive) maps to -z. */
    public Matrix4f viewRotation() {
        return new Matrix4f().rotationZ((float) Math.toRadians(roll)).rotateX((float) Math.toRadians(xRot))
                .rotateY((float) Math.toRadians(yRot + 180));
    }

    /** View to world: the inverse of viewRotation. */
    public Quaternionf rotation() {
        return viewRotation().getNormalizedRotation(new Quaternionf()).conjugate();
    }

    /** Water (the stand-in's only fluid) at the camera's block, else air. */
    public FogType getFluidInCamera() {
        return level != null && !level.getFluidState(BlockPos.containing(position.x, position.y, position.z)).isEmpty() ? FogType.WATER : FogType.NONE;
    }
}
