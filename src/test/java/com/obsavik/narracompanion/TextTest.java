/*
 * Boots a client on a temporary game directory, tames a Narra two blocks from the player, and
 * reads the English text he is shown. That text is the reply to the mark key with no target, the
 * labels of her menu and its combat tab, and the first two journal pages. Buttons are found by
 * their visible label and clicked at the spot where the scaled panel draws them.
 */
package com.obsavik.narracompanion;

import static org.junit.jupiter.api.Assertions.*;

import com.obsavik.narracompanion.entity.NarraEntity;
import com.obsavik.narracompanion.registry.ModEntities;
import com.obsavik.narracompanion.registry.ModItems;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.BookViewScreen;
import net.minecraft.client.main.Main;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** The mod's English text where the player reads it: an order, the menu, the journal. */
class TextTest {
    @TempDir static Path gameDir;

    @Test
    void orderMenuAndJournalReadInEnglish() {
        Minecraft mc = Main.boot(gameDir);
        NarraEntity narra = ModEntities.NARRA.get().create(mc.level);
        narra.moveTo(mc.player.getX() + 2, mc.player.getY(), mc.player.getZ(), 0, 0);
        narra.tame(mc.player);
        mc.level.addFreshEntity(narra);
        mc.runTick();

        // G with nothing in sight: the action bar tells him.
        mc.pressKey(GLFW.GLFW_KEY_G);
        mc.runTick();
        mc.runTick();
        assertEquals("No target in sight to mark.", mc.player.messages.getLast().getString());

        // Sneak and right-click her: her menu opens, and he picks the combat tab.
        mc.player.setShiftKeyDown(true);
        mc.player.interactOn(narra, InteractionHand.MAIN_HAND);
        // Shift is released right after the interaction, so the clicks that follow are not
        // sneaking ones.
        mc.player.setShiftKeyDown(false);
        assertNotNull(mc.screen);
        // containsAll only requires these labels among the visible widgets. The full label list is
        // the failure message.
        assertTrue(labels(mc.screen).containsAll(List.of("Orders", "Follow me", "Pet her")), labels(mc.screen).toString());
        click(mc.screen, "Combat");
        mc.runTick();
        List<String> combat = labels(mc.screen);
        assertTrue(combat.containsAll(List.of("Fight every enemy", "Style: sword", "Combat range: 12 blocks",
                "Mark target (G)", "Stop fighting (H)")), combat.toString());
        // 256 is GLFW's code for Escape, which closes the menu before the journal is used.
        mc.pressKey(256);

        // The story journal: the intro, then a locked chapter under its title.
        mc.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.STORY_JOURNAL.get()));
        mc.gameMode.useItem(mc.player, InteractionHand.MAIN_HAND);
        assertInstanceOf(BookViewScreen.class, mc.screen);
        // The pages are read from the held item's book data, not from the screen's widgets.
        BookViewScreen.BookAccess book = BookViewScreen.BookAccess.fromItem(mc.player.getMainHandItem());
        assertTrue(book.getPage(0).getString().startsWith("The Story of Narra"));
        // A locked chapter keeps its title and shows a hint where its text would be.
        assertEquals("I. The Summoning\n\nThis page is still blank. Perhaps the Void Tome holds the first words.",
                book.getPage(1).getString());
    }

    private static List<String> labels(Screen screen) {
        // Only visible widgets are listed, so controls of tabs that are not shown do not match.
        return screen.children().stream().filter(w -> w.visible).map(w -> w.getMessage().getString()).toList();
    }

    /** A left click on the middle of the visible button with this label, where the screen draws it. */
    private static void click(Screen screen, String label) {
        // findFirst takes the first visible match in child order, and orElseThrow fails the test
        // when no button has the label.
        AbstractWidget button = screen.children().stream()
                .filter(w -> w.visible && w.getMessage().getString().equals(label)).findFirst().orElseThrow();
        // The scale never exceeds 1. The 360×258 panel shrinks only on a smaller screen: width 300
        // and height 258 give min(1, min(0.833, 1)) = 0.833.
        double scale = Math.min(1, Math.min(screen.width / 360.0, screen.height / 258.0));
        // The button's centre is scaled about the screen's centre. For example, on a screen 300
        // wide with scale 0.833, a centre at x 100 becomes 150 + (100 − 150) × 0.833 ≈ 108.3.
        double x = screen.width / 2.0 + (button.getX() + button.getWidth() / 2.0 - screen.width / 2.0) * scale;
        double y = screen.height / 2.0 + (button.getY() + button.getHeight() / 2.0 - screen.height / 2.0) * scale;
        // The click must be reported as handled, with the label as the failure message. The
        // release follows so the button sees a full press and release.
        assertTrue(screen.mouseClicked(x, y, 0), label);
        screen.mouseReleased(x, y, 0);
    }
}
