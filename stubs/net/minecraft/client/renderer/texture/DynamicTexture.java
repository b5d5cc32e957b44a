// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture extends AbstractTexture {
    private NativeImage pixels;

    public DynamicTexture(NativeImage pixels) { this.pixels = pixels; }

    /**
     * Closes only the image; no GPU texture exists.
     */
    @Override public void close() {
        if (pixels != null) pixels.close();
        pixels = null;
    }
}
