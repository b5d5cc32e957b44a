/*
 * Runs a tick-scripted client check of the red tome's dread music, with checks spaced some ticks
 * after each server-side change so the client can catch up. It first confirms the looping,
 * non-positional track and its sound files. It then stops the sound engine, moves the player to
 * 50, 90 and then 12 blocks away, defeats the boss, starts a new encounter and tames it. After
 * each step it checks whether the music plays. A failed check throws and ends the run.
 */
package com.obsavik.narracompanion.client;

import com.obsavik.narracompanion.entity.NarraEntity;
import com.mojang.logging.LogUtils;

import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.resources.sounds.SoundInstance;

import org.slf4j.Logger;

public final class CrimsonMusicSmokeTest {
    private static final Logger LOG = LogUtils.getLogger();

    private static void check(boolean ok, String label) {
        if (!ok) throw new IllegalStateException("MUSIC_FAIL " + label);
        LOG.info("MUSIC_PASS {}", label);
    }

    private static NarraEntity client(NarraEntity entity) {
        return (NarraEntity) Minecraft.getInstance().level.getEntity(entity.getId());
    }

    private static void server(Runnable action) {
        Minecraft.getInstance().getSingleplayerServer().execute(action);
    }

    /**
     * Teleports the player along +x from the red entity, three blocks up, with flying on so the
     * player hangs in place while the test waits.
     */
    private static void move(NarraEntity red, double distance) {
        var mc = Minecraft.getInstance();
        var id = mc.player.getUUID();
        server(() -> {
            var p = mc.getSingleplayerServer().getPlayerList().getPlayer(id);
            p.teleportTo(p.serverLevel(), red.getX() + distance, red.getY() + 3, red.getZ(),
                    Set.of(), 90, 0);
            p.getAbilities().flying = true;
            // Pushes the changed flying flag to the client.
            p.onUpdateAbilities();
        });
    }

    public static void tick(int t, NarraEntity normal, NarraEntity red) {
        var mc = Minecraft.getInstance();
        mc.options.pauseOnLostFocus = false;
        if (mc.screen instanceof PauseScreen) mc.setScreen(null);
        if (t == 180) {
            check(CrimsonBossMusic.playingFor(client(red)), "actual red book starts audible sound-engine track");
            check(!CrimsonBossMusic.eligible(client(normal)), "normal tome excluded from crimson music");
            var sound = CrimsonBossMusic.currentTrack();
            // Attenuation NONE means the volume does not fade with distance from the boss.
            check(sound.isLooping() && sound.getAttenuation() == SoundInstance.Attenuation.NONE,
                    "track loops without positional fading");
            // The sound event id and the resolved file path are checked separately, so a wrong
            // event and a wrong OGG mapping each fail on their own.
            check(sound.getLocation().getPath().equals("narra.unchained_music"), "correct dread event selected");
            check(sound.getSound().getLocation().getPath().equals("narra/narra_unchained_dread_theme"),
                    "actual dread OGG resolved");
        }
        // Stops every active sound, to see whether the boss music restarts itself by tick 260.
        if (t == 200) mc.getSoundManager().stop();
        if (t == 260) check(CrimsonBossMusic.playingFor(client(red)), "music recovers after sound-engine interruption");
        if (t == 270) move(red, 50);
        if (t == 320) check(CrimsonBossMusic.playingFor(client(red)), "music remains active fifty blocks from boss");
        // Ninety blocks must lie outside the encounter range, while fifty stays inside it.
        if (t == 330) move(red, 90);
        if (t == 380) check(CrimsonBossMusic.currentTrack() == null, "music stops outside encounter range");
        if (t == 390) move(red, 12);
        if (t == 440) check(CrimsonBossMusic.playingFor(client(red)), "returning to fight restarts music");
        // The huge damage is expected to put the boss into its kneeling phase 1, not to kill it,
        // since tick 480 still reads the entity.
        if (t == 450) server(() -> red.hurt(red.damageSources().generic(), 100000));
        if (t == 480) {
            check(client(red).getBossPhase() == 1 && CrimsonBossMusic.currentTrack() == null,
                    "kneeling defeat stops dread music");
        }
        if (t == 490) server(() -> {
            // Re-arms the boss and replays its tome arrival so a second encounter begins.
            red.enableBoss();
            red.voidStory.arrivalFromTome(true);
        });
        if (t == 540) check(CrimsonBossMusic.playingFor(client(red)), "new encounter resumes dread music");
        if (t == 550) server(() -> red.setTame(true, true));
        if (t == 580) check(CrimsonBossMusic.currentTrack() == null, "taming stops dread music");
        if (t == 600) {
            LOG.info("MUSIC_COMPLETE");
            mc.stop();
        }
    }
}
