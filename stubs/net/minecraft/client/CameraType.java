// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.client;

public enum CameraType {
    /**
     * Lacks the THIRD_PERSON_BACK value that Minecraft's enum has.
     */
    FIRST_PERSON, THIRD_PERSON_FRONT
}
