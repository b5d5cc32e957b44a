// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

public class BlockRenderDispatcher {
    /** Records a unit cube with the block's texture; block models are not loaded. */
    public void renderSingleBlock(BlockState state, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        // Every block gets entityCutout with textures/block/<path>.png, whereas the game takes
        // render type and textures from the block's model.
        var out = buffers.getBuffer(RenderType.entityCutout(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "textures/block/" + id.getPath() + ".png")));
        for (int face = 0; face < 6; face++) {
            int axis = face / 2, side = face % 2;
            for (int corner = 0; corner < 4; corner++) {
                float[] p = new float[3];
                p[axis] = side;
                p[(axis + 1) % 3] = corner / 2;
                p[(axis + 2) % 3] = (corner == 1 || corner == 2) ? 1 : 0;
                out.addVertex(pose.last(), p[0], p[1], p[2]).setColor(-1).setUv(p[(axis + 1) % 3], p[(axis + 2) % 3])
                        .setOverlay(overlay).setLight(light).setNormal(pose.last(), axis == 0 ? side * 2 - 1 : 0, axis == 1 ? side * 2 - 1 : 0, axis == 2 ? side * 2 - 1 : 0);
            }
        }
    }
}
