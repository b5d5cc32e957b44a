// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.level.block.entity;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CampfireCookingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;

// Four cooking slots; each cooks its item by the campfire recipe and drops the result.
public class CampfireBlockEntity extends BlockEntity {
    private final NonNullList<ItemStack> items = NonNullList.withSize(4, ItemStack.EMPTY);
    private final int[] progress = new int[4], time = new int[4];

    public CampfireBlockEntity(BlockPos pos, BlockState state) { super(pos, state); }

    public NonNullList<ItemStack> getItems() { return items; }

    // Only while a slot is free, as the game does.
    public Optional<RecipeHolder<CampfireCookingRecipe>> getCookableRecipe(ItemStack stack) {
        if (!(level instanceof ServerLevel server) || items.stream().noneMatch(ItemStack::isEmpty)) return Optional.empty();
        return server.getRecipeManager().getRecipeFor(RecipeType.CAMPFIRE_COOKING, new SingleRecipeInput(stack), server);
    }

    public boolean placeFood(LivingEntity entity, ItemStack stack, int cookTime) {
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isEmpty()) continue;
            time[i] = cookTime;
            progress[i] = 0;
            items.set(i, stack.split(1));
            setChanged();
            return true;
        }
        return false;
    }

    // A lit fire advances every slot; an unlit one lets them cool back down.
    @Override public void tick() {
        boolean lit = getBlockState().getValue(CampfireBlock.LIT);
        for (int i = 0; i < items.size(); i++) {
            ItemStack raw = items.get(i);
            if (raw.isEmpty()) continue;
            if (!lit) { progress[i] = Math.max(0, progress[i] - 2); continue; }
            if (++progress[i] < time[i]) continue;
            SingleRecipeInput input = new SingleRecipeInput(raw);
            ServerLevel server = (ServerLevel) level;
            ItemStack cooked = server.getRecipeManager().getRecipeFor(RecipeType.CAMPFIRE_COOKING, input, server)
                    .map(r -> r.value().assemble(input, server.registryAccess())).orElse(raw);
            items.set(i, ItemStack.EMPTY);
            // The result always lands one block above the centre here, unlike vanilla, which drops
            // it at a random spot in the block's space with a random push.
            server.addFreshEntity(new ItemEntity(server, worldPosition.getX() + 0.5, worldPosition.getY() + 1, worldPosition.getZ() + 0.5, cooked));
            setChanged();
        }
    }
}
