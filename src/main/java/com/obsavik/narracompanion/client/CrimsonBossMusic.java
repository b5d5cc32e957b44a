/*
 * Plays one looping music track while the player is near an eligible boss-form book. Each client
 * tick picks the nearest eligible book inside a 64-block box and within 64 blocks straight-line,
 * and starts a Track for it if none exists. A track is stopped and replaced when the nearest boss
 * or level changes. If the sound manager reports it inactive for 40 ticks it is restarted. The
 * Track also stops itself from its own tick when its boss leaves range or stops qualifying.
 */
package com.obsavik.narracompanion.client;

import com.obsavik.narracompanion.entity.NarraEntity;
import com.obsavik.narracompanion.registry.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

@EventBusSubscriber(modid = "narracompanion", value = Dist.CLIENT)
public final class CrimsonBossMusic {
    /**
     * Only one track exists at a time; both this class and the Track's tick clear it through stop.
     */
    private static Track track;
    /**
     * Counts down only while the current track is inactive, so a track that never starts is
     * retried every 40 ticks.
     */
    private static int retryTicks;

    static boolean eligible(NarraEntity n) {
        return n.isAlive() && !n.isTame() && n.getBossForm() == 3
                && n.getBossPhase() == 0 && n.voidStory.crimsonEncounter();
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) {
            stop();
            return;
        }
        NarraEntity boss = null;
        // 4096 is 64 squared; a book in a corner of the box, for example 60 blocks along x and z,
        // has 7200 and is ignored.
        double distance = 4096D;
        for (NarraEntity n : mc.level.getEntitiesOfClass(NarraEntity.class,
                mc.player.getBoundingBox().inflate(64D), CrimsonBossMusic::eligible)) {
            double d = n.distanceToSqr(mc.player);
            if (d < distance) {
                distance = d;
                boss = n;
            }
        }
        if (boss == null) {
            stop();
            return;
        }
        // Boss comparison is by identity, so a new client entity object for the same book also
        // restarts the music.
        if (track != null && (track.boss != boss || track.boss.level() != mc.level)) stop();
        if (track != null && !mc.getSoundManager().isActive(track) && --retryTicks <= 0) stop();
        if (track == null) {
            track = new Track(boss);
            retryTicks = 40;
            mc.getSoundManager().play(track);
        }
    }

    /**
     * Resets the retry counter even when no track is playing, so the next track begins with a full
     * 40-tick allowance.
     */
    private static void stop() {
        if (track != null) {
            Minecraft.getInstance().getSoundManager().stop(track);
            track = null;
        }
        retryTicks = 0;
    }

    /**
     * True only while the sound manager still reports the track for this exact entity as active.
     */
    static boolean playingFor(NarraEntity n) {
        return track != null && track.boss == n
                && Minecraft.getInstance().getSoundManager().isActive(track);
    }

    static SoundInstance currentTrack() {
        return track;
    }

    private static final class Track extends AbstractTickableSoundInstance {
        private final NarraEntity boss;
        Track(NarraEntity boss) {
            super(ModSounds.UNCHAINED_MUSIC.get(), SoundSource.NEUTRAL, RandomSource.create());
            this.boss = boss;
            this.looping = true;
            this.delay = 0;
            this.volume = 0.85F;
            this.pitch = 1F;
            // Relative with no attenuation plays the track at full volume wherever the player
            // stands.
            this.relative = true;
            this.attenuation = Attenuation.NONE;
        }

        @Override
        public void tick() {
            Minecraft mc = Minecraft.getInstance();
            // Same limits as the outer search, so the music ends as soon as the boss leaves,
            // changes level or stops qualifying.
            if (mc.level != boss.level() || mc.player == null || !eligible(boss)
                    || boss.distanceToSqr(mc.player) >= 4096D) {
                stop();
            }
        }
    }
}
