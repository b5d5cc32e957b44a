/*
 * Boots one client with its single-player server for the whole class and drives a tame Narra's
 * menu through its screen the way a player would. Each test spawns her two blocks east of the
 * local player with companion, opens the screen by shift-clicking her, and clicks buttons and
 * slots at the positions where the scaled panel actually draws them. The assertions then read the
 * entity's state and the values synced to the client's menu. leave closes the screen, discards
 * her, clears the player's inventory and puts him back at (0.5, 64, 0.5), so each test starts from
 * the same spot.
 */
package com.obsavik.narracompanion;

import static org.junit.jupiter.api.Assertions.*;

import com.obsavik.narracompanion.client.NarraKeys;
import com.obsavik.narracompanion.client.NarraScreen;
import com.obsavik.narracompanion.entity.NarraEntity;
import com.obsavik.narracompanion.entity.NarraStatus;
import com.obsavik.narracompanion.menu.NarraMenu;
import com.obsavik.narracompanion.registry.ModEntities;
import com.obsavik.narracompanion.registry.ModItems;
import java.nio.file.Path;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The companion menu on the server and its screen on the client, driven as the player drives them. */
class NarraMenuTest {
    @TempDir static Path gameDir;
    /**
     * A damage source with no attacker and no position, used for deaths caused by no player.
     */
    static final DamageSource KILL = new DamageSource(ResourceLocation.withDefaultNamespace("generic_kill"), new DamageType("genericKill"), null, null);
    static Minecraft mc;
    /**
     * The Narra of the current test, kept in a field so leave can discard her.
     */
    NarraEntity narra;

    @BeforeAll
    static void boot() {
        mc = Main.boot(gameDir);
    }

    @AfterEach
    void leave() {
        if (mc.screen != null) mc.screen.onClose();
        if (narra != null) narra.discard();
        // Slots 0 to 40 are the 36 main slots, the 4 armour slots and the offhand of the vanilla
        // inventory.
        for (int i = 0; i < 41; i++) mc.player.getInventory().setItem(i, ItemStack.EMPTY);
        mc.player.teleportTo(mc.level, 0.5, 64, 0.5, java.util.Set.of(), 0, 0);
    }

    /** A tamed Narra two blocks east of the local player, his own unless another owner is given. */
    private NarraEntity companion() {
        // She is created, placed two blocks east of the player, and tamed to him before she is
        // added to the level.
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
        // assertInstanceOf returns the screen already cast to NarraScreen.
        return assertInstanceOf(NarraScreen.class, mc.screen);
    }

    /** The panel is drawn scaled about the window centre; a GUI point maps to where it shows. */
    private static double[] shown(double x, double y) {
        // The panel is 360 by 258 GUI units and is shrunk, never enlarged, to fit the window. For
        // a 320 by 240 screen the scale is min(1, 0.889, 0.930) = 0.889, so x 80 shows at 160 +
        // (80 - 160) * 0.889, about 88.9.
        double scale = Math.min(1, Math.min(mc.screen.width / 360.0, mc.screen.height / 258.0));
        return new double[] {mc.screen.width / 2.0 + (x - mc.screen.width / 2.0) * scale, mc.screen.height / 2.0 + (y - mc.screen.height / 2.0) * scale};
    }

    private static void mouse(double x, double y) {
        double[] at = shown(x, y);
        // A press and release at the shown spot, then a tick so the server handles the click.
        mc.screen.mouseClicked(at[0], at[1], 0);
        mc.screen.mouseReleased(at[0], at[1], 0);
        mc.runTick();
    }

    /** Clicks the visible button that shows this text, then lets one tick pass. */
    private static void press(Component text) {
        // The first visible widget whose message equals the text is used; if there is none the
        // test fails naming it.
        AbstractWidget button = mc.screen.children().stream().filter(w -> w.visible && w.getMessage().equals(text))
                .findFirst().orElseThrow(() -> new AssertionError("no button " + text.getString()));
        // A disabled button fails the test here instead of being clicked silently.
        assertTrue(button.active, "enabled: " + text.getString());
        mouse(button.getX() + button.getWidth() / 2.0, button.getY() + button.getHeight() / 2.0);
    }

