// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.item.crafting;

import java.util.List;
import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

// The server's recipes: campfire cooking for the raw foods in play (30 seconds each, as vanilla).
public class RecipeManager {
    private final List<RecipeHolder<CampfireCookingRecipe>> campfire = List.of(
            campfire(Items.BEEF, Items.COOKED_BEEF), campfire(Items.COD, Items.COOKED_COD), campfire(Items.SALMON, Items.COOKED_SALMON));

    private static RecipeHolder<CampfireCookingRecipe> campfire(Item raw, Item cooked) {
        var id = ResourceLocation.withDefaultNamespace(BuiltInRegistries.ITEM.getKey(cooked).getPath() + "_from_campfire_cooking");
        return new RecipeHolder<>(id, new CampfireCookingRecipe(raw, new ItemStack(cooked), 600));
    }

    // The first recipe of the type that takes the input.
    @SuppressWarnings("unchecked")
    public <T> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, SingleRecipeInput input, Level level) {
        // Only these three campfire recipes exist; every other type finds nothing, unlike
        // Minecraft.
        if (type != RecipeType.CAMPFIRE_COOKING) return Optional.empty();
        return campfire.stream().filter(r -> r.value().matches(input)).findFirst().map(r -> (RecipeHolder<T>) r);
    }
}
