// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import org.jetbrains.annotations.Nullable;

// The attribute instances of one entity, made from its supplier when first asked for.
public class AttributeMap {
    private final AttributeSupplier supplier;
    private final Map<Holder<Attribute>, AttributeInstance> instances = new HashMap<>();

    public AttributeMap(AttributeSupplier supplier) { this.supplier = supplier; }

    @Nullable
    public AttributeInstance getInstance(Holder<Attribute> attribute) {
        return instances.computeIfAbsent(attribute, supplier::createInstance);
    }

    public double getValue(Holder<Attribute> attribute) {
        AttributeInstance instance = getInstance(attribute);
        if (instance == null) throw new IllegalArgumentException("Can't find attribute " + attribute.value().getDescriptionId());
        return instance.getValue();
    }

    // Base values are saved; modifiers are transient.
    public ListTag save() {
        ListTag list = new ListTag();
        instances.forEach((attribute, instance) -> {
            CompoundTag tag = new CompoundTag();
            // Entries are keyed by description id here; the real map saves the attribute's
            // registry name.
            tag.putString("id", attribute.value().getDescriptionId());
            tag.putDouble("base", instance.getBaseValue());
            list.add(tag);
        });
        return list;
    }

    public void load(ListTag list) {
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            for (Holder<Attribute> attribute : supplier.attributes())
                if (attribute.value().getDescriptionId().equals(tag.getString("id"))) getInstance(attribute).setBaseValue(tag.getDouble("base"));
        }
    }
}
