// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft;

// Styling is kept on the component; nothing here draws it.
public enum ChatFormatting {
    YELLOW
}
