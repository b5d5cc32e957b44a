// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

// A player's game mode and the item uses the server runs for it.
public class ServerPlayerGameMode {
    private final ServerPlayer player;
    private GameType gameType = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) { this.player = player; }

    public GameType getGameModeForPlayer() { return gameType; }

    // Creative builds instantly, may fly and takes no damage; survival loses flight.
    public boolean changeGameModeForPlayer(GameType type) {
        if (type == gameType) return false;
        gameType = type;
        Abilities a = player.getAbilities();
        a.instabuild = a.invulnerable = a.mayfly = type == GameType.CREATIVE;
        a.flying &= a.mayfly;
        player.onUpdateAbilities();
        return true;
    }

    // Right click in the air: the item's use. What it hands back goes into the hand; a creative
    // player keeps the count.
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        if (player.isSpectator() || player.getCooldowns().isOnCooldown(stack.getItem())) return InteractionResult.PASS;
        int count = stack.getCount();
        InteractionResultHolder<ItemStack> result = stack.use(level, player, hand);
        ItemStack after = result.getObject();
        if (after == stack && after.getCount() == count || result.getResult() == InteractionResult.FAIL) return result.getResult();
        if (player.isCreative() && !after.isEmpty()) after.setCount(count);
        player.setItemInHand(hand, after.isEmpty() ? ItemStack.EMPTY : after);
        return result.getResult();
    }

    // Right click on a block: the item's useOn (spawn eggs, block items). A creative player keeps
    // the count.
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        if (player.isSpectator() || stack.isEmpty() || player.getCooldowns().isOnCooldown(stack.getItem())) return InteractionResult.PASS;
        int count = stack.getCount();
        // The clicked block gets no turn here, unlike Minecraft, which tries the block's own use
        // first unless the player sneaks holding items.
        InteractionResult result = stack.useOn(new UseOnContext(player, hand, hit));
        if (player.isCreative()) stack.setCount(count);
        return result;
    }

    // Host-internal: the player breaks a block. The break event goes first; cancelled, the block
    // stays. A survival player gets its drops.
    public boolean destroyBlock(BlockPos pos) {
        var state = player.level().getBlockState(pos);
        if (state.isAir() || NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(player.level(), pos, state, player)).isCanceled()) return false;
        return player.level().destroyBlock(pos, !player.isCreative(), player);
    }
}
