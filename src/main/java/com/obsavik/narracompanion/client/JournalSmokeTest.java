/*
 * Checks the story journal item in a singleplayer world at fixed client ticks. At tick 20 a server
 * task resets the player's NarraStoryChapters value, puts the journal in hotbar slot 0 and syncs
 * that slot. It uses the journal at ticks 50 and 120. At tick 70 it checks the opened book, at
 * tick 90 it closes the book and calls NarraJournal.unlock, and at tick 140 it checks the
 * refreshed page; each check is followed by a screenshot. A failed check throws, and the client
 * stops at tick 160.
 */
package com.obsavik.narracompanion.client;

import com.obsavik.narracompanion.NarraJournal;
import com.obsavik.narracompanion.registry.ModItems;
import com.mojang.logging.LogUtils;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.inventory.BookViewScreen;
import net.minecraft.network.protocol.game.ClientboundSetCarriedItemPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.slf4j.Logger;

/** Opens the real item in an actual singleplayer world and forces a live progress refresh. */
public final class JournalSmokeTest {
    private static int t;
    private static final Logger LOG = LogUtils.getLogger();

    private static void check(boolean ok, String name) {
        if (!ok) throw new IllegalStateException("JOURNAL_FAIL " + name);
        LOG.info("JOURNAL_PASS {}", name);
    }

    public static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.getSingleplayerServer() == null) return;
        mc.options.pauseOnLostFocus = false;
        t++;
        if (t == 20) {
            UUID id = mc.player.getUUID();
            mc.getSingleplayerServer().execute(() -> {
                ServerPlayer player = mc.getSingleplayerServer().getPlayerList().getPlayer(id);
                // The server selects slot 0 and sends ClientboundSetCarriedItemPacket(0) so the
                // client's selected slot agrees before the journal is used at tick 50.
                player.getInventory().selected = 0;
                player.getPersistentData().putInt("NarraStoryChapters", 0);
                player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.STORY_JOURNAL.get()));
                player.connection.send(new ClientboundSetCarriedItemPacket(0));
                player.containerMenu.broadcastChanges();
            });
        }
        // The same checks run for both uses; the second one reopens the book after the unlock at
        // tick 90.
        if (t == 50 || t == 120) {
            check(mc.player.getMainHandItem().is(ModItems.STORY_JOURNAL.get()), "journal held in synchronized slot");
            check(mc.gameMode.useItem(mc.player, InteractionHand.MAIN_HAND).consumesAction(), "journal use accepted");
        }
        if (t == 70) {
            check(mc.screen instanceof BookViewScreen, "custom journal opens book screen");
            BookViewScreen.BookAccess access = BookViewScreen.BookAccess.fromItem(mc.player.getMainHandItem());
            // Exactly five pages are expected, and page index 1 must contain a given substring of
            // the Turkish translation.
            check(access != null && access.getPageCount() == 5, "five pages synced");
            check(access.getPage(1).getString().contains("çağır"), "locked page translated into Turkish");
            Screenshot.grab(mc.gameDirectory, "journal-locked.png", mc.getMainRenderTarget(), s -> {});
        }
        if (t == 90) {
            // Closing the screen lets the use at tick 120 open a new book screen built from the
            // updated item.
            mc.setScreen(null);
            UUID id = mc.player.getUUID();
            mc.getSingleplayerServer().execute(() ->
                    NarraJournal.unlock(mc.getSingleplayerServer().getPlayerList().getPlayer(id), 15));
        }
        if (t == 140) {
            check(mc.screen instanceof BookViewScreen, "reopened journal screen");
            BookViewScreen.BookAccess access = BookViewScreen.BookAccess.fromItem(mc.player.getMainHandItem());
            // Page index 4 must show the newly unlocked text after the unlock call with 15.
            check(access.getPage(4).getString().contains("yuvaya"), "newly unlocked trust page refreshed and translated");
            Screenshot.grab(mc.gameDirectory, "journal-unlocked.png", mc.getMainRenderTarget(), s -> {});
        }
        if (t == 160) mc.stop();
    }
}
