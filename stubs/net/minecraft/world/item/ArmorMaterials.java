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
}
