// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world;

public enum InteractionHand { MAIN_HAND, OFF_HAND }
