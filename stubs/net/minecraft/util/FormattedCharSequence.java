// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.util;

// A line of text ready to draw (Font.split gives them); here just its characters.
@FunctionalInterface
public interface FormattedCharSequence {
    String getString();

    static FormattedCharSequence forward(String text) { return () -> text; }
}
