// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.entity;

public enum Pose {
    STANDING, SLEEPING, DYING
}
