// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.network.chat;

public interface Component {
    // The plain text: translations resolved, formatting dropped.
    String getString();

    static MutableComponent literal(String text) { return new MutableComponent(text, null, new Object[0]); }

    static MutableComponent translatable(String key) { return new MutableComponent(null, key, new Object[0]); }

    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(null, key, args); }
}
