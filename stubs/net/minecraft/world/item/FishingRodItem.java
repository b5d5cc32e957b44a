// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.ItemAbilities;
import net.neoforged.neoforge.common.ItemAbility;

public class FishingRodItem extends Item {
    public FishingRodItem(Properties properties) { super(properties); }

    // Casts a hook, or reels in the one already out.
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Unlike Minecraft, reeling in only discards the hook: no catch, no rod damage.
        if (!level.isClientSide) {
            // The hook registers itself as the player's and unregisters when removed.
            if (player.fishing != null) player.fishing.discard();
            else level.addFreshEntity(new FishingHook(player, level, 0, 0));
        }
        return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide);
    }

    @Override
    public boolean canPerformAction(ItemStack stack, ItemAbility ability) { return ability.equals(ItemAbilities.FISHING_ROD_CAST); }
}
