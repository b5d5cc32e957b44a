// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.client;

/** One settings value. */
public class OptionInstance<T> {
    private T value;

    public OptionInstance(T value) { this.value = value; }

    public T get() { return value; }

    /**
     * Stores any value; Minecraft's checks it against the option's allowed values.
     */
    public void set(T value) { this.value = value; }
}
