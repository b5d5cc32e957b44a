// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.network;

import net.minecraft.core.RegistryAccess;

// A buffer that also carries the registries, for values that refer to registry entries.
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    private final RegistryAccess registryAccess;

    public RegistryFriendlyByteBuf(RegistryAccess registryAccess) { this.registryAccess = registryAccess; }

    public RegistryFriendlyByteBuf(byte[] bytes, RegistryAccess registryAccess) {
        super(bytes);
        this.registryAccess = registryAccess;
    }

    public RegistryAccess registryAccess() { return registryAccess; }
}
