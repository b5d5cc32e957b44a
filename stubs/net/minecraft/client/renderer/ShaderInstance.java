// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.client.renderer;

/** A named shader; there is no GPU program behind it. */
public class ShaderInstance {
    private final String name;

    public ShaderInstance(String name) { this.name = name; }

    public String getName() { return name; }
}
