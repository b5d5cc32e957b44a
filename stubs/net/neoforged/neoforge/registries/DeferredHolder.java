// Stand-in for the host (NeoForge), not the real class: only what the mod uses.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

// Filled when the loader fires the registrations; reading it earlier is an error, as in NeoForge.
public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    final ResourceLocation id;
    private T value;

    DeferredHolder(ResourceLocation id) { this.id = id; }

    @Override
    public T get() {
        if (value == null) throw new NullPointerException("Registry entry not present yet: " + id);
        return value;
    }

    @Override
    public R value() { return get(); }

    @SuppressWarnings("unchecked")
    void bind(Object value) { this.value = (T) value; }
}
