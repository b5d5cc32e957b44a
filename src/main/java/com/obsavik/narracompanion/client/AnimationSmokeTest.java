/*
 * Runs a scripted client-side test from the client tick event. A static tick counter starts moving
 * once a singleplayer world and player exist, and fixed tick numbers trigger setup, server-side
 * actions and client-side checks. Server actions are queued onto the integrated server. Checks
 * then read the client copy of the same entity by its id, usually about 12 ticks later so the
 * state has time to sync. Two system properties switch the run to the void-scene or held-item
 * script after setup; otherwise the main animation script runs, and any failed check throws.
 */
package com.obsavik.narracompanion.client;

import com.obsavik.narracompanion.entity.NarraEntity;
import com.obsavik.narracompanion.entity.NarraMoments;
import com.obsavik.narracompanion.registry.ModEntities;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.slf4j.Logger;

import software.bernie.geckolib.animation.Animation;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;

/**
 * Launches a controlled singleplayer round and asserts Narra's baked GeckoLib
 * clips, its separate moment/movement controllers, and its authoritative state
 * all advance coherently.
 */
public final class AnimationSmokeTest {
    private static final Logger LOG = LogUtils.getLogger();
    /**
     * Expected clip for each index of the 60-tick moment cycle: indices 0 and 1 are checked on the
     * moment controller and 2 to 7 on the move controller. Eight entries match the eight indices,
     * since (570 - 90) / 60 = 8.
     */
    private static final String[] CLIPS = {
        "animation.narra.drink",
        "animation.narra.buff",
        "animation.cold_embrace",
        "animation.narra.floating_in_space",
        "animation.narra.sad",
        "animation.narra.looking_at",
        "animation.narra.sadly.sit_down",
        "animation.narra.swing.right.wide.attack"
    };
    /**
     * Counts client ticks once a world is available; every schedule in the script is keyed to this
     * value, and nothing resets it.
     */
    private static int ticks;
    /**
     * Holds the server-side instance. It is written inside a server-thread task and read on the
     * client thread, so it is volatile for cross-thread visibility.
     */
    private static volatile NarraEntity actor;

    /**
     * Queues the action on the integrated server's task queue, so it runs later on the server
     * thread and not inline. The tick guard has already ensured the server is not null.
     */
    private static void server(Runnable action) {
        Minecraft.getInstance().getSingleplayerServer().execute(action);
    }

    private static NarraEntity client(Minecraft minecraft) {
        // Finds the client copy through the server entity's network id. If the client has not
        // received it yet, this returns null.
        return (NarraEntity) minecraft.level.getEntity(actor.getId());
    }

    /**
     * Returns null if no controller has that name.
     */
    private static AnimationController<?> controller(NarraEntity entity, String name) {
        // Takes the animation manager keyed by this entity's id from its instance cache, then
        // looks up the named controller.
        return entity.getAnimatableInstanceCache().getManagerForId(entity.getId())
                .getAnimationControllers().get(name);
    }

    private static boolean clip(NarraEntity entity, String controller, String name) {
        // An unknown controller name gives null here, and the next call then throws a
        // NullPointerException.
        AnimationController<?> playing = controller(entity, controller);
        RawAnimation raw = playing.getCurrentRawAnimation();
        // True only if the controller is not stopped, has a current raw animation, and one of its
        // stages has exactly this clip name.
        return playing.getAnimationState() != AnimationController.State.STOPPED
                && raw != null
                && raw.getAnimationStages().stream().anyMatch(stage -> stage.animationName().equals(name));
    }

    private static void check(boolean condition, String name) {
        // A failure throws out of the tick handler and ends the script; each pass is logged with a
        // marker that can be searched for.
        if (!condition) {
            throw new IllegalStateException("ANIMATION_FAIL " + name);
        }
        LOG.info("ANIMATION_PASS {}", name);
    }

