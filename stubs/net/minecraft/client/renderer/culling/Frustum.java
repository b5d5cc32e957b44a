// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

import org.joml.FrustumIntersection;
import org.joml.Matrix4f;

/** The camera's view volume: projection times view rotation, tested against boxes relative to the camera. */
public class Frustum {
    private final FrustumIntersection planes;
    private final double camX, camY, camZ;

    public Frustum(Matrix4f projectionView, double camX, double camY, double camZ) {
        this.planes = new FrustumIntersection(projectionView);
        this.camX = camX;
        this.camY = camY;
        this.camZ = camZ;
    }

    public boolean isVisible(AABB box) {
        return planes.testAab((float) (box.minX - camX), (float) (box.minY - camY), (float) (box.minZ - camZ),
                (float) (box.maxX - camX), (float) (box.maxY - camY), (float) (box.maxZ - camZ));
    }
}
