// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.client.sounds;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

/**
 * Silent sound manager: no audio device. It keeps the playing instances, ticks the tickable ones and
 * resolves each event to its first sound file through assets/<namespace>/sounds.json on the class path.
 */
public class SoundManager {
    private final List<SoundInstance> playing = new ArrayList<>();
    /** Recorded for reading back: every sound played, in order. */
    public final List<SoundInstance> played = new ArrayList<>();
    private final Map<String, JsonObject> soundFiles = new HashMap<>();

    public void play(SoundInstance sound) {
        // Only tickable instances get a sound file; the game resolves every instance it plays.
        if (sound instanceof AbstractTickableSoundInstance t) t.resolve(this);
        if (!playing.contains(sound)) playing.add(sound);
        played.add(sound);
    }

    public boolean isActive(SoundInstance sound) { return playing.contains(sound); }

    public void stop(SoundInstance sound) { playing.remove(sound); }

    public void stop() { playing.clear(); }

    /** Stops by event name and/or source; a null argument matches any. */
    public void stop(ResourceLocation name, SoundSource source) {
        playing.removeIf(s -> (name == null || name.equals(s.getLocation()))
                && (source == null || !(s instanceof AbstractTickableSoundInstance t) || t.getSource() == source));
    }

    /**
     * Non-tickable sounds never end on their own here; they stay active until stopped.
     */
    public void tick() {
        for (SoundInstance s : List.copyOf(playing)) {
            if (s instanceof AbstractTickableSoundInstance t) {
                if (!t.isStopped()) t.tick();
                if (t.isStopped()) playing.remove(t);
            }
        }
    }

    /** The first sound file sounds.json lists for the event, or null when the event is not defined there. */
    public Sound getSoundEvent(ResourceLocation id) {
        JsonObject events = soundFiles.computeIfAbsent(id.getNamespace(), ns -> {
            try (var in = SoundManager.class.getClassLoader().getResourceAsStream("assets/" + ns + "/sounds.json")) {
                if (in == null) return new JsonObject();
                try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    return JsonParser.parseReader(reader).getAsJsonObject();
                }
            } catch (Exception e) {
                return new JsonObject();
            }
        });
        JsonObject event = events.getAsJsonObject(id.getPath());
        if (event == null || !event.has("sounds") || event.getAsJsonArray("sounds").isEmpty()) return null;
        JsonElement first = event.getAsJsonArray("sounds").get(0);
        String name = first.isJsonObject() ? first.getAsJsonObject().get("name").getAsString() : first.getAsString();
        return new Sound(ResourceLocation.parse(name));
    }
}
