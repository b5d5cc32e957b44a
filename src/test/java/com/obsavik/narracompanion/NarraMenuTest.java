package com.obsavik.narracompanion;

import static org.junit.jupiter.api.Assertions.*;

import com.obsavik.narracompanion.client.NarraScreen;
import com.obsavik.narracompanion.entity.NarraEntity;
import com.obsavik.narracompanion.menu.NarraMenu;
import com.obsavik.narracompanion.registry.ModEntities;
import com.obsavik.narracompanion.registry.ModItems;
import java.nio.file.Path;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.main.Main;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The companion menu on the server and its screen on the client, driven as the player drives them. */
class NarraMenuTest {
    @TempDir static Path gameDir;
    static Minecraft mc;
    NarraEntity narra;

    @BeforeAll
    static void boot() {
        mc = Main.boot(gameDir);
    }

    @AfterEach
    void leave() {
        if (mc.screen != null) mc.screen.onClose();
        if (narra != null) narra.discard();
        for (int i = 0; i < 41; i++) mc.player.getInventory().setItem(i, ItemStack.EMPTY);
        mc.player.teleportTo(mc.level, 0.5, 64, 0.5, java.util.Set.of(), 0, 0);
    }

    /** A tamed Narra two blocks east of the local player, his own unless another owner is given. */
    private NarraEntity companion() {
        narra = ModEntities.NARRA.get().create(mc.level);
        narra.moveTo(mc.player.getX() + 2, mc.player.getY(), mc.player.getZ(), 0, 0);
        narra.tame(mc.player);
        mc.level.addFreshEntity(narra);
        return narra;
    }

    /** The player shift-right-clicks her with an empty hand. */
    private static void shiftClick(ServerPlayer player, NarraEntity narra) {
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        player.setShiftKeyDown(true);
        player.interactOn(narra, InteractionHand.MAIN_HAND);
        player.setShiftKeyDown(false);
    }

    private NarraScreen open() {
        shiftClick(mc.player, companion());
        return assertInstanceOf(NarraScreen.class, mc.screen);
    }

    /** The panel is drawn scaled about the window centre; a GUI point maps to where it shows. */
    private static double[] shown(double x, double y) {
        double scale = Math.min(1, Math.min(mc.screen.width / 360.0, mc.screen.height / 258.0));
        return new double[] {mc.screen.width / 2.0 + (x - mc.screen.width / 2.0) * scale, mc.screen.height / 2.0 + (y - mc.screen.height / 2.0) * scale};
    }

    private static void mouse(double x, double y) {
        double[] at = shown(x, y);
        mc.screen.mouseClicked(at[0], at[1], 0);
        mc.screen.mouseReleased(at[0], at[1], 0);
        mc.runTick();
    }

    /** Clicks the visible button that shows this text, then lets one tick pass. */
    private static void press(Component text) {
        AbstractWidget button = mc.screen.children().stream().filter(w -> w.visible && w.getMessage().equals(text))
                .findFirst().orElseThrow(() -> new AssertionError("no button " + text.getString()));
        assertTrue(button.active, "enabled: " + text.getString());
        mouse(button.getX() + button.getWidth() / 2.0, button.getY() + button.getHeight() / 2.0);
    }

    private static void press(String key) {
        press(Component.translatable(key));
    }

    private static boolean enabled(String key) {
        return mc.screen.children().stream().anyMatch(w -> w.visible && w.active && w.getMessage().equals(Component.translatable(key)));
    }

    /** Clicks the slot of the open menu at its place on the screen, shift held or not. */
    private static void clickSlot(int index, boolean shift) {
        var slot = ((NarraScreen) mc.screen).getMenu().slots.get(index);
        mc.shiftDown = shift;
        mouse((mc.screen.width - 360) / 2 + slot.x + 8, (mc.screen.height - 258) / 2 + slot.y + 8);
        mc.shiftDown = false;
    }

