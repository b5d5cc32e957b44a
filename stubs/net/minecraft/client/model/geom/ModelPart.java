// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.client.model.geom;

/** A baked model root; the layer definitions are not rebuilt, so it only knows its layer. */
public record ModelPart(ModelLayerLocation layer) {
}
