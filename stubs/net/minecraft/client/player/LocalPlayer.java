// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** One set of entities: the client's player is the integrated server's player. */
public class LocalPlayer extends ServerPlayer {
    public LocalPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(server, level, name);
    }

    /** The client's own kind of player, for the server to make anew on respawn. */
    @Override public ServerPlayer remake() { return new LocalPlayer(server, serverLevel(), getGameProfile().getName()); }

    /** The death screen's button: the server makes a dead player anew (it ignores a living one), and the client carries on with the new one. */
    public void respawn() {
        if (isDeadOrDying()) Minecraft.getInstance().player = (LocalPlayer) server.getPlayerList().respawn(this);
    }

    /** Closing the menu also closes its screen, as the close packet does in the game. */
    @Override public void closeContainer() {
        super.closeContainer();
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen instanceof net.minecraft.client.gui.screens.inventory.AbstractContainerScreen<?>) mc.setScreen(null);
    }
}
