// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.item;

import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;

// defense: armor points per worn slot.
public record ArmorMaterial(Map<EquipmentSlot, Integer> defense, float toughness, List<Layer> layers) {
    public record Layer(ResourceLocation assetName, String suffix, boolean dyeable) {
        // Leggings use the inner (layer 2) texture.
        public ResourceLocation texture(boolean innerTexture) {
            return ResourceLocation.fromNamespaceAndPath(assetName.getNamespace(),
                    "textures/models/armor/" + assetName.getPath() + "_layer_" + (innerTexture ? 2 : 1) + suffix + ".png");
        }
    }
}
