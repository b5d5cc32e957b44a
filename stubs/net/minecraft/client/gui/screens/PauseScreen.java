// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

/** The game menu; while it is open the integrated server does not tick. */
public class PauseScreen extends Screen {
    public PauseScreen() { super(Component.translatable("menu.game")); }

    @Override public boolean isPauseScreen() { return true; }
}
