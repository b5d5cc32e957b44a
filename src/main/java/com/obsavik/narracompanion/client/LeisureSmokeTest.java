/*
 * Runs a screenshot smoke test of the companion's leisure moments on each client tick in a
 * single-player world. At tick 20 it clears a flat stone arena, seats the player in a boat and
 * spawns a tamed companion. Stage 0 waits for the companion's own AI to start the boat moment;
 * each later stage is reset and forced on the server thread. For each stage, once the client sees
 * the moment, it checks the playing animation and saves a screenshot. After the ninth clip it
 * checks a snow footprint particle, takes a last screenshot and stops the client; any failed check
 * throws.
 */
package com.obsavik.narracompanion.client;

import com.obsavik.narracompanion.entity.NarraEntity;
import com.obsavik.narracompanion.entity.NarraLeisure;
import com.obsavik.narracompanion.registry.ModEntities;
import com.obsavik.narracompanion.registry.ModParticles;
import com.mojang.logging.LogUtils;

import java.util.Set;
import java.util.UUID;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.JukeboxBlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.slf4j.Logger;

import software.bernie.geckolib.animation.RawAnimation;

public final class LeisureSmokeTest {
    // Moment ids, each paired with the clip at the same index in CLIPS
    private static final int[] ACTIONS = {
        NarraLeisure.BOAT, NarraLeisure.SURFACE, NarraLeisure.CLEAN, NarraLeisure.WAIT, NarraLeisure.EAT, NarraLeisure.HEAT, NarraLeisure.FLOWER, NarraLeisure.DANCE, NarraLeisure.CELEBRATE
    };
    /**
     * Each name becomes both the expected "animation.narra." stage name and part of the screenshot
     * file name.
     */
    private static final String[] CLIPS = {
        "boat_watch", "surface_relief", "after_battle", "work_wait", "camp_meal",
        "heat_fan", "flower_gift", "music_dance", "celebrate"
    };
    private static final Logger LOG = LogUtils.getLogger();
    /**
     * Counts only ticks where a player and an integrated server exist, so all scheduling below is
     * relative to that.
     */
    private static int t;
    private static int stage;
    /**
     * Tick at which the client first saw the current stage's moment; 0 means not yet.
     */
    private static int seen;
    /**
     * Tick at which the stage advances; 0 means nothing is scheduled.
     */
    private static int next;
    /**
     * Setup tick of the current stage, used as the base for the 260-tick timeout.
     */
    private static int prepared;
    /**
     * Written on the server thread and read on the client thread, hence volatile.
     */
    private static volatile NarraEntity actor;

    /**
     * A failure throws with a LEISURE_FAIL tag; a pass only logs, so the log lists every passed
     * step in order.
     */
    private static void check(boolean ok, String name) {
        if (!ok) throw new IllegalStateException("LEISURE_FAIL " + name);
        LOG.info("LEISURE_PASS {}", name);
    }

