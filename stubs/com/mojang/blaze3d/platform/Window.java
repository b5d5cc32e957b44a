// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package com.mojang.blaze3d.platform;

/** No native window: a size and the GUI scale derived from it. */
public class Window {
    private int width, height;

    public Window(int width, int height) { setWindowed(width, height); }

    /** There is no GLFW window behind this stand-in, so the handle is 0. */
    public long getWindow() { return 0L; }

    public void setWindowed(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    /** Automatic GUI scale: the largest that keeps at least 320x240 scaled pixels. */
    public int getGuiScale() {
        int scale = 1;
        while (width / (scale + 1) >= 320 && height / (scale + 1) >= 240) scale++;
        return scale;
    }

    public int getGuiScaledWidth() { return (int) Math.ceil(width / (double) getGuiScale()); }

    public int getGuiScaledHeight() { return (int) Math.ceil(height / (double) getGuiScale()); }
}