    public static void tick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        // Until both a player and an integrated server exist, the handler returns early, so the
        // counter does not advance on menus.
        if (minecraft.player == null || minecraft.getSingleplayerServer() == null) {
            return;
        }
        // In singleplayer the pause screen pauses the integrated server, which would stall the
        // schedule, so focus-loss pausing is turned off and any pause screen is closed. Toasts are
        // cleared so they do not appear in the screenshots.
        minecraft.options.pauseOnLostFocus = false;
        minecraft.getToasts().clear();
        if (minecraft.screen instanceof PauseScreen) {
            minecraft.setScreen(null);
        }
        // Holds the counter at 89 until the task queued at tick 60 has created the actor and the
        // client can see it. This means every step from tick 90 on can assume the client entity
        // exists.
        if (ticks == 89 && (actor == null || minecraft.level.getEntity(actor.getId()) == null)) {
            return;
        }
        // The counter increases only after the gate, so the first tick that passes the guard
        // counts as 1.
        ticks++;
        if (ticks == 20) {
            // A fixed window size and hidden GUI keep every screenshot the same size and free of
            // overlays.
            minecraft.getWindow().setWindowed(1100, 780);
            minecraft.resizeDisplay();
            minecraft.options.hideGui = true;
        }
        if (ticks == 60) {
            // The UUID is read on the client thread, and the server player is looked up from it
            // inside the server task.
            UUID id = minecraft.player.getUUID();
            minecraft.getSingleplayerServer().execute(() -> {
                ServerLevel level = minecraft.getSingleplayerServer().overworld();
                ServerPlayer player = minecraft.getSingleplayerServer().getPlayerList().getPlayer(id);
                // Discards every non-player living entity within 80 blocks of the player's
                // bounding box, so no other mobs are in the scene.
                for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class,
                        player.getBoundingBox().inflate(80),
                        candidate -> !(candidate instanceof Player))) {
                    entity.discard();
                }
                BlockPos floor = new BlockPos(13, 100, 216);
                // Lays a 13 by 13 stone floor at y 100, covering offsets -6 to 6 around (13, 100,
                // 216).
                for (int x = -6; x <= 6; x++) {
                    for (int z = -6; z <= 6; z++) {
                        level.setBlockAndUpdate(floor.offset(x, 0, z), Blocks.STONE.defaultBlockState());
                    }
                }
                if (Boolean.getBoolean("narra.voidStoryTest")) {
                    // In void mode it also clears the three layers above the floor, y 101 to 103.
                    for (int x = -6; x <= 6; x++) {
                        for (int z = -6; z <= 6; z++) {
                            for (int y = 1; y <= 3; y++) {
                                level.removeBlock(floor.offset(x, y, z), false);
                            }
                        }
                    }
                }
                actor = ModEntities.NARRA.get().create(level);
                // The actor stands on the floor at the centre block. With no AI, only the script
                // changes her state, and she is tamed to the test player.
                actor.moveTo(13.5D, 101.0D, 216.5D, 0.0F, 0.0F);
                actor.setNoAi(true);
                actor.tame(player);
                actor.setCampEnabled(false);
                level.addFreshEntity(actor);
                // Places the player 4.5 blocks toward +z with yaw 180, which faces -z toward the
                // actor and tilts the view slightly down. Day time 6000 is noon.
                player.teleportTo(level, 13.5D, 101.0D, 221.0D,
                        Set.of(), 180.0F, 8.0F);
                player.setGameMode(GameType.CREATIVE);
                level.setDayTime(6000L);
            });
        }
        // The property is read on every tick. From tick 90 on, the alternate script takes over and
        // the main sequence below is skipped.
        if (Boolean.getBoolean("narra.voidStoryTest") && ticks >= 90) {
            voidScenes(minecraft);
            return;
        }
        if (Boolean.getBoolean("narra.handItemsTest") && ticks >= 90) {
            heldItems(minecraft);
            return;
        }
        // Loads the animation JSON through the model's resource location. For every key under
        // "animations", the model must bake the clip with at least one bone animation. An
        // IOException is rethrown as unchecked.
        if (ticks == 90) {
            NarraEntity entity = client(minecraft);
            NarraModel model = new NarraModel();
            try (BufferedReader reader = minecraft.getResourceManager()
                    .getResource(model.getAnimationResource(entity)).orElseThrow().openAsReader()) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                JsonObject animations = json.getAsJsonObject("animations");
                for (String name : animations.keySet()) {
                    Animation baked = model.getAnimation(entity, name);
                    check(baked != null && baked.boneAnimations().length > 0, "baked resource " + name);
                }
            } catch (IOException exception) {
                throw new IllegalStateException(exception);
            }
        }
        // Starts one moment every 60 ticks from 90 to 510. For example, tick 210 gives index 2,
        // which starts moment id 3 for 200 ticks. Index 0 drinks, index 6 also sets command mode
        // 1, and index 7 starts SAD for 30 ticks.
        if (ticks >= 90 && ticks < 570 && (ticks - 90) % 60 == 0) {
            int index = (ticks - 90) / 60;
            minecraft.getSingleplayerServer().execute(() -> {
                // Clearing first stops the previous cycle's moment from carrying into the next
                // one.
                actor.moments.clear();
                actor.setCommandMode(index == 6 ? 1 : 0);
                if (index == 0) {
                    actor.moments.drink(new ItemStack(Items.POTION));
                } else if (index < 7) {
                    actor.moments.start(new int[]{1, 2, 3, 4, 5, 6, 7}[index], 200);
                } else {
                    actor.moments.start(NarraMoments.SAD, 30);
                }
            });
        }
        // Tick 515 falls inside the index-7 window that began at 510. It interrupts the moment and
        // broadcasts event 87, and the index-7 check at 522 then expects the last CLIPS entry on
        // the move controller.
        if (ticks == 515) {
            minecraft.getSingleplayerServer().execute(() -> {
                actor.moments.interrupt();
                actor.level().broadcastEntityEvent(actor, (byte) 87);
            });
        }
        // Checks each cycle 12 ticks after it starts, at ticks 102 to 522. For example, tick 162
        // gives index 1, which expects "animation.narra.buff" on the moment controller.
        if (ticks >= 102 && ticks < 582 && (ticks - 102) % 60 == 0) {
            int index = (ticks - 102) / 60;
            NarraEntity entity = (NarraEntity) minecraft.level.getEntity(actor.getId());
            if (entity == null) {
                throw new IllegalStateException("ANIMATION_FAIL missing actor");
            }
            AnimationController<?> controller = controller(entity,
                    index < 2 ? "moment_controller" : "move_controller");
            RawAnimation raw = controller.getCurrentRawAnimation();
            // The clip passes either when it appears in the raw animation's text or when a stage
            // has exactly that name; it fails only if both tests miss.
            if (raw == null || !raw.toString().contains(CLIPS[index])) {
                if (raw == null || raw.getAnimationStages().stream()
                        .noneMatch(stage -> stage.animationName().equals(CLIPS[index]))) {
                    throw new IllegalStateException("ANIMATION_FAIL " + CLIPS[index]);
                }
            }
            LOG.info("ANIMATION_PASS {}", CLIPS[index]);
            // Saves a numbered screenshot to the game directory, and the completion callback does
            // nothing.
            Screenshot.grab(minecraft.gameDirectory, "animation-" + index + ".png",
                    minecraft.getMainRenderTarget(), ignored -> { });
        }
        // Drinks at 590, then sends events 87 and 93 at 600. At 612 the client must still be in
        // DRINK with no triggered animation on the move or social controller.
        if (ticks == 590) {
            server(() -> actor.moments.drink(new ItemStack(Items.POTION)));
        }
        if (ticks == 600) server(() -> {
            actor.level().broadcastEntityEvent(actor, (byte) 87);
            actor.level().broadcastEntityEvent(actor, (byte) 93);
        });
        if (ticks == 612) {
            NarraEntity entity = client(minecraft);
            check(entity.moments.current() == NarraMoments.DRINK
                    && !controller(entity, "move_controller").isPlayingTriggeredAnimation()
                    && !controller(entity, "social_controller").isPlayingTriggeredAnimation(),
                    "late attack/social packets cannot overlap drinking");
        }
        // Sit mode at 620 must show the sit clip at 632, with drink no longer active on the moment
        // controller.
        if (ticks == 620) server(() -> actor.setCommandMode(1));
        if (ticks == 632) {
            NarraEntity entity = client(minecraft);
            check(clip(entity, "move_controller", "animation.narra.sit")
                            && !clip(entity, "moment_controller", "animation.narra.drink"),
                    "sit interrupts drinking cleanly");
        }
        // Stands her up and starts LOOK for 60 ticks, then plays gesture 93 at 650. At 662 the
        // moment must be NONE, pet must play on the social controller and looking_at must be gone
        // from the move controller.
        if (ticks == 640) server(() -> {
            actor.setCommandMode(0);
            actor.moments.start(NarraMoments.LOOK, 60);
        });
        if (ticks == 650) server(() -> actor.extras.gesture(93, 30));
        if (ticks == 662) {
            NarraEntity entity = client(minecraft);
            check(entity.moments.current() == NarraMoments.NONE
                    && clip(entity, "social_controller", "animation.narra.pet")
                    && !clip(entity, "move_controller", "animation.narra.looking_at"),
                    "pet replaces idle without losing gesture");
        }
        // Drinks at 680 and sets camp pose 2 at 690. At 702 camp_sleep must play and the drink
        // must be gone.
        if (ticks == 680) server(() -> actor.moments.drink(new ItemStack(Items.POTION)));
        if (ticks == 690) server(() -> actor.setCampPose(2));
        if (ticks == 702) {
            NarraEntity entity = client(minecraft);
            check(clip(entity, "move_controller", "animation.narra.camp_sleep")
                            && !clip(entity, "moment_controller", "animation.narra.drink"),
                    "sleep cancels upper body utility layer");
        }
        if (ticks == 710) server(() -> {
            actor.setCampPose(0);
            // Setting the synced DOWNED flag must show kneel_companion at 722 with no triggered
            // social animation.
            actor.getEntityData().set(NarraEntity.DOWNED, true);
        });
        if (ticks == 722) {
            NarraEntity entity = client(minecraft);
            check(clip(entity, "move_controller", "animation.narra.kneel_companion")
                            && !controller(entity, "social_controller").isPlayingTriggeredAnimation(),
                    "downed cancels social pose");
        }
        // Clears DOWNED, restores full health and standing mode before the attack cycle.
        if (ticks == 730) server(() -> {
            actor.getEntityData().set(NarraEntity.DOWNED, false);
            actor.setHealth(actor.getMaxHealth());
            actor.setCommandMode(0);
        });
        // Sends one event every 45 ticks from 740 to 1055, using ids 80 to 87. For example, tick
        // 830 gives index 2 and event 82.
        if (ticks >= 740 && ticks < 1100 && (ticks - 740) % 45 == 0) {
            int index = (ticks - 740) / 45;
            server(() -> actor.level().broadcastEntityEvent(actor, (byte) (80 + index)));
        }
        // Eight ticks after each event, a triggered animation must be playing on the move
        // controller.
        if (ticks >= 748 && ticks < 1108 && (ticks - 748) % 45 == 0) {
            int index = (ticks - 748) / 45;
            NarraEntity entity = client(minecraft);
            check(controller(entity, "move_controller").isPlayingTriggeredAnimation(),
                    "attack " + index + " starts");
            Screenshot.grab(minecraft.gameDirectory, "audit-attack-" + index + ".png",
                    minecraft.getMainRenderTarget(), ignored -> { });
        }
        // Checks 37 ticks after each event that the triggered animation has ended and not looped.
        if (ticks >= 777 && ticks < 1137 && (ticks - 777) % 45 == 0) {
            int index = (ticks - 777) / 45;
            NarraEntity entity = client(minecraft);
            check(!controller(entity, "move_controller").isPlayingTriggeredAnimation(),
                    "attack " + index + " finishes without looping");
        }
        // Runs five skins, 0 to 4, one every 80 ticks. Within each slot, the skin is set and she
        // sits at +0, sit is checked at +12, drinking starts at +20, drink is checked at +32, and
        // moments are cleared at +40. For example, skin 2 is set at 1280 and its drink is checked
        // at 1312.
        if (ticks >= 1120 && ticks < 1520 && (ticks - 1120) % 80 == 0) {
            int skin = (ticks - 1120) / 80;
            server(() -> {
                actor.setSkin(skin);
                actor.setCommandMode(1);
            });
        }
        if (ticks >= 1132 && ticks < 1532 && (ticks - 1132) % 80 == 0) {
            int skin = (ticks - 1132) / 80;
            NarraEntity entity = client(minecraft);
            check(clip(entity, "move_controller", "animation.narra.sit"),
                    "skin " + skin + " sits");
            Screenshot.grab(minecraft.gameDirectory, "audit-skin-sit-" + skin + ".png",
                    minecraft.getMainRenderTarget(), ignored -> { });
        }
        if (ticks >= 1140 && ticks < 1540 && (ticks - 1140) % 80 == 0) {
            server(() -> {
                actor.setCommandMode(0);
                actor.moments.drink(new ItemStack(Items.POTION));
            });
        }
        if (ticks >= 1152 && ticks < 1552 && (ticks - 1152) % 80 == 0) {
            int skin = (ticks - 1152) / 80;
            NarraEntity entity = client(minecraft);
            check(clip(entity, "moment_controller", "animation.narra.drink"),
                    "skin " + skin + " drinks");
            Screenshot.grab(minecraft.gameDirectory, "audit-skin-drink-" + skin + ".png",
                    minecraft.getMainRenderTarget(), ignored -> { });
        }
        if (ticks >= 1160 && ticks < 1560 && (ticks - 1160) % 80 == 0) server(() -> actor.moments.clear());
        // Resets the skin, standing mode and running flag before the movement checks.
        if (ticks == 1530) server(() -> {
            actor.setSkin(0);
            actor.setCommandMode(0);
            actor.setRunningToOwner(false);
        });
        // Every 5 ticks from 1540 to 1575, she is shifted 0.12 blocks along x. The running flag is
        // false until tick 1560 and true after it.
        if (ticks >= 1540 && ticks < 1580 && ticks % 5 == 0) {
            boolean running = ticks >= 1560;
            server(() -> {
                // Set the running flag and nudge her along x so she is seen moving.
                actor.setRunningToOwner(running);
                actor.setPos(actor.position().add(0.12D, 0.0D, 0.0D));
            });
        }
        // Walking is checked while the running flag is still false, and running at 1572 after it
        // turns on.
        if (ticks == 1552) {
            check(clip(client(minecraft), "move_controller", "animation.narra.moving"),
                    "walking selects walk after sitting and drinking");
            Screenshot.grab(minecraft.gameDirectory, "audit-walk.png",
                    minecraft.getMainRenderTarget(), ignored -> { });
        }
        if (ticks == 1572) {
            check(clip(client(minecraft), "move_controller", "animation.narra.running"),
                    "running replaces walk cleanly");
            Screenshot.grab(minecraft.gameDirectory, "audit-run.png",
                    minecraft.getMainRenderTarget(), ignored -> { });
        }
        // Turning the flag off and zeroing velocity at 1580 must bring idle back by 1595.
        if (ticks == 1580) {
            server(() -> {
                actor.setRunningToOwner(false);
                actor.setDeltaMovement(Vec3.ZERO);
            });
        }
        if (ticks == 1595) {
            check(clip(client(minecraft), "move_controller", "animation.narra.idle"),
                    "stopping restores idle without a stuck run pose");
            Screenshot.grab(minecraft.gameDirectory, "audit-idle.png",
                    minecraft.getMainRenderTarget(), ignored -> { });
        }
        // A melee event at 1615 followed by a gesture at 1620 must leave no triggered attack and
        // the pet clip playing by 1630.
        if (ticks == 1615) server(() -> actor.level().broadcastEntityEvent(actor, (byte) 80));
        if (ticks == 1620) server(() -> actor.extras.gesture(93, 30));
        if (ticks == 1630) {
            NarraEntity entity = client(minecraft);
            check(!controller(entity, "move_controller").isPlayingTriggeredAnimation()
                            && clip(entity, "social_controller", "animation.narra.pet"),
                    "social gesture clears stale attack after combat ends");
        }
        if (ticks == 1650) {
            // The completion marker is logged just before the game stops.
            LOG.info("ANIMATION_COMPLETE");
            minecraft.stop();
        }
    }

    /**
     * Void-story script, running from tick 90 after the shared setup. It checks the arrival's
     * airborne and landing poses and the blocks placed on impact, then a singularity cast at a
     * zombie placed 6 blocks along +x, saving screenshots at set moments.
     */
    private static void voidScenes(Minecraft minecraft) {
        if (ticks == 90) server(() -> {
            actor.enableBoss();
            actor.setCampEnabled(false);
            actor.voidStory.arrival();
            ServerLevel level = (ServerLevel) actor.level();
            // The owner player is looked up while the actor is still tamed, before setTame(false,
            // false). Arrival is triggered both before and after that call.
            ServerPlayer player = (ServerPlayer) level.getPlayerByUUID(actor.getOwnerUUID());
            actor.setTame(false, false);
            actor.voidStory.arrival();
            // Moves the player 5 blocks up and 15 blocks toward +z, facing the actor.
            player.teleportTo(level, actor.getX(), actor.getY() + 5.0D, actor.getZ() + 15.0D,
                    Set.of(), 180.0F, -5.0F);
        });
        if (ticks == 105) {
            NarraEntity entity = client(minecraft);
            // During arrival the render height must be above zero with void_descent playing, and
            // all three void clips must bake with bone animations.
            check(entity.voidStory.arriving() && entity.voidStory.renderHeight(0) > 0
                    && clip(entity, "move_controller", "animation.narra.void_descent"),
                    "Void rift and airborne pose");
            for (String clip : new String[]{"void_descent", "void_landing", "void_channel"}) {
                check(new NarraModel().getAnimation(entity, "animation.narra." + clip)
                        .boneAnimations().length > 0, "baked " + clip);
            }
            Screenshot.grab(minecraft.gameDirectory, "void-rift.png",
                    minecraft.getMainRenderTarget(), ignored -> { });
        }
        if (ticks == 125) {
            // No lightning bolt may exist within 3 blocks of the client actor's bounding box at
            // tick 125.
            check(minecraft.level.getEntitiesOfClass(LightningBolt.class,
                    client(minecraft).getBoundingBox().inflate(3)).isEmpty(),
                    "no lightning during meteor descent");
            Screenshot.grab(minecraft.gameDirectory, "void-meteor.png",
                    minecraft.getMainRenderTarget(), ignored -> { });
        }
        if (ticks == 135) {
            Screenshot.grab(minecraft.gameDirectory, "void-lightning.png",
                    minecraft.getMainRenderTarget(), ignored -> { });
        }
        if (ticks == 140) {
            NarraEntity entity = client(minecraft);
            check(clip(entity, "move_controller", "animation.narra.void_landing")
                            && entity.voidStory.renderHeight(0) == 0,
                    "Void landing clears airborne offset");
            // Block positions are relative to the actor's block: obsidian one below and one toward
            // -x, and an end portal frame at (-3, 0, -2).
            check(minecraft.level.getBlockState(entity.blockPosition().offset(-1, -1, 0))
                            .is(Blocks.OBSIDIAN)
                            && minecraft.level.getBlockState(entity.blockPosition()
                            .offset(-3, 0, -2)).is(Blocks.END_PORTAL_FRAME),
                    "obsidian and broken portal appear on impact");
            Screenshot.grab(minecraft.gameDirectory, "void-impact.png",
                    minecraft.getMainRenderTarget(), ignored -> { });
        }
        if (ticks == 175) {
            check(!client(minecraft).voidStory.busy(), "Void entrance completes");
        }
        if (ticks == 190) server(() -> {
            ServerLevel level = (ServerLevel) actor.level();
            // The zombie has no AI, so it stays 6 blocks along +x as the singularity target.
            Zombie enemy = EntityType.ZOMBIE.create(level);
            enemy.setNoAi(true);
            enemy.moveTo(actor.getX() + 6.0D, actor.getY(), actor.getZ());
            level.addFreshEntity(enemy);
            actor.setTarget(enemy);
            actor.voidStory.singularity(enemy);
            ServerPlayer player = minecraft.getSingleplayerServer().getPlayerList()
                    .getPlayer(minecraft.player.getUUID());
            player.teleportTo(level, actor.getX() + 3, actor.getY() + 2, actor.getZ() + 13,
                    Set.of(),
                    180, 12);
        });
        if (ticks == 202) {
            check(clip(client(minecraft), "move_controller", "animation.narra.void_channel"),
                    "Void well channel pose");
            Screenshot.grab(minecraft.gameDirectory, "void-well-warning.png",
                    minecraft.getMainRenderTarget(), ignored -> { });
        }
        // A melee event sent during the channel must not start a triggered move animation by tick
        // 215.
        if (ticks == 205) {
            server(() -> actor.level().broadcastEntityEvent(actor, (byte) 80));
        }
        if (ticks == 215) {
            NarraEntity entity = client(minecraft);
            check(!controller(entity, "move_controller").isPlayingTriggeredAnimation(),
                    "Void channel rejects late melee event");
            Screenshot.grab(minecraft.gameDirectory, "void-well-pull.png",
                    minecraft.getMainRenderTarget(), ignored -> { });
        }
        if (ticks == 238) {
            Screenshot.grab(minecraft.gameDirectory, "void-well-burst.png",
                    minecraft.getMainRenderTarget(), ignored -> { });
        }
        if (ticks == 260) {
            check(!client(minecraft).voidStory.busy(), "Void well ends");
        }
        if (ticks == 280) {
            LOG.info("VOID_STORY_COMPLETE");
            minecraft.stop();
        }
    }

    /** Checks the held torch under a stone roof at night and the held potion
     * for each skin, taking screenshots along the way. */
    private static void heldItems(Minecraft minecraft) {
        // Sets the time to midnight (18000) and roofs a 13 by 13 area four blocks above the actor.
        // The player is placed 2.8 blocks toward +z, facing her.
        if (ticks == 90) server(() -> {
            ServerLevel level = (ServerLevel) actor.level();
            level.setDayTime(18000L);
            for (int x = -6; x <= 6; x++) {
                for (int z = -6; z <= 6; z++) {
                    level.setBlockAndUpdate(actor.blockPosition().offset(x, 4, z),
                            Blocks.STONE.defaultBlockState());
                }
            }
            Player player = level.getPlayerByUUID(actor.getOwnerUUID());
            ((ServerPlayer) player).teleportTo(level, actor.getX(), actor.getY(), actor.getZ() + 2.8D,
                    Set.of(), 180, 13);
        });
        if (ticks == 130) {
            check(client(minecraft).holdingTorch(), "held 3D torch active");
            Screenshot.grab(minecraft.gameDirectory, "held-torch-front.png",
                    minecraft.getMainRenderTarget(), ignored -> { });
        }
        if (ticks == 140) server(() -> {
            ServerLevel level = (ServerLevel) actor.level();
            ServerPlayer player = (ServerPlayer) level.getPlayerByUUID(actor.getOwnerUUID());
            // Moves the player to the actor's -x, +z diagonal with yaw 225 for a side view.
            player.teleportTo(level, actor.getX() - 1.7D, actor.getY(), actor.getZ() + 1.7D,
                    Set.of(), 225, 13);
        });
        if (ticks == 160) {
            Screenshot.grab(minecraft.gameDirectory, "held-torch-side.png",
                    minecraft.getMainRenderTarget(), ignored -> { });
        }
        if (ticks == 180) server(() -> {
            // Turns off the auto torch, sets noon and removes the roof before the potion checks.
            actor.setAutoTorch(false);
            ServerLevel level = (ServerLevel) actor.level();
            level.setDayTime(6000L);
            for (int x = -6; x <= 6; x++) {
                for (int z = -6; z <= 6; z++) {
                    level.removeBlock(actor.blockPosition().offset(x, 4, z), false);
                }
            }
            ServerPlayer player = (ServerPlayer) level.getPlayerByUUID(actor.getOwnerUUID());
            player.teleportTo(level, actor.getX() + 1.7D, actor.getY(), actor.getZ() + 1.7D,
                    Set.of(), 135, 13);
        });
        if (ticks == 200 || ticks == 250 || ticks == 300) server(() -> {
            // The lambda reads the static counter when the server runs it, not when it is queued.
            // Integer division keeps the skin at 0, 1 or 2 as long as the task runs before the
            // next 50-tick step.
            actor.setSkin((ticks - 200) / 50);
            actor.moments.clear();
            actor.moments.drink(new ItemStack(Items.POTION));
        });
        if (ticks == 212 || ticks == 262 || ticks == 312) {
            // Each check runs 12 ticks after its drink starts, and the message and file name use
            // the client's synced skin.
            check(clip(client(minecraft), "moment_controller", "animation.narra.drink"),
                    "held potion drinking skin " + client(minecraft).getSkin());
            Screenshot.grab(minecraft.gameDirectory,
                    "held-potion-" + client(minecraft).getSkin() + ".png",
                    minecraft.getMainRenderTarget(), ignored -> { });
        }
        if (ticks == 340) {
            LOG.info("HELD_ITEMS_COMPLETE");
            minecraft.stop();
        }
    }
}
