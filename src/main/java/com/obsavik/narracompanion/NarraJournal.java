/*
 * Keeps four story chapters per player as bits in the player's persistent data under KEY. Chapters
 * are unlocked on the server with an action-bar notice and carried over when the player is cloned.
 * They are rendered into a written book with an intro page plus one page per chapter, showing
 * either the chapter text or a locked placeholder. refreshAndOpen rebuilds that content on a held
 * stack, syncs it, then asks the client to open it.
 */
package com.obsavik.narracompanion;

import com.obsavik.narracompanion.registry.ModItems;

import java.util.ArrayList;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundOpenBookPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.WrittenBookContent;

/** Story chapters unlocked per player, stored as bit flags, and the journal book built from them. */
public final class NarraJournal {
    public static final String KEY = "NarraStoryChapters";
    /**
     * Chapter i in book() is bit 1 << i, so SUMMON is chapter 0 and TRUST is chapter 3. Flags can
     * be combined, for example TAMING | TRUST equals 12.
     */
    public static final int SUMMON = 1, VICTORY = 2, TAMING = 4, TRUST = 8;
    private NarraJournal() {}

    /**
     * Only the four defined bits count. A missing key reads as 0, meaning no chapters.
     */
    public static int chapters(Player player) { return player.getPersistentData().getInt(KEY) & 15; }

    public static void unlock(Player player, int chapter) {
        // Calls on the client are ignored. The chapter is masked in place, so 16 becomes 0 and
        // returns without doing anything.
        if (player.level().isClientSide || (chapter &= 15) == 0) return;
        int before = chapters(player), after = before | chapter;
        // Re-unlocking chapters already held writes nothing and shows no message.
        if (before == after) return;
        player.getPersistentData().putInt(KEY, after);
        // The true argument sends the text to the action bar instead of chat.
        player.displayClientMessage(Component.translatable("narra.journal.unlocked"), true);
    }

    public static void copy(Player original, Player replacement) {
        replacement.getPersistentData().putInt(KEY, chapters(original));
    }

    public static ItemStack book(Player player) {
        ItemStack stack = new ItemStack(ModItems.STORY_JOURNAL.get());
        ArrayList<Filterable<Component>> pages = new ArrayList<>();
        pages.add(Filterable.passThrough(Component.translatable("narra.journal.intro")));
        // Page i + 1 holds chapter i. For example, chapters 5 (SUMMON | TAMING) shows the text for
        // chapters 0 and 2 and the locked placeholders for 1 and 3.
        for (int i = 0; i < 4; i++) {
            pages.add(Filterable.passThrough(Component.translatable("narra.journal.chapter." + i + ".title")
                    .append("\n\n").append(Component.translatable((chapters(player) & (1 << i)) != 0
                            ? "narra.journal.chapter." + i : "narra.journal.locked." + i))));
        }
        stack.set(DataComponents.WRITTEN_BOOK_CONTENT, new WrittenBookContent(
                Filterable.passThrough("Narra"), "Tomas", 0, pages, true));
        return stack;
    }

    /** Refreshes the stack for the viewing player and opens its book screen. */
    public static void refreshAndOpen(ServerPlayer player, ItemStack stack, InteractionHand hand) {
        // Only the content component is replaced, so the held stack keeps its other components.
        stack.set(DataComponents.WRITTEN_BOOK_CONTENT, book(player).get(DataComponents.WRITTEN_BOOK_CONTENT));
        // Syncs the changed stack to the client before the open packet, so the book screen shows
        // the refreshed pages.
        player.getInventory().setChanged(); player.containerMenu.broadcastChanges();
        player.connection.send(new ClientboundOpenBookPacket(hand));
    }
}
