// Stand-in for the host (NeoForge), not the real class: only what the mod uses.
package net.neoforged.neoforge.registries;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;

/**
 * Queues named suppliers for one registry and, when fire runs for a bus, registers each supplier's
 * value and binds it to its holder.
 */
public class DeferredRegister<T> {
    private static final List<Map.Entry<IEventBus, DeferredRegister<?>>> ATTACHED = new ArrayList<>();
    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String namespace;
    private final Map<DeferredHolder<T, ?>, Supplier<? extends T>> entries = new LinkedHashMap<>();

    private DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        this.registryKey = registryKey;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        return new DeferredRegister<>(registryKey, namespace);
    }

    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> supplier) {
        DeferredHolder<T, I> holder = new DeferredHolder<>(ResourceLocation.fromNamespaceAndPath(namespace, name));
        entries.put(holder, supplier);
        return holder;
    }

    public void register(IEventBus bus) { ATTACHED.add(Map.entry(bus, this)); }

    // Host: ModLoader calls this once the mod is constructed. Registries fill in vanilla's order
    // (sounds, blocks, entity types, items, particles, menus, tabs), so blocks come before items.
    public static void fire(IEventBus bus) {
        List<ResourceKey<?>> order = List.of(Registries.SOUND_EVENT, Registries.BLOCK, Registries.ENTITY_TYPE,
                Registries.ITEM, Registries.PARTICLE_TYPE, Registries.MENU, Registries.CREATIVE_MODE_TAB);
        List<Registry<?>> registries = List.of(BuiltInRegistries.SOUND_EVENT, BuiltInRegistries.BLOCK,
                BuiltInRegistries.ENTITY_TYPE, BuiltInRegistries.ITEM, BuiltInRegistries.PARTICLE_TYPE,
                BuiltInRegistries.MENU, BuiltInRegistries.CREATIVE_MODE_TAB);
        // A register whose registry is not among these seven keys gets index -1, so registries.get
        // throws IndexOutOfBoundsException, whereas NeoForge fills any registry through its
        // RegisterEvent.
        ATTACHED.stream().filter(e -> e.getKey() == bus).map(Map.Entry::getValue)
                .sorted(Comparator.comparingInt(r -> order.indexOf(r.registryKey)))
                .forEach(r -> r.createAll(registries.get(order.indexOf(r.registryKey))));
    }

    @SuppressWarnings("unchecked")
    private void createAll(Registry<?> registry) {
        entries.forEach((holder, supplier) -> holder.bind(Registry.register((Registry<T>) registry, holder.id, supplier.get())));
    }
}
