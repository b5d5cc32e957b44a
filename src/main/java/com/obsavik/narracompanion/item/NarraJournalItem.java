package com.obsavik.narracompanion.item;

import com.obsavik.narracompanion.NarraJournal;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** The story journal; each use rebuilds the book from the reader's unlocked chapters and opens it. */
public class NarraJournalItem extends Item {

    public NarraJournalItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Chapters live on the server player; the client only swings and waits for the open packet.
        if (player instanceof ServerPlayer serverPlayer) NarraJournal.refreshAndOpen(serverPlayer, stack, hand);
        // The client gets a success and swings the hand; the server consumes the use without a
        // second swing.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }
}
