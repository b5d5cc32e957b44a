// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.client.gui.screens.inventory;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.LivingEntity;

public class InventoryScreen {
    /** Runs the entity's renderer (so its animation pass happens) into a throwaway recording buffer. */
    public static void renderEntityInInventoryFollowsMouse(GuiGraphics g, int x1, int y1, int x2, int y2, int scale,
                                                           float yOffset, float mouseX, float mouseY, LivingEntity entity) {
        PoseStack pose = g.pose();
        pose.pushPose();
        pose.translate((x1 + x2) / 2.0, (y1 + y2) / 2.0 + yOffset * scale, 50);
        pose.scale(scale, -scale, scale);
        // Ignores mouseX and mouseY; Minecraft turns the entity toward them.
        Minecraft.getInstance().getEntityRenderDispatcher().render(entity, 0, 0, 0, 0, 1F, pose, new MultiBufferSource.BufferSource(), 0xF000F0);
        pose.popPose();
    }
}
