// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemRenderer {
    /** A foil item's vertices go to the glint buffer as well as to its own. */
    public static VertexConsumer getArmorFoilBuffer(MultiBufferSource buffers, RenderType type, boolean foil) {
        VertexConsumer own = buffers.getBuffer(type);
        return foil ? new Both(buffers.getBuffer(RenderType.armorEntityGlint()), own) : own;
    }

    private record Both(VertexConsumer first, VertexConsumer second) implements VertexConsumer {
        @Override public VertexConsumer addVertex(float x, float y, float z) { first.addVertex(x, y, z); second.addVertex(x, y, z); return this; }
        @Override public VertexConsumer setColor(int r, int g, int b, int a) { first.setColor(r, g, b, a); second.setColor(r, g, b, a); return this; }
        @Override public VertexConsumer setUv(float u, float v) { first.setUv(u, v); second.setUv(u, v); return this; }
        @Override public VertexConsumer setOverlay(int o) { first.setOverlay(o); second.setOverlay(o); return this; }
        @Override public VertexConsumer setLight(int l) { first.setLight(l); second.setLight(l); return this; }
        @Override public VertexConsumer setNormal(float x, float y, float z) { first.setNormal(x, y, z); second.setNormal(x, y, z); return this; }
    }

    /** Item models are not loaded: an item is recorded as one flat unit quad with its item texture. */
    public void renderStatic(ItemStack stack, ItemDisplayContext context, int light, int overlay, PoseStack pose,
                             MultiBufferSource buffers, Level level, int seed) {
        // The display context, level and seed are ignored, so no per-context model transform is
        // applied as Minecraft does.
        if (stack.isEmpty()) return;
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        VertexConsumer out = buffers.getBuffer(RenderType.entityCutout(
                ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "textures/item/" + id.getPath() + ".png")));
        float[][] quad = {{-0.5F, -0.5F}, {0.5F, -0.5F}, {0.5F, 0.5F}, {-0.5F, 0.5F}};
        for (float[] c : quad) {
            // V is flipped so the texture's top row lands at +y: corner (-0.5, -0.5) gets UV (0,
            // 1), corner (0.5, 0.5) gets UV (1, 0).
            out.addVertex(pose.last(), c[0], c[1], 0).setColor(-1).setUv(c[0] + 0.5F, 0.5F - c[1])
                    .setOverlay(overlay).setLight(light).setNormal(pose.last(), 0, 0, 1);
        }
    }
}
