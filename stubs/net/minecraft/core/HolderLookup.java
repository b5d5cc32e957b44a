// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.core;

public interface HolderLookup {
    // What item saving and loading is handed (the level's RegistryAccess).
    interface Provider {
    }
}
