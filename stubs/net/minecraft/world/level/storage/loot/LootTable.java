// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.level.storage.loot;

import java.util.List;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

// One roll of one item picked by weight.
public class LootTable {
    public static final LootTable EMPTY = new LootTable(List.of(), new int[0]);
    // Vanilla's fish pool: cod 60, salmon 25, tropical fish 2, pufferfish 13.
    private static final LootTable FISHING = new LootTable(List.of(Items.COD, Items.SALMON, Items.TROPICAL_FISH, Items.PUFFERFISH), new int[] {60, 25, 2, 13});
    private final List<Item> items;
    private final int[] weights;

    private LootTable(List<Item> items, int[] weights) {
        this.items = items;
        this.weights = weights;
    }

    // Host-internal: the built-in table for a key, as the server's reloadable registries give it.
    public static LootTable byKey(ResourceKey<LootTable> key) { return key == BuiltInLootTables.FISHING ? FISHING : EMPTY; }

    /**
     * Rolls only fish; Minecraft's fishing table also gives junk and treasure.
     */
    public List<ItemStack> getRandomItems(LootParams params) {
        int total = 0;
        for (int w : weights) total += w;
        if (total == 0) return List.of();
        int roll = params.getLevel().random.nextInt(total);
        for (int i = 0; ; roll -= weights[i++]) if (roll < weights[i]) return List.of(new ItemStack(items.get(i)));
    }
}