    private static void press(String key) {
        press(Component.translatable(key));
    }

    private static boolean enabled(String key) {
        // True only for a button that is both visible and active with exactly this text.
        return mc.screen.children().stream().anyMatch(w -> w.visible && w.active && w.getMessage().equals(Component.translatable(key)));
    }

    /** Clicks the slot of the open menu at its place on the screen, shift held or not. */
    private static void clickSlot(int index, boolean shift) {
        // Slot positions are relative to the unscaled panel's top-left corner at ((width - 360) /
        // 2, (height - 258) / 2); the extra 8 reaches the middle of a 16-pixel slot.
        var slot = ((NarraScreen) mc.screen).getMenu().slots.get(index);
        // The shift flag is set only for this click and cleared right after it.
        mc.shiftDown = shift;
        mouse((mc.screen.width - 360) / 2 + slot.x + 8, (mc.screen.height - 258) / 2 + slot.y + 8);
        mc.shiftDown = false;
    }

    @Test
    void ownerOpensTheMenuAndItClosesWhenHeLeavesOrSheDies() {
        NarraScreen screen = open();
        NarraMenu client = screen.getMenu();
        assertInstanceOf(NarraMenu.class, mc.player.containerMenu);
        // The client's screen menu and the player's server-side menu are separate objects, yet
        // both refer to the same Narra entity.
        assertNotSame(mc.player.containerMenu, client);
        assertSame(narra, client.narra);
        // Menu value 3 carries her health truncated to an int.
        assertEquals((int) narra.getHealth(), client.value(3));
        // Anyone else gets no menu.
        ServerPlayer stranger = new ServerPlayer(mc.getSingleplayerServer(), mc.level, "Stranger");
        mc.getSingleplayerServer().getPlayerList().placeNewPlayer(stranger);
        stranger.moveTo(narra.getX() + 1, narra.getY(), narra.getZ(), 0, 0);
        // A stranger's shift-click leaves him in his own inventory menu.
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
        // Killing her with the menu open closes the screen after one tick.
        narra.hurt(KILL, 1000);
        mc.runTick();
        assertNull(mc.screen);
    }

    @Test
    void bagAndGearTakeItemsByClicksAndShiftClicks() {
        NarraScreen screen = open();
        NarraMenu menu = screen.getMenu();
        var inv = mc.player.getInventory();
        // The items go in inventory slots 9 to 13, which the menu shows as slots 32 to 36.
        inv.setItem(9, new ItemStack(Items.TRIDENT));
        inv.setItem(10, new ItemStack(Items.ELYTRA));
        inv.setItem(11, new ItemStack(Items.EMERALD, 5));
        inv.setItem(12, new ItemStack(ModItems.NARRA_ICON_FULL.get()));
        inv.setItem(13, new ItemStack(Items.DIAMOND_CHESTPLATE));
        mc.runTick();
        // Slots work on the inventory tab only.
        clickSlot(31, true);
        assertTrue(narra.getMainHandItem().is(Items.NETHERITE_SWORD));
        // The inventory tab activates the slots.
        press("narra.ui.tab.1");
        assertTrue(menu.slots.get(32).isActive());
        // Her sword goes back to the player; the trident takes the hand, the elytra the chest, emeralds the bag.
        clickSlot(31, true);
        assertTrue(inv.getItem(8).is(Items.NETHERITE_SWORD));
        // Shift-clicks on menu slots 32, 33 and 34 place the trident in her hand, the elytra on
        // her chest and the emeralds in bag slot 0.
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
        // Killed by no player, she drops in full what she was given to wear.
        narra.hurt(KILL, 1000);
        // Drops within two blocks of her are collected and discarded so they don't stay in the
        // shared world.
        var drops = mc.level.getEntitiesOfClass(ItemEntity.class, narra.getBoundingBox().inflate(2), e -> true);
        drops.forEach(ItemEntity::discard);
        assertTrue(drops.stream().anyMatch(e -> e.getItem().is(Items.TRIDENT)), "her hand's trident drops");
        assertTrue(drops.stream().anyMatch(e -> e.getItem().is(Items.DIAMOND_CHESTPLATE)), "her chestplate drops");
    }

