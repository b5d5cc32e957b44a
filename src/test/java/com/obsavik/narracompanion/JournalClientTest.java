/*
 * Boots a client with its single-player server in a temporary game directory, uses the story
 * journal from the hotbar, and reads the pages of the book screen that opens. Chapters are
 * unlocked on the server-side player found by UUID, then the journal is read again, and the test
 * checks that the chapter mask survives a death and respawn.
 */
package com.obsavik.narracompanion;

import static org.junit.jupiter.api.Assertions.*;

import com.obsavik.narracompanion.registry.ModItems;
import java.nio.file.Path;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.BookViewScreen;
import net.minecraft.client.main.Main;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Issue 4: the story journal read on the client opens the book screen on its pages. */
class JournalClientTest {
    @TempDir static Path gameDir;

    /**
     * Builds a chapter page as the journal does: title, a blank line, then the chapter or locked
     * text key.
     */
    private static Component page(int chapter, String text) {
        return Component.translatable("narra.journal.chapter." + chapter + ".title").append("\n\n").append(Component.translatable(text));
    }

    @Test
    void readingTheJournalOpensItsBookWithTheChaptersSoFar() {
        Minecraft mc = Main.boot(gameDir);
        mc.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.STORY_JOURNAL.get()));
        // One tick lets the new held item settle before it is used.
        mc.runTick();
        assertTrue(mc.gameMode.useItem(mc.player, InteractionHand.MAIN_HAND).consumesAction());
        assertInstanceOf(BookViewScreen.class, mc.screen);
        BookViewScreen.BookAccess book = BookViewScreen.BookAccess.fromItem(mc.player.getMainHandItem());
        assertEquals(5, book.getPageCount());
        assertEquals(Component.translatable("narra.journal.intro"), book.getPage(0));
        // Page 4 is chapter 3, still locked on a fresh player.
        assertEquals(page(3, "narra.journal.locked.3"), book.getPage(4));

        mc.setScreen(null);
        // Unlocking acts on the server's player, found by the local player's UUID.
        NarraJournal.unlock(mc.getSingleplayerServer().getPlayerList().getPlayer(mc.player.getUUID()), NarraJournal.TRUST);
        mc.runTick();
        mc.gameMode.useItem(mc.player, InteractionHand.MAIN_HAND);
        assertInstanceOf(BookViewScreen.class, mc.screen);
        book = BookViewScreen.BookAccess.fromItem(mc.player.getMainHandItem());
        // TRUST unlocks chapter 3 only; chapter 0 on page 1 stays locked.
        assertEquals(page(3, "narra.journal.chapter.3"), book.getPage(4));
        assertEquals(page(0, "narra.journal.locked.0"), book.getPage(1));

        // He dies and presses respawn: the new player keeps his chapters.
        mc.player.hurt(mc.player.damageSources().generic(), 1000);
        mc.runTick();
        mc.player.respawn();
        mc.runTick();
        assertTrue(mc.player.isAlive());
        // The respawned player still carries exactly the TRUST chapter.
        assertEquals(NarraJournal.TRUST, NarraJournal.chapters(mc.player));
    }
}
