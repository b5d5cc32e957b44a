// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.protocol.game.ClientboundContainerSetContentPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetDataPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    public final int containerId;
    private final MenuType<?> menuType;
    private final List<ContainerData> data = new ArrayList<>();
    private final List<Integer> dataIndex = new ArrayList<>();
    // What the client was last sent, to send only changes.
    private final List<ItemStack> remoteSlots = new ArrayList<>();
    private final List<Integer> remoteData = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY, remoteCarried = ItemStack.EMPTY;
    // Host-internal: the server player this menu sends its changes to (null on the client).
    public ServerPlayer player;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() { return menuType; }

    public abstract boolean stillValid(Player player);

    public abstract ItemStack quickMoveStack(Player player, int index);

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        remoteSlots.add(ItemStack.EMPTY);
        return slot;
    }

    protected void addDataSlots(ContainerData values) {
        for (int i = 0; i < values.getCount(); i++) {
            data.add(values);
            dataIndex.add(i);
            remoteData.add(0);
        }
    }

    public void setCarried(ItemStack stack) { carried = stack; }

    // Host-internal (client side): a value the server sent.
    public void setData(int id, int value) { data.get(id).set(dataIndex.get(id), value); }


    public boolean clickMenuButton(Player player, int button) { return false; }

    // Sends the player's client what changed since the last call. Data values go as shorts, as on
    // the wire.
    public void broadcastChanges() {
        boolean itemsChanged = !ItemStack.isSameItemSameComponents(carried, remoteCarried) || carried.getCount() != remoteCarried.getCount();
        for (int i = 0; i < slots.size(); i++) {
            ItemStack now = slots.get(i).getItem(), sent = remoteSlots.get(i);
            if (!ItemStack.isSameItemSameComponents(now, sent) || now.getCount() != sent.getCount()) {
                remoteSlots.set(i, now.copy());
                itemsChanged = true;
            }
        }
        remoteCarried = carried.copy();
        if (itemsChanged && player != null)
            player.connection.send(new ClientboundContainerSetContentPacket(containerId, remoteSlots.stream().map(ItemStack::copy).toList(), carried.copy()));
        for (int i = 0; i < data.size(); i++) {
            int value = (short) data.get(i).get(dataIndex.get(i));
            if (value == remoteData.get(i)) continue;
            remoteData.set(i, value);
            if (player != null) player.connection.send(new ClientboundContainerSetDataPacket(containerId, i, value));
        }
    }

    // A click on slot slotId (-999: outside the menu). PICKUP takes up or puts down the carried
    // stack (button 0 all, 1 half or one); QUICK_MOVE shift-moves the slot's stack.
    public void clicked(int slotId, int button, ClickType type, Player player) {
        // Only PICKUP and QUICK_MOVE act in this stub. Minecraft also handles SWAP, CLONE, THROW,
        // QUICK_CRAFT and PICKUP_ALL.
        if (type == ClickType.QUICK_MOVE) {
            if (slotId < 0 || slotId >= slots.size()) return;
            // Unlike Minecraft, this stub does not ask the slot's mayPickup before a shift-move.
            ItemStack moved = quickMoveStack(player, slotId);
            while (!moved.isEmpty() && ItemStack.isSameItemSameComponents(slots.get(slotId).getItem(), moved))
                moved = quickMoveStack(player, slotId);
        } else if (type == ClickType.PICKUP) {
            if (slotId == -999) {
                if (!carried.isEmpty()) player.drop(button == 0 ? carried : carried.split(1), true);
                if (button == 0) carried = ItemStack.EMPTY;
                return;
            }
            if (slotId < 0 || slotId >= slots.size()) return;
            Slot slot = slots.get(slotId);
            ItemStack here = slot.getItem();
            if (carried.isEmpty()) {
                if (here.isEmpty() || !slot.mayPickup(player)) return;
                carried = slot.remove(button == 0 ? here.getCount() : (here.getCount() + 1) / 2);
                slot.onTake(player, carried);
            } else if (slot.mayPlace(carried)) {
                if (here.isEmpty() || ItemStack.isSameItemSameComponents(here, carried)) {
                    int room = slot.getMaxStackSize(carried) - here.getCount();
                    int moved = Math.min(room, button == 0 ? carried.getCount() : 1);
                    if (moved <= 0) return;
                    if (here.isEmpty()) slot.setByPlayer(carried.split(moved));
                    else { here.grow(moved); carried.shrink(moved); slot.setChanged(); }
                } else if (carried.getCount() <= slot.getMaxStackSize(carried) && slot.mayPickup(player)) {
                    slot.setByPlayer(carried);
                    carried = here;
                }
            }
        }
    }

    // The menu closes: what the mouse carried goes back to the player.
    public void removed(Player player) {
        if (carried.isEmpty()) return;
        if (!player.getInventory().add(carried)) player.drop(carried, false);
        carried = ItemStack.EMPTY;
    }

    // Moves the stack into slots [start, end): first onto equal stacks, then into empty slots
    // that accept it. True when anything moved.
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int n = 0; n < end - start && !stack.isEmpty(); n++) {
                Slot slot = slots.get(reverse ? end - 1 - n : start + n);
                ItemStack here = slot.getItem();
                if (pass == 0 && !here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack)) {
                    int count = Math.min(stack.getCount(), slot.getMaxStackSize(here) - here.getCount());
                    if (count > 0) { here.grow(count); stack.shrink(count); slot.setChanged(); moved = true; }
                } else if (pass == 1 && here.isEmpty() && slot.mayPlace(stack)) {
                    slot.setByPlayer(stack.split(Math.min(stack.getCount(), slot.getMaxStackSize(stack))));
                    moved = true;
                }
            }
        }
        return moved;
    }
}
