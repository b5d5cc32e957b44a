// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.client.gui.components.toasts;

/** Corner pop-ups; the stand-in never shows any, so clearing has nothing to remove. */
public class ToastComponent {
    public void clear() { }
}
