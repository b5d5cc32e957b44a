/*
 * Builds the container menu for a companion entity's screen. It lays out a 27-slot bag, 5
 * equipment slots and the player's inventory, and mirrors 42 integer settings and stats of the
 * entity to the client through container data. The client constructor reads the entity id from the
 * buffer and starts with empty containers, which the menu's synchronization then fills. The server
 * constructor wraps the entity's own bag, equipment and live getters. Button clicks change entity
 * settings, and shift-clicks move stacks between the two sides.
 */
package com.obsavik.narracompanion.menu;

import com.obsavik.narracompanion.entity.NarraEntity;
import com.obsavik.narracompanion.entity.NarraEquipment;
import com.obsavik.narracompanion.entity.NarraStatus;
import com.obsavik.narracompanion.network.NarraCommands;
import com.obsavik.narracompanion.registry.ModItems;
import com.obsavik.narracompanion.registry.ModMenus;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The slot order set in the private constructor fixes the indices that quickMoveStack relies on:
 * bag 0-26, equipment 27-31, player main inventory 32-58 and hotbar 59-67.
 */
public class NarraMenu extends AbstractContainerMenu {
    /**
     * Null on the client when the id in the buffer does not resolve to a NarraEntity, and
     * stillValid then rejects every action.
     */
    public final NarraEntity narra;
    /**
     * Read by the isActive override of every slot, so setting it to false hides all 68 slots at
     * once.
     */
    public boolean inventoryVisible = true;
    private final Container bag;
    private final ContainerData data;
    private final Container equipment;

    public NarraMenu(int id, Inventory inventory, FriendlyByteBuf buffer) {
        // The sizes 27, 5 and 42 must equal the server's bag, equipment and data counts, or slot
        // and data indices would not line up between the two sides.
        this(id, inventory, inventory.player.level().getEntity(buffer.readVarInt()) instanceof NarraEntity n ? n : null,
                new SimpleContainer(27), new SimpleContainer(5), new SimpleContainerData(42));
    }

    public NarraMenu(int id, Inventory inventory, NarraEntity narra) {
        // Each get reads the entity live when the menu polls for changes, and set ignores writes,
        // so the client cannot alter these values through data sync.
        this(id, inventory, narra, narra.getBag(), new NarraEquipment(narra), new ContainerData() {
            @Override public int get(int index) { return switch (index) {
                case 0 -> narra.getCommandMode();
                case 1 -> narra.getCombatMode();
                case 2 -> narra.getFriendship();
                // The cast truncates, so a health of 19.5 is sent as 19.
                case 3 -> (int) narra.getHealth();
                case 4 -> (int) narra.getMaxHealth();
                case 5 -> narra.isDowned() ? 1 : 0;
                case 6 -> narra.isCampEnabled() ? 1 : 0;
                case 7 -> narra.getFightStyle();
                case 8 -> narra.getAllayMode();
                case 9 -> narra.getEntityData().get(NarraEntity.STATUS);
                case 10 -> narra.getHomePosition() != null ? 1 : 0;
                case 11 -> narra.extras.rescueSeconds();
                case 12 -> narra.care.autoFood ? 1 : 0;
                case 13 -> narra.care.pickupMode;
                case 14 -> narra.care.combatRange;
                case 15 -> narra.care.dialogues ? 1 : 0;
                case 16 -> narra.getArmorValue();
                case 17 -> narra.services.armorVisible() ? 1 : 0;
                case 18 -> narra.services.chestPosition() != null ? 1 : 0;
                case 19 -> narra.services.offerItems ? 1 : 0;
                case 20 -> narra.services.warnings ? 1 : 0;
                case 21 -> narra.services.selectedPermissions();
                case 22 -> narra.services.friendCount();
                case 23 -> narra.services.offered().isEmpty() ? 0 : 1;
                case 24 -> narra.adventure.miningEnabled ? 1 : 0;
                case 25 -> narra.adventure.autoDeathGuide ? 1 : 0;
                case 26 -> narra.adventure.death() != null ? 1 : 0;
                case 27 -> narra.adventure.guiding() ? 1 : 0;
                case 28 -> narra.services.depositMode;
                case 29 -> narra.services.keepFood ? 1 : 0;
                case 30 -> narra.services.keptTypes();
                // Container data travels as short values, so counters are clamped to 32767; for
                // example, 40000 kills show as 32767.
                case 31 -> Math.min(Short.MAX_VALUE, narra.adventure.kills());
                case 32 -> Math.min(Short.MAX_VALUE, Math.round(narra.adventure.damage()));
                case 33 -> Math.min(Short.MAX_VALUE, narra.adventure.parries());
                case 34 -> Math.min(Short.MAX_VALUE, narra.adventure.dodges());
                case 35 -> narra.adventure.sameDeathDimension() ? 1 : 0;
                case 36 -> narra.getSkin();
                case 37 -> narra.autoTorch() ? 1 : 0;
                case 38 -> NarraStatus.current(narra).ordinal();
                case 39 -> NarraStatus.rescueBlock(narra);
                case 40 -> narra.personality.flowerPicking ? 1 : 0;
                case 41 -> narra.getAllaySkin();
                default -> 0;
            }; }
            @Override public void set(int index, int value) { }
            // Must match the 42 in the client's SimpleContainerData.
            @Override public int getCount() { return 42; }
        });
    }

