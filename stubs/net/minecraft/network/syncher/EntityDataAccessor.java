// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.network.syncher;

// A key into an entity's synched data; ids are unique across all entity classes.
public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
