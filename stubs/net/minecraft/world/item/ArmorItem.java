// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.item;

import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.component.ItemAttributeModifiers;

public class ArmorItem extends Item {
    private final Holder<ArmorMaterial> material;
    private final EquipmentSlot slot;

    // Worn in the slot, the item adds its material's armor and toughness.
    public ArmorItem(Holder<ArmorMaterial> material, EquipmentSlot slot, Properties properties) {
        // Minecraft's ArmorItem also adds a knockback resistance modifier when its material has
        // any; this stub adds only armor and toughness.
        super(properties.attributes(new ItemAttributeModifiers(List.of(
                new ItemAttributeModifiers.Entry(Attributes.ARMOR, modifier("armor", slot, material.value().defense().getOrDefault(slot, 0)), slot),
                new ItemAttributeModifiers.Entry(Attributes.ARMOR_TOUGHNESS, modifier("armor_toughness", slot, material.value().toughness()), slot)))));
        this.material = material;
        this.slot = slot;
    }

    private static AttributeModifier modifier(String name, EquipmentSlot slot, double amount) {
        return new AttributeModifier(ResourceLocation.withDefaultNamespace(name + "." + slot.name().toLowerCase()), amount, AttributeModifier.Operation.ADD_VALUE);
    }

    public EquipmentSlot getEquipmentSlot() { return slot; }
    public Holder<ArmorMaterial> getMaterial() { return material; }
}
