// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

/** One sound file of a sound event, as named in sounds.json. */
public class Sound {
    private final ResourceLocation location;

    /**
     * Only the file location is kept.
     */
    public Sound(ResourceLocation location) { this.location = location; }

    public ResourceLocation getLocation() { return location; }
}
