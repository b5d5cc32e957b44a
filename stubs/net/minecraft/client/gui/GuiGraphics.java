// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.client.gui;

import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** Draws nothing: only the pose stack is real, and drawn strings report where they end. */
public class GuiGraphics {
    private final PoseStack pose = new PoseStack();

    public PoseStack pose() { return pose; }

    /**
     * This does nothing here, while the game fills the rectangle with the colour.
     */
    public void fill(int x1, int y1, int x2, int y2, int color) { }

    public void fillGradient(int x1, int y1, int x2, int y2, int from, int to) { }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) { return x + font.width(text); }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.getString(), x, y, color, shadow);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.getString(), x, y, color, shadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) { drawCenteredString(font, text.getString(), x, y, color); }

    public void drawCenteredString(Font font, FormattedCharSequence text, int x, int y, int color) { drawCenteredString(font, text.getString(), x, y, color); }

    public void drawWordWrap(Font font, Component text, int x, int y, int width, int color) {
        for (FormattedCharSequence line : font.split(text, width)) {
            drawString(font, line, x, y, color, false);
            y += font.lineHeight;
        }
    }

    /**
     * Tooltips are dropped here, while the game draws them at the pointer.
     */
    public void renderTooltip(Font font, Component text, int x, int y) { }

    public void renderComponentTooltip(Font font, List<Component> lines, int x, int y) { }
}