    @Test
    void ownerOpensTheMenuAndItClosesWhenHeLeavesOrSheDies() {
        NarraScreen screen = open();
        NarraMenu client = screen.getMenu();
        assertInstanceOf(NarraMenu.class, mc.player.containerMenu);
        assertNotSame(mc.player.containerMenu, client);
        assertSame(narra, client.narra);
        assertEquals((int) narra.getHealth(), client.value(3));
        // Anyone else gets no menu.
        ServerPlayer stranger = new ServerPlayer(mc.getSingleplayerServer(), mc.level, "Stranger");
        mc.getSingleplayerServer().getPlayerList().placeNewPlayer(stranger);
        stranger.moveTo(narra.getX() + 1, narra.getY(), narra.getZ(), 0, 0);
        shiftClick(stranger, narra);
        assertSame(stranger.inventoryMenu, stranger.containerMenu);
        stranger.discard();
        // Walking off: still open at 7 blocks, closed past 8.
        mc.player.teleportTo(mc.level, narra.getX() - 7, 64, narra.getZ(), java.util.Set.of(), 0, 0);
        mc.runTick();
        assertSame(screen, mc.screen);
        mc.player.teleportTo(mc.level, narra.getX() - 9, 64, narra.getZ(), java.util.Set.of(), 0, 0);
        mc.runTick();
        assertNull(mc.screen);
        assertSame(mc.player.inventoryMenu, mc.player.containerMenu);
        // She dies with the menu open.
        mc.player.teleportTo(mc.level, narra.getX() - 2, 64, narra.getZ(), java.util.Set.of(), 0, 0);
        shiftClick(mc.player, narra);
        assertInstanceOf(NarraScreen.class, mc.screen);
        narra.hurt(new DamageSource(ResourceLocation.withDefaultNamespace("generic_kill"), new DamageType("genericKill"), null, null), 1000);
        mc.runTick();
        assertNull(mc.screen);
    }

    @Test
    void bagAndGearTakeItemsByClicksAndShiftClicks() {
        NarraScreen screen = open();
        NarraMenu menu = screen.getMenu();
        var inv = mc.player.getInventory();
        inv.setItem(9, new ItemStack(Items.TRIDENT));
        inv.setItem(10, new ItemStack(Items.ELYTRA));
        inv.setItem(11, new ItemStack(Items.EMERALD, 5));
        inv.setItem(12, new ItemStack(ModItems.NARRA_ICON_FULL.get()));
        inv.setItem(13, new ItemStack(Items.DIAMOND_CHESTPLATE));
        mc.runTick();
        // Slots work on the inventory tab only.
        clickSlot(31, true);
        assertTrue(narra.getMainHandItem().is(Items.NETHERITE_SWORD));
        press("narra.ui.tab.1");
        assertTrue(menu.slots.get(32).isActive());
        // Her sword goes back to the player; the trident takes the hand, the elytra the chest, emeralds the bag.
        clickSlot(31, true);
        assertTrue(inv.getItem(8).is(Items.NETHERITE_SWORD));
        clickSlot(32, true);
        clickSlot(33, true);
        clickSlot(34, true);
        assertTrue(narra.getMainHandItem().is(Items.TRIDENT));
        assertTrue(narra.getItemBySlot(EquipmentSlot.CHEST).is(Items.ELYTRA));
        assertEquals(5, narra.getBag().getItem(0).getCount());
        assertTrue(menu.slots.get(31).getItem().is(Items.TRIDENT), "the client's menu shows her trident");
        // The full storage icon never moves in, by shift-click or by hand.
        clickSlot(35, true);
        assertTrue(inv.getItem(12).is(ModItems.NARRA_ICON_FULL.get()));
        clickSlot(35, false);
        clickSlot(2, false);
        assertTrue(narra.getBag().getItem(2).isEmpty());
        clickSlot(35, false);
        // By hand: the chestplate does not go on her head; it swaps with the elytra on her chest.
        clickSlot(36, false);
        clickSlot(27, false);
        assertTrue(narra.getItemBySlot(EquipmentSlot.HEAD).isEmpty());
        clickSlot(28, false);
        assertTrue(narra.getItemBySlot(EquipmentSlot.CHEST).is(Items.DIAMOND_CHESTPLATE));
        clickSlot(36, false);
        assertTrue(inv.getItem(13).is(Items.ELYTRA));
        // From her bag back to the player.
        clickSlot(0, true);
        assertTrue(narra.getBag().getItem(0).isEmpty());
        assertEquals(5, inv.getItem(7).getCount());
    }
}
