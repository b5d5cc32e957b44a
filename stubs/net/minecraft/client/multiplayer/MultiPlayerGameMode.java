// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;

/** The client's actions, handed straight to the server side as their packets would be. */
public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) { this.minecraft = minecraft; }

    public InteractionResult useItem(Player player, InteractionHand hand) {
        ServerPlayer p = (ServerPlayer) player;
        return p.gameMode.useItem(p, p.level(), p.getItemInHand(hand), hand);
    }

    public void handleInventoryButtonClick(int containerId, int buttonId) {
        ServerPlayer p = minecraft.player;
        AbstractContainerMenu menu = p.containerMenu;
        if (menu.containerId == containerId && menu.stillValid(p) && menu.clickMenuButton(p, buttonId)) menu.broadcastChanges();
    }

    /** A slot click (pick up or put down, or a shift-click's quick move) runs on the server's menu. */
    public void handleInventoryMouseClick(int containerId, int slotId, int button, ClickType type, Player player) {
        AbstractContainerMenu menu = ((ServerPlayer) player).containerMenu;
        if (menu.containerId != containerId || !menu.stillValid(player)) return;
        menu.clicked(slotId, button, type, player);
        menu.broadcastChanges();
    }
}
