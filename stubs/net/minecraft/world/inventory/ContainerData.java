// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.inventory;

// Indexed int values a menu keeps in step between server and client.
public interface ContainerData {
    int get(int index);

    void set(int index, int value);

    int getCount();
}
