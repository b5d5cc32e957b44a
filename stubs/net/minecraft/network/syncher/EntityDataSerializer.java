// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.network.syncher;

// Marks the value type of a synched data key (nothing goes over a network in the stand-in).
public interface EntityDataSerializer<T> {
}
