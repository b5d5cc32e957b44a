// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.client.resources.sounds;

import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractTickableSoundInstance implements SoundInstance {
    protected final ResourceLocation location;
    protected final SoundSource source;
    protected Sound sound;
    protected float volume = 1, pitch = 1;
    protected boolean looping, relative;
    protected int delay;
    protected Attenuation attenuation = Attenuation.LINEAR;
    private boolean stopped;

    /**
     * The random source is ignored here, and resolve takes the event's first sound file, where
     * Minecraft picks one of the weighted files at random.
     */
    protected AbstractTickableSoundInstance(SoundEvent event, SoundSource source, RandomSource random) {
        this.location = BuiltInRegistries.SOUND_EVENT.getKey(event);
        this.source = source;
    }

    public abstract void tick();

    /** Picks the sound file; an event missing from sounds.json still plays (silently) under its own name. */
    public void resolve(SoundManager manager) {
        Sound found = manager.getSoundEvent(location);
        sound = found != null ? found : new Sound(location);
    }

    public boolean isStopped() { return stopped; }

    protected final void stop() { stopped = true; }

    public SoundSource getSource() { return source; }

    @Override public ResourceLocation getLocation() { return location; }

    @Override public Sound getSound() { return sound; }

    @Override public boolean isLooping() { return looping; }

    @Override public Attenuation getAttenuation() { return attenuation; }
}
