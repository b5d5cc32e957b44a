// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package com.mojang.blaze3d.pipeline;

/** The main frame buffer: only its size, which follows the window. */
public class RenderTarget {
    public int width, height;

    public RenderTarget(int width, int height) {
        resize(width, height);
    }

    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
