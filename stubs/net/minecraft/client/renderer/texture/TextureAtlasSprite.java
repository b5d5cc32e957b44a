// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

/** A sprite's name and its UV rectangle on the atlas. */
public record TextureAtlasSprite(ResourceLocation name, float getU0, float getU1, float getV0, float getV1) {
}
