// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.tags;

import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;

// A named set of registry ids; membership is fixed here instead of coming from data packs.
public final class TagKey<T> {
    private final ResourceLocation location;
    private final Set<ResourceLocation> members;

    private TagKey(ResourceLocation location, Set<ResourceLocation> members) {
        this.location = location;
        this.members = members;
    }

    // Host-internal: a vanilla tag with its member paths (namespace minecraft).
    static <T> TagKey<T> of(String path, String... members) {
        return new TagKey<>(ResourceLocation.withDefaultNamespace(path),
                Stream.of(members).map(ResourceLocation::withDefaultNamespace).collect(Collectors.toUnmodifiableSet()));
    }

    public ResourceLocation location() { return location; }

    public boolean contains(ResourceLocation id) { return members.contains(id); }

    @Override public String toString() { return "TagKey[" + location + "]"; }
}
