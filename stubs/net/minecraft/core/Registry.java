// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface Registry<T> {
    ResourceKey<? extends Registry<T>> key();

    T get(ResourceLocation id);

    ResourceLocation getKey(T value);

    boolean containsKey(ResourceLocation id);

    Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key);

    default Holder.Reference<T> getHolderOrThrow(ResourceKey<T> key) {
        return getHolder(key).orElseThrow(() -> new IllegalStateException("Missing registry entry: " + key));
    }

    // Host-internal: adds an entry (vanilla constants and DeferredRegister use it).
    <V extends T> V register(ResourceLocation id, V value);

    static <T> T register(Registry<? super T> registry, ResourceLocation id, T value) {
        return registry.register(id, value);
    }

    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceLocation id, T value) {
        registry.register(id, value);
        return registry.getHolderOrThrow(ResourceKey.create(registry.key(), id));
    }
}
