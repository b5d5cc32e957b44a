// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width, height;
    private final List<AbstractWidget> children = new ArrayList<>();

    protected Screen(Component title) { this.title = title; }

    /** Called by Minecraft.setScreen and on resize: the widgets are rebuilt by init(). */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        children.clear();
        init();
    }

    protected void init() { }

    public void resize(Minecraft minecraft, int width, int height) { init(minecraft, width, height); }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        children.add(widget);
        return widget;
    }

    public List<AbstractWidget> children() { return children; }

    public void tick() { }

    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        renderBackground(g, mouseX, mouseY, partialTick);
        for (AbstractWidget w : children) w.render(g, mouseX, mouseY, partialTick);
    }

    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        renderTransparentBackground(g);
    }

    public void renderTransparentBackground(GuiGraphics g) {
        g.fillGradient(0, 0, width, height, 0xC0101010, 0xD0101010);
    }

    /** Presses the first widget under the pointer that takes the click. */
    public boolean mouseClicked(double x, double y, int button) {
        for (AbstractWidget w : children) {
            if (w.mouseClicked(x, y, button)) return true;
        }
        return false;
    }

    public boolean mouseReleased(double x, double y, int button) {
        for (AbstractWidget w : children) {
            if (w.mouseReleased(x, y, button)) return true;
        }
        return false;
    }

    /**
     * Dragging and scrolling never reach the widgets here, while the game forwards them to a
     * child.
     */
    public boolean mouseDragged(double x, double y, int button, double dx, double dy) { return false; }

    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) { return false; }

    /** Escape (GLFW key 256) closes the screen. */
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        // Only Escape is handled here, while the game also moves focus with Tab and lets
        // shouldCloseOnEsc keep the screen open.
        if (key == 256) {
            onClose();
            return true;
        }
        return false;
    }

    public void onClose() { minecraft.setScreen(null); }

    /** Called when another screen (or none) replaces this one. */
    public void removed() { }

    public boolean isPauseScreen() { return false; }
}