    private static void send(int button) {
        // Sends a button id to the server directly, bypassing the screen's enabled state, to check
        // that the server itself refuses.
        mc.gameMode.handleInventoryButtonClick(mc.player.containerMenu.containerId, button);
    }

    private static Component lastMessage() {
        return mc.player.messages.getLast();
    }

    @Test
    void ordersTabFollowSitGuardCampHomeAndPet() {
        NarraMenu menu = open().getMenu();
        assertFalse(enabled("narra.command.0"), "follow is the current order");
        press("narra.command.1");
        assertTrue(narra.isOrderedToSit());
        // After sitting, menu value 0 is 1 and value 38 holds the SITTING status ordinal.
        assertEquals(1, menu.value(0));
        assertEquals(NarraStatus.SITTING.ordinal(), menu.value(38));
        press("narra.command.2");
        assertEquals(2, narra.getCommandMode());
        press("narra.command.0");
        assertFalse(narra.isOrderedToSit());
        // Toggle buttons show the current state, so pressing camp.on turns camp off and camp.off
        // turns it back on.
        press("narra.camp.on");
        assertFalse(narra.isCampEnabled());
        press("narra.camp.off");
        assertTrue(narra.isCampEnabled());
        // Go home: refused without a home, then after saving one.
        assertFalse(enabled("narra.extra.10"));
        send(10);
        assertEquals(0, narra.getCommandMode());
        // Saving a home enables go home, which sets command mode 3.
        press("narra.extra.9");
        assertNotNull(narra.getHomePosition());
        press("narra.extra.10");
        assertEquals(3, narra.getCommandMode());
        // Petting raises friendship to 2, mirrored in menu value 2; a second press within its
        // cooldown changes nothing.
        press("narra.extra.11");
        assertEquals(2, narra.getFriendship());
        assertEquals(2, menu.value(2));
        press("narra.extra.11");
        assertEquals(2, narra.getFriendship(), "petting waits for its cooldown");
        // Downed, she takes no button at all.
        narra.hurt(narra.damageSources().generic(), 10000);
        mc.runTick();
        assertTrue(narra.isDowned());
        assertEquals(1, menu.value(5));
        assertEquals(1, menu.value(3));
        assertFalse(enabled("narra.command.1") || enabled("narra.camp.on") || enabled("narra.extra.11"));
        // Raw button ids sent while she is downed leave camp, auto food, item offers and
        // friendship as they were.
        for (int button : new int[] {1, 6, 11, 12, 21}) send(button);
        assertTrue(narra.isCampEnabled());
        assertTrue(narra.care.autoFood);
        assertTrue(narra.services.offerItems);
        assertEquals(2, narra.getFriendship());
    }

    @Test
    void combatTabModesStyleAllaysRangeMarkAndStop() {
        NarraMenu menu = open().getMenu();
        press("narra.ui.tab.2");
        // Buttons command.4, command.5 and command.3 set combat modes 1, 2 and 0; menu value 1
        // mirrors the mode.
        press("narra.command.4");
        assertEquals(1, narra.getCombatMode());
        press("narra.command.5");
        assertEquals(2, narra.getCombatMode());
        assertEquals(2, menu.value(1));
        press("narra.command.3");
        assertEquals(0, narra.getCombatMode());
        // Pressing style.0 sets fight style 1, and style.1 sets it back.
        press("narra.style.0");
        assertEquals(1, narra.getFightStyle());
        press("narra.style.1");
        press("narra.allay.0");
        assertEquals(1, narra.getAllayMode());
        // The range button shows the current range and each press moves it on: 12 to 18, 18 to 24,
        // 24 to 6, 6 to 12, so four presses end back at 12.
        for (int range : new int[] {12, 18, 24, 6}) press(Component.translatable("narra.range", range));
        assertEquals(12, narra.care.combatRange);
        // Nothing looked at: no mark. Then a zombie straight ahead.
        Component mark = Component.translatable("narra.target.button", NarraKeys.MARK.getTranslatedKeyMessage());
        // With nothing in the player's line of sight, marking sets no target.
        press(mark);
        assertNull(narra.getTarget());
        var zombie = EntityType.ZOMBIE.create(mc.level);
        // The player faces south after leave's teleport, so a zombie five blocks south is straight
        // ahead.
        zombie.moveTo(mc.player.getX(), 64, mc.player.getZ() + 5, 0, 0);
        mc.level.addFreshEntity(zombie);
        press(mark);
        assertSame(zombie, narra.getTarget());
        // Marking a target also sets combat mode 1; stop clears the target and sets mode 2.
        assertEquals(1, narra.getCombatMode());
        press(Component.translatable("narra.stop.button", NarraKeys.STOP.getTranslatedKeyMessage()));
        assertNull(narra.getTarget());
        assertEquals(2, narra.getCombatMode());
        zombie.discard();
    }

