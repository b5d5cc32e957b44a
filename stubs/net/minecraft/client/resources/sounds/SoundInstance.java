// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

public interface SoundInstance {
    ResourceLocation getLocation();

    /** The sound file chosen when the instance was played; null before that. */
    Sound getSound();

    boolean isLooping();

    Attenuation getAttenuation();

    enum Attenuation { NONE, LINEAR }
}
