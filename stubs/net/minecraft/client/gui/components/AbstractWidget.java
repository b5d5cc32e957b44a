// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    private int x, y;
    protected int width, height;
    public boolean visible = true, active = true;
    protected boolean isHovered;
    private Component message;
    private Tooltip tooltip;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;
        isHovered = isMouseOver(mouseX, mouseY);
        renderWidget(g, mouseX, mouseY, partialTick);
    }

    protected abstract void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick);

    public boolean isMouseOver(double mx, double my) {
        return visible && mx >= x && my >= y && mx < x + width && my < y + height;
    }

    /**
     * Focus is ignored here, while the game also counts a focused widget.
     */
    public boolean isHoveredOrFocused() { return isHovered; }

    /** Left click on an active, visible widget under the pointer. */
    public boolean mouseClicked(double mx, double my, int button) {
        // No click sound is played here, unlike the game.
        if (!active || !visible || button != 0 || !isMouseOver(mx, my)) return false;
        onClick(mx, my);
        return true;
    }

    public boolean mouseReleased(double mx, double my, int button) { return false; }

    public void onClick(double mx, double my) { }

    public int getX() { return x; }

    public int getY() { return y; }


    public void setY(int y) { this.y = y; }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    public Component getMessage() { return message; }

    public void setMessage(Component message) { this.message = message; }

    /**
     * The tooltip is stored but never shown.
     */
    public void setTooltip(Tooltip tooltip) { this.tooltip = tooltip; }
}
