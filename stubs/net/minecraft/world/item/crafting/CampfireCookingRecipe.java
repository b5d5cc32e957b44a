// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

// One raw item cooks into the result over cookingTime ticks.
public record CampfireCookingRecipe(Item ingredient, ItemStack result, int cookingTime) {
    public int getCookingTime() { return cookingTime; }

    public boolean matches(SingleRecipeInput input) { return input.item().is(ingredient); }

    public ItemStack assemble(SingleRecipeInput input, HolderLookup.Provider registries) { return result.copy(); }
}
