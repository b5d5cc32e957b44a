// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.item.enchantment;

import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2IntMaps;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;
import java.util.Set;
import java.util.function.Predicate;
import net.minecraft.core.Holder;

// Enchantment levels on a stack. Holders come from the shared registry, so they compare by identity.
public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(new Object2IntOpenHashMap<>());
    private final Object2IntOpenHashMap<Holder<Enchantment>> levels;

    private ItemEnchantments(Object2IntOpenHashMap<Holder<Enchantment>> levels) { this.levels = levels; }

    public int getLevel(Holder<Enchantment> enchantment) { return levels.getInt(enchantment); }

    public Set<Object2IntMap.Entry<Holder<Enchantment>>> entrySet() { return Object2IntMaps.unmodifiable(levels).object2IntEntrySet(); }

    public boolean isEmpty() { return levels.isEmpty(); }

    @Override public boolean equals(Object o) { return o instanceof ItemEnchantments e && e.levels.equals(levels); }
    @Override public int hashCode() { return levels.hashCode(); }

    public static class Mutable {
        private final Object2IntOpenHashMap<Holder<Enchantment>> levels;

        public Mutable(ItemEnchantments from) { levels = new Object2IntOpenHashMap<>(from.levels); }

        // Level 0 or less removes the enchantment.
        public void set(Holder<Enchantment> enchantment, int level) {
            if (level > 0) levels.put(enchantment, Math.min(level, 255)); else levels.removeInt(enchantment);
        }

        public void removeIf(Predicate<Holder<Enchantment>> filter) { levels.keySet().removeIf(filter); }

        public ItemEnchantments toImmutable() { return new ItemEnchantments(new Object2IntOpenHashMap<>(levels)); }
    }
}