    private NarraMenu(int id, Inventory inventory, NarraEntity narra, Container bag, Container equipment, ContainerData data) {
        super(ModMenus.NARRA.get(), id);
        this.narra = narra;
        this.bag = bag;
        this.data = data;
        this.equipment = equipment;
        // Paired with stopOpen in removed.
        bag.startOpen(inventory.player);
        for (int row = 0; row < 3; row++) {
            // Index and position come from the row and column; for example, row 1, column 2 is bag
            // index 11, drawn at x 154, y 94. The full icon item can never be placed in the bag.
            for (int column = 0; column < 9; column++) addSlot(new Slot(bag, column + row * 9, 118 + column * 18, 76 + row * 18) {
                @Override public boolean isActive() { return inventoryVisible; }
                @Override public boolean mayPlace(ItemStack stack) { return !stack.is(ModItems.NARRA_ICON_FULL.get()); }
            });
        }
        for (int i = 0; i < 5; i++) {
            var type = NarraEquipment.SLOTS[i];
            // Equipment slots form one column at x 318, spaced 23 pixels apart, and each holds a
            // single item.
            addSlot(new Slot(equipment, i, 318, 76 + i * 23) {
                @Override public boolean isActive() { return inventoryVisible; }
                @Override public int getMaxStackSize() { return 1; }
                @Override public boolean mayPlace(ItemStack stack) {
                    // The main hand takes only swords, axes or a trident and returns early, so
                    // armor is never accepted there. The chest slot also takes an elytra, and
                    // every other case needs an ArmorItem whose equipment slot equals this slot's
                    // type.
                    if (type == EquipmentSlot.MAINHAND) return stack.is(ItemTags.SWORDS) || stack.is(ItemTags.AXES) || stack.is(Items.TRIDENT);
                    if (type == EquipmentSlot.CHEST && stack.is(Items.ELYTRA)) return true;
                    return stack.getItem() instanceof ArmorItem armor && armor.getEquipmentSlot() == type;
                }
            });
        }
        for (int row = 0; row < 3; row++) {
            // Player inventory indices 9-35 are the main rows, and the loop below adds hotbar
            // indices 0-8 on the row at y 232.
            for (int column = 0; column < 9; column++) addSlot(new Slot(inventory, column + row * 9 + 9, 118 + column * 18, 174 + row * 18) {
                @Override public boolean isActive() { return inventoryVisible; }
            });
        }
        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(inventory, column, 118 + column * 18, 232) {
                @Override public boolean isActive() { return inventoryVisible; }
            });
        }
        // Registers all 42 data values so changes reach the client, where value reads them.
        addDataSlots(data);
    }

    /**
     * On the client this returns the last synced value, not a live read of the entity.
     */
    public int value(int index) { return data.get(index); }

    @Override
    public boolean stillValid(Player player) {
        // A squared distance under 64 means the player must be within 8 blocks.
        return narra != null && narra.isAlive() && narra.isOwnedBy(player) && player.distanceToSqr(narra) < 64.0;
    }

    @Override
    public boolean clickMenuButton(Player player, int button) {
        // Returning false means nothing changed, which covers a downed companion.
        if (!stillValid(player) || narra.isDowned()) return false;
        // Buttons 0-2 set the command mode directly, and 3-5 set the combat mode offset by 3, so
        // button 4 gives combat mode 1. Cycling buttons wrap with a modulus, so a fight style of 2
        // becomes 0 and a pickup mode of 4 becomes 0. Buttons whose action reports failure return
        // false, some after showing a status message, and unmatched ids also return false.
        if (button >= 0 && button <= 2) narra.setCommandMode(button);
        else if (button >= 3 && button <= 5) narra.setCombatMode(button - 3);
        else if (button == 6) narra.setCampEnabled(!narra.isCampEnabled());
        else if (button == 7) narra.extras.style((narra.getFightStyle() + 1) % 3);
        else if (button == 8) narra.extras.allays((narra.getAllayMode() + 1) % 3);
        else if (button == 9) narra.extras.saveHome();
        else if (button == 10) { if (narra.getHomePosition() == null) return false; narra.setCommandMode(3); }
        else if (button == 11) { if (!narra.extras.pet(player)) return false; }
        else if (button == 12) narra.care.autoFood = !narra.care.autoFood;
        else if (button == 13) narra.care.pickupMode = (narra.care.pickupMode + 1) % 5;
        else if (button == 14) narra.care.cycleRange();
        else if (button == 15) narra.care.dialogues = !narra.care.dialogues;
        else if (button == 16) { if (!(player instanceof ServerPlayer serverPlayer) || !NarraCommands.markLooking(serverPlayer, narra)) return false; }
        else if (button == 17) narra.care.stopCombat();
        else if (button == 18) narra.services.armorVisible(!narra.services.armorVisible());
        else if (button == 19) { if (!narra.services.linkNearestChest(player)) { player.displayClientMessage(Component.translatable("narra.chest.none"), true); return false; } }
        else if (button == 20) narra.services.clearChest();
        else if (button == 21) { narra.services.offerItems = !narra.services.offerItems; if (!narra.services.offerItems) narra.services.returnOffer(); }
        else if (button == 22) narra.services.warnings = !narra.services.warnings;
        else if (button == 23) { if (!narra.services.selectFriend(player)) { player.displayClientMessage(Component.translatable("narra.friend.none"), true); return false; } }
        else if (button == 24 || button == 25) { if (!narra.services.toggleFriend(player, button == 24 ? 1 : 2)) return false; }
        else if (button == 26) { if (!narra.services.removeSelected(player)) return false; }
        else if (button == 27) { if (!narra.services.offerFromBag(true)) { player.displayClientMessage(Component.translatable("narra.offer.none"), true); return false; } }
        else if (button == 28) narra.adventure.miningEnabled = !narra.adventure.miningEnabled;
        else if (button == 29) narra.adventure.toggleAutoGuide();
        else if (button == 30) { if (!narra.adventure.startGuide(player)) { player.displayClientMessage(Component.translatable("narra.guide.unavailable"), true); return false; } }
        else if (button == 31) narra.adventure.cancelGuide(true);
        else if (button == 32) narra.services.depositMode = (narra.services.depositMode + 1) % 3;
        else if (button == 33) narra.services.keepFood = !narra.services.keepFood;
        else if (button == 34) { if (!narra.services.toggleKeepHeld(player)) { player.displayClientMessage(Component.translatable("narra.keep.empty"), true); return false; } }
        else if (button == 35) narra.services.clearKeptItems();
        else if (button == 36) narra.adventure.sendSummary(player);
        else if (button >= 100 && button < 101) { if (!narra.isOwnedBy(player)) return false; narra.setCustomSkin(""); narra.setSkin(0); }
        else if (button == 40) return false;
        else if (button == 39) narra.personality.flowerPicking = !narra.personality.flowerPicking;
        else if (button == 38) { if (!narra.isOwnedBy(player)) return false; narra.setAutoTorch(!narra.autoTorch()); }
        else return false;
        // Sends the changed data values at once instead of waiting for the next tick.
        broadcastChanges();
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Returning EMPTY stops the caller's repeated shift-click loop.
        if (!stillValid(player) || index < 0 || index >= slots.size()) return ItemStack.EMPTY;
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack item = slot.getItem();
        // The copy made before moving is returned, telling the caller what the slot held.
        ItemStack copy = item.copy();
        // Slots 0-26 are the bag, 27-31 the equipment, 32 and up the player's inventory
        if (index >= 32) {
            // The full icon item is never moved out of the player's inventory by shift-click.
            if (item.is(ModItems.NARRA_ICON_FULL.get())) return ItemStack.EMPTY;
            boolean equipped = false;
            // Only the first empty equipment slot that accepts the item is tried. For example, a
            // helmet goes to the empty helmet slot, or to the bag if that slot is already filled.
            for (int gear = 27; gear < 32; gear++) {
                if (slots.get(gear).mayPlace(item) && !slots.get(gear).hasItem()) { equipped = moveItemStackTo(item, gear, gear + 1, false); break; }
            }
            if (!equipped && !moveItemStackTo(item, 0, 27, false)) return ItemStack.EMPTY;
        } else if (!moveItemStackTo(item, 32, slots.size(), true)) return ItemStack.EMPTY;
        // A fully moved stack clears the slot, and a partial move only marks it changed.
        if (item.isEmpty()) slot.setByPlayer(ItemStack.EMPTY); else slot.setChanged();
        slot.onTake(player, item);
        return copy;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Closes the bag opened in the constructor, after the base class has handled the carried
        // stack.
        bag.stopOpen(player);
    }
}
