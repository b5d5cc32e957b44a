// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.item;

import java.util.List;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;

public class ArmorMaterials {
    public static final Holder<ArmorMaterial> DIAMOND = Holder.direct(new ArmorMaterial(
            Map.of(EquipmentSlot.FEET, 3, EquipmentSlot.LEGS, 6, EquipmentSlot.CHEST, 8, EquipmentSlot.HEAD, 3), 2.0F,
            List.of(new ArmorMaterial.Layer(ResourceLocation.withDefaultNamespace("diamond"), "", false))));
    // A dyed layer under an undyed overlay.
    public static final Holder<ArmorMaterial> LEATHER = Holder.direct(new ArmorMaterial(
            Map.of(EquipmentSlot.FEET, 1, EquipmentSlot.LEGS, 2, EquipmentSlot.CHEST, 3, EquipmentSlot.HEAD, 1), 0.0F,
            List.of(new ArmorMaterial.Layer(ResourceLocation.withDefaultNamespace("leather"), "", true),
                    new ArmorMaterial.Layer(ResourceLocation.withDefaultNamespace("leather"), "_overlay", false))));
}
