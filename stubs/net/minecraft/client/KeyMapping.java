// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/** A named key binding; presses are counted and consumeClick takes them one at a time. */
public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();
    private final String name, category;
    private final int key;
    private int clickCount;

    public KeyMapping(String name, int key, String category) {
        this.name = name;
        this.key = key;
        this.category = category;
        // Two mappings with the same name both stay here, unlike Minecraft's name-keyed map.
        ALL.add(this);
    }

    /** A press of the given GLFW key counts once for every mapping bound to it. */
    public static void click(int key) {
        for (KeyMapping m : ALL) if (m.key == key) m.clickCount++;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** Printable keys show their character (GLFW codes for A-Z and 0-9 are their ASCII codes). */
    public Component getTranslatedKeyMessage() {
        return key >= 32 && key < 97 ? Component.literal(String.valueOf((char) key)) : Component.translatable("key.keyboard." + key);
    }
}
