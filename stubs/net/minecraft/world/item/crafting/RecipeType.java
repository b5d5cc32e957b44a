// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.item.crafting;

// A kind of recipe; T is its recipe class.
public interface RecipeType<T> {
    RecipeType<CampfireCookingRecipe> CAMPFIRE_COOKING = new RecipeType<>() {
        @Override public String toString() { return "minecraft:campfire_cooking"; }
    };
}