    @Test
    void careTabTogglesAndOffers() {
        NarraMenu menu = open().getMenu();
        press("narra.ui.tab.3");
        // Each labelled on button turns its option off, and flower.off turns flower picking on.
        press("narra.autofood.on");
        press("narra.dialogues.on");
        press("narra.armor.on");
        press("narra.warning.on");
        press("narra.torch.on");
        press("narra.flower.off");
        assertFalse(narra.care.autoFood || narra.care.dialogues || narra.services.armorVisible() || narra.services.warnings || narra.autoTorch());
        assertTrue(narra.personality.flowerPicking);
        assertTrue(enabled("narra.flower.on"));
        // Offer from the bag: nothing to offer, then a diamond; turning offers off puts it back.
        press("narra.extra.27");
        assertEquals(Component.translatable("narra.offer.none"), lastMessage());
        narra.getBag().setItem(4, new ItemStack(Items.DIAMOND));
        // Offering takes the diamond out of bag slot 4, sets menu value 23 to 1 and disables the
        // offer button.
        press("narra.extra.27");
        assertTrue(narra.services.offered().is(Items.DIAMOND));
        assertTrue(narra.getBag().getItem(4).isEmpty());
        assertEquals(1, menu.value(23));
        assertFalse(enabled("narra.extra.27"));
        // Turning offers off returns the offered diamond to the first bag slot, 0, not to slot 4.
        press("narra.offer.on");
        assertFalse(narra.services.offerItems);
        assertTrue(narra.services.offered().isEmpty());
        assertTrue(narra.getBag().getItem(0).is(Items.DIAMOND));
    }

