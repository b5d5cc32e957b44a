// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

/** Two flat wings; their spread is set by setupAnim and each render records the two quads. */
public class ElytraModel<T extends LivingEntity> {
    private final ModelPart root;
    public boolean young;
    private float spread;

    public ElytraModel(ModelPart root) { this.root = root; }

    /**
     * Only limbSwingAmount sets the spread here; the game's model also opens the wings for gliding
     * and crouching.
     */
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Folded along the back when still; spread a little more while the wearer moves.
        spread = 0.26F + 0.1F * limbSwingAmount;
    }

    public void renderToBuffer(PoseStack pose, VertexConsumer buffer, int light, int overlay) {
        float s = young ? 0.5F : 1F, w = 0.625F * s, h = 1.25F * s;
        for (int side = -1; side <= 1; side += 2) {
            float x = side * w * (float) Math.cos(spread), z = w * (float) Math.sin(spread);
            float[][] quad = {{0, 0, 0}, {x, 0, z}, {x, h, z}, {0, h, 0}};
            for (float[] v : quad) {
                buffer.addVertex(pose.last(), v[0], v[1], v[2]).setColor(-1).setUv(v[0] == 0 ? 0 : 1, v[1] == 0 ? 0 : 1)
                        .setOverlay(overlay).setLight(light).setNormal(pose.last(), 0, 0, 1);
            }
        }
    }
}