    /**
     * Writes a private field of the companion's NarraLeisure instance by reflection; a missing or
     * inaccessible field is rethrown unchecked.
     */
    private static void field(NarraEntity n, String name, Object value) {
        try {
            var f = NarraLeisure.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(n.leisure, value);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Counters are reset on the client thread, and stage is copied into s before the server task
     * runs, so the task sees the stage it was scheduled for.
     */
    private static void prepare(Minecraft mc) {
        next = 0;
        seen = 0;
        prepared = t;
        int s = stage;
        mc.options.setCameraType(CameraType.FIRST_PERSON);
        mc.getSingleplayerServer().execute(() -> {
            NarraEntity n = actor;
            ServerPlayer p = (ServerPlayer) n.getOwner();
            ServerLevel l = p.serverLevel();
            // With AI off, only the begin call below can start a moment, so the result cannot come
            // from the companion's own choices.
            n.setNoAi(true);
            p.stopRiding();
            n.stopRiding();
            // Removes the boat from stage 0 so the companion and player are no longer seated.
            for (var b : l.getEntitiesOfClass(Boat.class,
                    n.getBoundingBox().inflate(10.0))) b.discard();
            // Closes any container left open, such as the chest opened for the WAIT stage.
            p.containerMenu = p.inventoryMenu;
            // The player stands 3 blocks south of the companion at z 238.5, facing it at yaw 180
            // and pitch 8.
            p.teleportTo(l, 18.5, 101, 241.5, Set.of(), 180, 8);
            n.setNoGravity(true);
            n.setHealth(n.getMaxHealth());
            n.getNavigation().stop();
            n.setDeltaMovement(Vec3.ZERO);
            n.moveTo(18.5, 101, 238.5);
            n.setOnGround(true);
            // Loading empty tags wipes habits, daily and leisure state, so no stage inherits data
            // from the one before.
            n.moments.clear();
            n.habits.load(new CompoundTag());
            n.daily.load(new CompoundTag());
            n.leisure.load(new CompoundTag());
            n.getBag().clearContent();
            BlockPos fire = new BlockPos(20, 101, 238);
            BlockPos music = new BlockPos(20, 101, 239);
            l.setBlockAndUpdate(fire, Blocks.AIR.defaultBlockState());
            l.setBlockAndUpdate(music, Blocks.AIR.defaultBlockState());
            for (int i = 0; i < 36; i++) n.leisure.tick();
            // The moment must start on the first call; otherwise the stage fails here instead of
            // timing out.
            check(n.leisure.begin(ACTIONS[s], 160, 0, "waiting"), "preview begins " + CLIPS[s]);
            if (ACTIONS[s] == NarraLeisure.WAIT) {
                p.containerMenu = ChestMenu.threeRows(9, p.getInventory());
            }
            // EAT and FLOWER put a stack of 3 in bag slot 0 and hold a one-item copy. The slot and
            // displayed fields are pointed at it so the moment has an item to show; EAT also gets
            // a campfire beside the companion.
            if (ACTIONS[s] == NarraLeisure.EAT || ACTIONS[s] == NarraLeisure.FLOWER) {
                var item = new ItemStack(ACTIONS[s] == NarraLeisure.EAT ? Items.COOKED_BEEF : Items.POPPY, 3);
                n.getBag().setItem(0, item);
                n.moments.hold(item.copyWithCount(1));
                field(n, "slot", 0);
                field(n, "displayed", item.copyWithCount(1));
                if (ACTIONS[s] == NarraLeisure.EAT) {
                    l.setBlockAndUpdate(fire, Blocks.CAMPFIRE.defaultBlockState());
                }
            }
            // DANCE gets a jukebox holding a disc next to the companion, and the leisure music
            // field is set to its position.
            if (ACTIONS[s] == NarraLeisure.DANCE) {
                l.setBlockAndUpdate(music, Blocks.JUKEBOX.defaultBlockState());
                ((JukeboxBlockEntity) l.getBlockEntity(music))
                        .setTheItem(new ItemStack(Items.MUSIC_DISC_CAT));
                field(n, "music", music);
            }
        });
    }

    /**
     * Options are reapplied each tick so the GUI, toasts and loss of focus cannot pause or clutter
     * the screenshots.
     */
    public static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.getSingleplayerServer() == null) return;
        mc.options.pauseOnLostFocus = false;
        mc.options.hideGui = true;
        mc.getToasts().clear();
        t++;
        if (t == 20) {
            prepared = t;
            mc.options.setCameraType(CameraType.THIRD_PERSON_FRONT);
            UUID id = mc.player.getUUID();
            // World setup runs on the server thread, and the player is looked up there by UUID
            // instead of using the client player.
            mc.getSingleplayerServer().execute(() -> {
                ServerPlayer p = mc.getSingleplayerServer().getPlayerList().getPlayer(id);
                ServerLevel l = p.serverLevel();
                for (var old : l.getEntitiesOfClass(Mob.class,
                        new AABB(new BlockPos(18, 101, 238)).inflate(64.0))) old.discard();
                for (var old : l.getEntitiesOfClass(Boat.class,
                        p.getBoundingBox().inflate(64.0))) old.discard();
                // Mob spawning off, day time 6000 and clear weather keep the screenshots from
                // changing between runs.
                l.getGameRules().getRule(GameRules.RULE_DOMOBSPAWNING).set(false, l.getServer());
                l.setDayTime(6000);
                l.setWeatherParameters(10000, 0, false, false);
                l.setRainLevel(0);
                l.setThunderLevel(0);
                // Builds a 17 by 16 stone floor at y 100 (x 12–28, z 232–247) with four layers of
                // air above. The fillbiome box covers the same area.
                for (int x = 12; x < 29; x++) for (int z = 232; z < 248; z++) {
                    l.setBlockAndUpdate(new BlockPos(x, 100, z), Blocks.STONE.defaultBlockState());
                    for (int y = 101; y < 105; y++) l.setBlockAndUpdate(new BlockPos(x, y, z), Blocks.AIR.defaultBlockState());
                }
                l.getServer().getCommands().performPrefixedCommand(
                        l.getServer().createCommandSourceStack().withLevel(l),
                        "fillbiome 12 96 232 28 110 247 minecraft:plains");
                p.teleportTo(l, 18.5, 101, 238.5, Set.of(), 180, 8);
                p.getAbilities().flying = false;
                p.onUpdateAbilities();
                p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
                // The companion spawns one block east of the boat with its AI on; stage 0 passes
                // only if it boards by itself.
                var boat = new Boat(l, 18.5, 101, 238.5);
                l.addFreshEntity(boat);
                p.startRiding(boat);
                actor = ModEntities.NARRA.get().create(l);
                actor.moveTo(19.5, 101, 238.5);
                actor.tame(p);
                actor.adventure.autoDeathGuide = false;
                actor.setCampEnabled(true);
                actor.extras.allays(2);
                l.addFreshEntity(actor);
            });
        }
        // Starting after tick 30 gives the server task from tick 20 time to spawn the companion.
        // The client copy is fetched by id so the checks read synced state.
        if (t > 30 && stage < ACTIONS.length && actor != null && mc.level.getEntity(actor.getId()) instanceof NarraEntity n) {
            if (seen == 0 && n.moments.current() == ACTIONS[stage]) seen = t;
            // Waits 16 ticks so the animation controller has switched. For example, seen 45 gives
            // the check at 61 and the advance at 77.
            if (seen > 0 && t == seen + 16) {
                var c = n.getAnimatableInstanceCache()
                        .getManagerForId(n.getId()).getAnimationControllers().get("move_controller");
                RawAnimation a = c.getCurrentRawAnimation();
                check(a != null && a.getAnimationStages().stream().anyMatch(s -> s.animationName().equals("animation.narra." + CLIPS[stage])), CLIPS[stage] + " animation plays");
                // Two passengers on the vehicle means the owner and the companion share the boat.
                if (stage == 0) check(n.isPassenger() && n.getVehicle().getPassengers().size() == 2, "real AI boards owner boat and synchronizes passengers");
                Screenshot.grab(mc.gameDirectory, "narra-leisure-" + CLIPS[stage] + ".png", mc.getMainRenderTarget(), s -> {});
                next = t + 16;
            }
            if (next > 0 && t == next) {
                stage++;
                if (stage < ACTIONS.length) prepare(mc);
                else {
                    // The snow block at y 100 sits directly under the particle spawned at y
                    // 101.01, so the footprint lies on its top face.
                    mc.getSingleplayerServer().execute(() -> actor.level().setBlockAndUpdate(new BlockPos(19, 100, 239), Blocks.SNOW_BLOCK.defaultBlockState()));
                    var particle = mc.particleEngine.createParticle(ModParticles.FOOTPRINT.get(), 19.1, 101.01, 239.1, 0, 0, 1);
                    check(particle instanceof FootprintParticle, "snow footprint provider creates flat fading particle");
                    mc.particleEngine.add(particle);
                    next = t + 16;
                }
            }
            // Stage 0 is measured from tick 20, and later stages from their prepare call.
            if (t > prepared + 260) check(false, "timeout stage " + stage + " moment " + n.moments.current());
        }
        // Runs 16 ticks after the footprint particle is added, the one scheduled step the stage
        // loop above skips once stage equals the clip count.
        if (stage == ACTIONS.length && next > 0 && t == next) {
            Screenshot.grab(mc.gameDirectory, "narra-leisure-footprint.png", mc.getMainRenderTarget(), s -> {});
            LOG.info("LEISURE_PASS all nine clips, boat AI and footprint rendering");
            mc.stop();
        }
    }
}