    @Test
    void storageTabPickupChestDepositAndKeptItems() {
        open();
        press("narra.ui.tab.4");
        // Pickup cycles through five modes, so five presses return it to 0 and one more makes 1.
        for (int mode = 0; mode < 5; mode++) press("narra.pickup." + mode);
        assertEquals(0, narra.care.pickupMode);
        press("narra.pickup.0");
        assertEquals(1, narra.care.pickupMode);
        // Linking fails with no container nearby and leaves unlinking disabled.
        press("narra.chest.link");
        assertEquals(Component.translatable("narra.chest.none"), lastMessage());
        assertFalse(enabled("narra.extra.20"));
        // A barrel three blocks west of the player is what the link then finds.
        BlockPos barrel = BlockPos.containing(mc.player.getX() - 3, 64, mc.player.getZ());
        mc.level.setBlockAndUpdate(barrel, Blocks.BARREL.defaultBlockState());
        press("narra.chest.link");
        assertEquals(barrel, narra.services.chestPosition());
        // Unlinking clears the chest position and enables the link button again.
        press("narra.extra.20");
        assertNull(narra.services.chestPosition());
        assertTrue(enabled("narra.chest.link"));
        mc.level.removeBlock(barrel, false);
        press("narra.deposit.0");
        assertEquals(1, narra.services.depositMode);
        press("narra.foodkeep.on");
        assertFalse(narra.services.keepFood);
        // Keep the held item type: refused with an empty hand.
        press(Component.translatable("narra.keep.button", 0));
        assertEquals(Component.translatable("narra.keep.empty"), lastMessage());
        mc.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BREAD));
        press(Component.translatable("narra.keep.button", 0));
        // Holding bread and pressing adds one kept type; extra.35 clears it.
        assertEquals(1, narra.services.keptTypes());
        press("narra.extra.35");
        assertEquals(0, narra.services.keptTypes());
    }

    @Test
    void friendsTabGivesAndTakesHealAndCommandRights() {
        open();
        press("narra.ui.tab.5");
        // With no other player nearby, selecting a friend fails and the rights buttons stay
        // disabled.
        press("narra.friend.select");
        assertEquals(Component.translatable("narra.friend.none"), lastMessage());
        assertFalse(enabled("narra.friend.heal.off"));
        ServerPlayer friend = new ServerPlayer(mc.getSingleplayerServer(), mc.level, "Friend");
        mc.getSingleplayerServer().getPlayerList().placeNewPlayer(friend);
        friend.moveTo(narra.getX() + 2, 64, narra.getZ(), 0, 0);
        // The Friend two blocks east of her is picked by name.
        press("narra.friend.select");
        assertEquals("Friend", narra.services.selectedName());
        // Before any right, she takes neither his food nor his orders.
        narra.setHealth(100);
        friend.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BREAD));
        friend.interactOn(narra, InteractionHand.MAIN_HAND);
        assertEquals(100, narra.getHealth());
        // Both rights are granted, so their buttons now show the on labels.
        press("narra.friend.heal.off");
        press("narra.friend.command.off");
        assertTrue(enabled("narra.friend.heal.on") && enabled("narra.friend.command.on"));
        friend.interactOn(narra, InteractionHand.MAIN_HAND);
        assertTrue(narra.getHealth() > 100);
        friend.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // With an empty hand and command rights, the friend's click orders her to sit.
        friend.interactOn(narra, InteractionHand.MAIN_HAND);
        assertTrue(narra.isOrderedToSit());
        // heal.on takes away healing rights only; extra.26 then takes away command rights.
        press("narra.friend.heal.on");
        assertFalse(narra.services.canHeal(friend));
        assertTrue(narra.services.canCommand(friend));
        press("narra.extra.26");
        assertFalse(narra.services.canCommand(friend));
        // Without command rights his click changes nothing, so she stays sitting.
        friend.interactOn(narra, InteractionHand.MAIN_HAND);
        assertTrue(narra.isOrderedToSit());
        friend.discard();
    }

    @Test
    void adventureTabMiningGuideAndSummary() {
        open();
        press("narra.ui.tab.6");
        // Mining and auto death guide are both turned off by their on buttons.
        press("narra.mining.on");
        assertFalse(narra.adventure.miningEnabled);
        press("narra.guide.auto.on");
        assertFalse(narra.adventure.autoDeathGuide);
        // No death point yet: the guide is refused.
        assertFalse(enabled("narra.extra.30"));
        send(30);
        assertEquals(Component.translatable("narra.guide.unavailable"), lastMessage());
        // He dies where he stands and is back at once, six blocks off.
        mc.player.hurt(KILL, 1000);
        mc.player.setHealth(20);
        mc.player.teleportTo(mc.level, mc.player.getX() + 6, 64, mc.player.getZ(), java.util.Set.of(), 0, 0);
        mc.runTick();
        // Guiding to the death point sets combat mode 2; stopping the guide sets it to 0.
        press("narra.extra.30");
        assertTrue(narra.adventure.guiding());
        assertEquals(2, narra.getCombatMode());
        press("narra.extra.31");
        assertFalse(narra.adventure.guiding());
        assertEquals(0, narra.getCombatMode());
        press("narra.extra.36");
        // The battle summary is reported with zero counts and "0.0" for the decimal figure.
        assertEquals(Component.translatable("narra.battle.summary", 0, "0.0", 0, 0), lastMessage());
    }
}
