/*
 * Runs a tick-scripted client check of the red tome's frenzy phase, called each tick with a tick
 * counter, a normal entity and a red entity. World changes are queued on the integrated server,
 * and the checks read the client copy of the same entity some ticks later so the change has time
 * to sync. Each check either logs a pass line or throws, which ends the run at the first failure.
 * The script damages both entities below half health and then inspects frenzy state, animation
 * speed and clips, boss music and a real sword-then-dash attack. Taming then restores normal
 * speed, and the client stops.
 */
package com.obsavik.narracompanion.client;

import com.obsavik.narracompanion.entity.NarraEntity;
import com.mojang.logging.LogUtils;

import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.world.entity.EntityType;

import org.slf4j.Logger;

public final class CrimsonFrenzySmokeTest {
    private static final Logger LOG = LogUtils.getLogger();

    /**
     * Throwing aborts the scripted run at the first failed label, so later checks never run
     * against a broken state.
     */
    private static void check(boolean ok, String label) {
        if (!ok) throw new IllegalStateException("FRENZY_FAIL " + label);
        LOG.info("FRENZY_PASS {}", label);
    }

    /**
     * Looks up the client-level entity that has the server entity's network id; the cast expects
     * that id to still map to a NarraEntity.
     */
    private static NarraEntity client(NarraEntity entity) {
        return (NarraEntity) Minecraft.getInstance().level.getEntity(entity.getId());
    }

    /**
     * The action runs later on the server thread, not before this method returns, which is why
     * results are checked on a later tick.
     */
    private static void server(Runnable action) {
        Minecraft.getInstance().getSingleplayerServer().execute(action);
    }

    public static void tick(int t, NarraEntity normal, NarraEntity red) {
        var mc = Minecraft.getInstance();
        // Repeated every tick so an unfocused window or a reopened pause menu never halts the tick
        // counter.
        mc.options.pauseOnLostFocus = false;
        if (mc.screen instanceof PauseScreen) mc.setScreen(null);
        if (t == 170) {
            // The UUID is read on the client thread and resolved to the server player inside the
            // task.
            var id = mc.player.getUUID();
            server(() -> {
                var p = mc.getSingleplayerServer().getPlayerList().getPlayer(id);
                // Puts the player 4.5 blocks along +z from the red entity and 1.3 blocks up, with
                // yaw 180 looking toward -z, back at it.
                p.teleportTo(p.serverLevel(), red.getX(), red.getY() + 1.3, red.getZ() + 4.5,
                        Set.of(), 180f, 5f);
            });
        }
        if (t == 180) server(() -> {
            // 49% is just under half health: the red entity should enter frenzy at this level
            // while the normal one must not.
            normal.setHealth(normal.getMaxHealth() * .49f);
            red.setHealth(red.getMaxHealth() * .49f);
        });
        if (t == 200) {
            var r = client(red);
            // Twenty ticks after the health drop, the client should show frenzy already set and no
            // scene still busy.
            check(r.voidStory.frenzied() && !r.voidStory.busy(), "red tome frenzy and laugh scene synced");
            check(!client(normal).voidStory.frenzied(), "normal tome remains unchanged below half health");
            var c = r.getAnimatableInstanceCache()
                    .getManagerForId(r.getId()).getAnimationControllers().get("move_controller");
            // The speed is compared exactly with 1.8, so the frenzy speed must be that exact
            // value.
            check(!c.isPlayingTriggeredAnimation() && c.getAnimationSpeed() == 1.8,
                    "laugh crisis has no overlapping sped-up sword clip");
            check(c.getCurrentRawAnimation() == null || c.getCurrentRawAnimation().getAnimationStages().stream()
                    .noneMatch(stage -> stage.animationName().contains("frenzy_laugh")),
                    "no separate laugh animation blocks attacks");
            // A fresh model instance confirms the dash animation resolves to at least one bone
            // track.
            check(new NarraModel().getAnimation(r, "animation.narra.frenzy_dash").boneAnimations().length > 0,
                    "dash animation still bakes");
            check(CrimsonBossMusic.playingFor(r), "dread music continues through frenzy transition");
            Screenshot.grab(mc.gameDirectory, "narra-hd-laugh-crisis.png", mc.getMainRenderTarget(), s -> {});
        }
        if (t == 320) {
            var r = client(red);
            check(r.voidStory.frenzied() && !r.voidStory.busy(), "laugh crisis finishes while frenzy stays active");
            var c = r.getAnimatableInstanceCache()
                    .getManagerForId(r.getId()).getAnimationControllers().get("move_controller");
            check(c.getAnimationSpeed() == 1.8, "actual movement controller uses frenzy playback speed");
            Screenshot.grab(mc.gameDirectory, "narra-hd-red-close.png", mc.getMainRenderTarget(), s -> {});
        }
        if (t == 330) server(() -> {
            // A golem with AI off stays put one block along +x, giving the sword a fixed target.
            var target = EntityType.IRON_GOLEM.create(red.level());
            target.setNoAi(true);
            target.moveTo(red.position().add(1, 0, 0));
            red.level().addFreshEntity(target);
            red.setTarget(target);
            // Clearing any pending combat action lets doHurtTarget queue a fresh sword swing.
            red.combat.cancel();
            check(red.doHurtTarget(target), "frenzy sword queued on real spawned boss");
            // These combat ticks run back to back inside one server task: damage must land within
            // six ticks, and the dash must be allowed after thirteen in total.
            for (int i = 0; i < 6; i++) red.combat.tick();
            check(target.getHealth() < target.getMaxHealth(), "real frenzy sword applies timed damage");
            for (int i = 0; i < 7; i++) red.combat.tick();
            check(red.voidStory.startFrenzyDash(target), "real boss starts three-dash series after sword recovery");
        });
        if (t == 336) {
            var r = client(red);
            // Six ticks after the server task, the client is expected to show scene 7 with normal
            // speed and the dash clip.
            check(r.voidStory.scene() == 7, "chained dash scene syncs to client");
            var c = r.getAnimatableInstanceCache()
                    .getManagerForId(r.getId()).getAnimationControllers().get("move_controller");
            check(!c.isPlayingTriggeredAnimation() && c.getAnimationSpeed() == 1.0,
                    "dash pose has no overlapping sword clip");
            check(c.getCurrentRawAnimation() != null && c.getCurrentRawAnimation().getAnimationStages().stream()
                    .anyMatch(s -> s.animationName().equals("animation.narra.frenzy_dash")),
                    "actual dash-slash animation plays");
        }
        if (t == 360) server(() -> red.setTame(true, true));
        if (t == 390) {
            var r = client(red);
            var c = r.getAnimatableInstanceCache()
                    .getManagerForId(r.getId()).getAnimationControllers().get("move_controller");
            check(!r.voidStory.frenzied() && c.getAnimationSpeed() == 1.0,
                    "taming restores normal animation speed");
            LOG.info("FRENZY_COMPLETE");
            // Stopping the client ends the run once every frenzy check has passed.
            mc.stop();
        }
    }
}
