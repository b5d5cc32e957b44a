/*
 * Runs an in-game check of each Narra habit, driven by client ticks in a singleplayer world. At
 * tick 20 it schedules a server task that builds a stone arena with a pond, spawns a tamed
 * companion and places a fishing hook for the player. Each stage then resets the companion on the
 * server through prepare and starts one habit by a reflective call. The client waits until the
 * companion's current moment matches, checks that the GeckoLib move controller plays the matching
 * clip, and takes a screenshot. Any failed check or stage timeout throws, and passing every stage
 * stops the client.
 */
package com.obsavik.narracompanion.client;

import com.obsavik.narracompanion.entity.NarraEntity;
import com.obsavik.narracompanion.entity.NarraFishingHook;
import com.obsavik.narracompanion.entity.NarraHabits;
import com.obsavik.narracompanion.registry.ModEntities;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.slf4j.Logger;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;

/** Exercises each Narra moment through the real AI and GeckoLib animation path. */
public final class HabitsSmokeTest {
    /**
     * Used only as the centre of the 64-block box cleared of mobs during setup.
     */
    private static final BlockPos CENTER = new BlockPos(18, 101, 238);
    /**
     * ACTIONS and CLIPS are parallel arrays indexed by stage; the clip name becomes the expected
     * animation "animation.narra." + clip, so reordering one array requires reordering the other.
     */
    private static final int[] ACTIONS = {NarraHabits.FISH, NarraHabits.MORNING, NarraHabits.SHARE, NarraHabits.WOUND, NarraHabits.NATURE, NarraHabits.WAVE, NarraHabits.MINE, NarraHabits.HOME, NarraHabits.PET, NarraHabits.STARTLE, NarraHabits.REST_SIDE, NarraHabits.REST_KNEEL, NarraHabits.REEL};
    private static final String[] CLIPS = {
            "fishing", "morning", "share_food", "wound_rest", "nature", "reunion_wave",
            "mine_rest", "home_rest", "pet", "startle", "rest_side", "rest_kneel", "reel"};
    /**
     * t counts client ticks; stage indexes ACTIONS; seen, next and reelSeen hold tick numbers,
     * where 0 means not yet reached; prepared is the tick when the current stage was set up and is
     * the base for the timeout.
     */
    private static int t, stage, seen, next, prepared, reelSeen;
    /**
     * Written inside a server-thread task and read from the client tick handler, hence volatile.
     */
    private static volatile NarraEntity actor;
    /**
     * Set only when the narra.catchTest system property is true; it keeps stage 0 waiting for a
     * real catch.
     */
    private static boolean waitingCatch;
    private static final Logger LOG = LogUtils.getLogger();

    /**
     * Throwing aborts the run on the first failure; each passing check leaves a HABITS_PASS log
     * line.
     */
    private static void check(boolean ok, String name) {
        if (!ok) throw new IllegalStateException("HABITS_FAIL " + name);
        LOG.info("HABITS_PASS {}", name);
    }

    /**
     * Clears the per-stage counters on the client at once, while the entity reset runs later on
     * the server thread.
     */
    private static void prepare(Minecraft mc) {
        seen = 0;
        next = 0;
        prepared = t;
        // Copies stage so the server task uses the stage current at scheduling time, even if the
        // client advances before the task runs.
        int s = stage;
        mc.getSingleplayerServer().execute(() -> {
            NarraEntity n = actor;
            ServerPlayer p = (ServerPlayer) n.getOwner();
            if (p.fishing != null) p.fishing.discard();
            for (Cat cat : n.level().getEntitiesOfClass(Cat.class, n.getBoundingBox().inflate(5.0))) cat.discard();
            p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            // Disabling AI and gravity keeps the companion fixed in place, so only the forced
            // habit drives its moment and animation.
            n.setNoAi(true);
            n.setNoGravity(true);
            n.setHealth(n.getMaxHealth());
            n.getNavigation().stop();
            n.setDeltaMovement(Vec3.ZERO);
            n.moveTo(18.5, 101.0, 238.5);
            n.setOnGround(true);
            n.moments.clear();
            n.daily.load(new CompoundTag());
            n.habits.load(new CompoundTag());
            for (int i = 0; i < 36; i++) n.habits.tick();
            try {
                // begin is not public, so it is reached by reflection; its boolean result must be
                // true or the stage fails at once.
                Method m = NarraHabits.class.getDeclaredMethod("begin", int.class, int.class, int.class, String.class);
                m.setAccessible(true);
                check((boolean) m.invoke(n.habits, ACTIONS[s], 150, 0, "quiet_rest"), "preview begins " + CLIPS[s]);
                // For WOUND, health is lowered to half only after the habit has begun.
                if (ACTIONS[s] == NarraHabits.WOUND) n.setHealth(n.getMaxHealth() * 0.5F);
                if (ACTIONS[s] == NarraHabits.PET) {
                    Cat cat = EntityType.CAT.create(n.level());
                    cat.moveTo(n.position().add(1, 0, 0));
                    cat.setNoAi(true);
                    cat.setNoGravity(true);
                    cat.tame(p);
                    n.level().addFreshEntity(cat);
                    // Stores the new tamed cat in the habits' private pet field so the PET habit
                    // has a target right beside the companion.
                    Field f = NarraHabits.class.getDeclaredField("pet");
                    f.setAccessible(true);
                    f.set(n.habits, cat);
                }
                if (ACTIONS[s] == NarraHabits.SHARE) n.moments.hold(new ItemStack(Items.BREAD));
                if (ACTIONS[s] == NarraHabits.REEL) n.moments.hold(new ItemStack(Items.FISHING_ROD));
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        });
    }

    /**
     * Registered as a client post-tick handler; it does nothing until a player and an integrated
     * server both exist.
     */
    public static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.getSingleplayerServer() == null) return;
        // Keeps the game from pausing when the window loses focus, and hides the GUI and toasts so
        // screenshots show only the world.
        mc.options.pauseOnLostFocus = false;
        mc.options.hideGui = true;
        mc.getToasts().clear();
        t++;
        // prepared is set here so stage 0's 760-tick timeout counts from setup.
        if (t == 20) {
            prepared = t;
            UUID id = mc.player.getUUID();
            mc.getSingleplayerServer().execute(() -> {
                ServerPlayer p = mc.getSingleplayerServer().getPlayerList().getPlayer(id);
                ServerLevel l = p.serverLevel();
                for (Mob old : l.getEntitiesOfClass(Mob.class, new AABB(CENTER).inflate(64))) old.discard();
                l.getGameRules().getRule(GameRules.RULE_DOMOBSPAWNING).set(false, l.getServer());
                l.setDayTime(6000);
                l.setWeatherParameters(10000, 0, false, false);
                l.setRainLevel(0);
                l.setThunderLevel(0);
                // Lays a 17 by 16 stone floor at y 100 and clears four air layers above it (x 12
                // to 28, z 232 to 247).
                for (int x = 12; x < 29; x++) for (int z = 232; z < 248; z++) {
                    l.setBlockAndUpdate(new BlockPos(x, 100, z), Blocks.STONE.defaultBlockState());
                    for (int y = 101; y < 105; y++) l.setBlockAndUpdate(new BlockPos(x, y, z), Blocks.AIR.defaultBlockState());
                }
                // Cuts a pond two blocks deep, 6 by 10, inside the floor (x 20 to 25, z 234 to
                // 243).
                for (int x = 20; x < 26; x++) for (int z = 234; z < 244; z++)
                    for (int y = 99; y <= 100; y++)
                        l.setBlockAndUpdate(new BlockPos(x, y, z), Blocks.WATER.defaultBlockState());
                l.getServer().getCommands().performPrefixedCommand(
                        l.getServer().createCommandSourceStack().withLevel(l),
                        "fillbiome 12 96 232 28 110 247 minecraft:plains");
                p.teleportTo(l, 17.0, 101.0, 241.5, Set.of(), 180, 8);
                p.getAbilities().flying = false;
                p.onUpdateAbilities();
                p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.FISHING_ROD));
                actor = ModEntities.NARRA.get().create(l);
                actor.moveTo(18.5, 101.0, 238.5);
                actor.tame(p);
                actor.adventure.autoDeathGuide = false;
                actor.setCampEnabled(true);
                actor.extras.allays(2);
                actor.getBag().setItem(0, new ItemStack(Items.FISHING_ROD));
                l.addFreshEntity(actor);
                // The player's own hook, resting in the pond.
                FishingHook hook = new FishingHook(p, l, 0, 0);
                hook.setPos(22.5, 100.85, 238.5);
                hook.setDeltaMovement(Vec3.ZERO);
                l.addFreshEntity(hook);
            });
        }
        // Stage logic starts only after tick 30, once the client world resolves the actor's id to
        // a NarraEntity, so n is the client-side copy.
        if (t > 30 && stage < ACTIONS.length && actor != null && mc.level.getEntity(actor.getId()) instanceof NarraEntity n) {
            // During fishing, 28 ticks after the moment is first seen, the owner is moved to a new
            // spot and their own hook is removed; the stage 0 check at next confirms that fishing
            // survives this.
            if (stage == 0 && seen > 0 && t == seen + 28) mc.getSingleplayerServer().execute(() -> {
                ServerPlayer p = (ServerPlayer) actor.getOwner();
                p.teleportTo(p.serverLevel(), 20.0, 101.0, 240.5, Set.of(), 160, 8);
                if (p.fishing != null) p.fishing.discard();
            });
            // seen records the first tick on which the client's current moment equals the stage's
            // action.
            if (seen == 0 && n.moments.current() == ACTIONS[stage]) seen = t;
            // Sixteen ticks after seen, the move controller must hold a raw animation with a stage
            // named after this clip; for example stage 3 expects "animation.narra.wound_rest".
            if (seen > 0 && t == seen + 16) {
                AnimationController<?> c = n.getAnimatableInstanceCache().getManagerForId(n.getId())
                        .getAnimationControllers().get("move_controller");
                var a = c.getCurrentRawAnimation();
                check(a != null && a.getAnimationStages().stream().anyMatch(s -> s.animationName()
                        .equals("animation.narra." + CLIPS[stage])), CLIPS[stage] + " animation plays");
                // The fishing stage also needs a NarraFishingHook within 12 blocks whose companion
                // is this entity, and a fishing rod held by the AI.
                if (stage == 0) {
                    List<NarraFishingHook> hooks = mc.level.getEntitiesOfClass(NarraFishingHook.class,
                            n.getBoundingBox().inflate(12.0));
                    check(!hooks.isEmpty() && hooks.getFirst().companion() == n,
                            "companion hook synchronizes its own owner and renderer");
                    check(n.moments.heldItem().is(Items.FISHING_ROD), "real AI holds fishing rod");
                }
                Screenshot.grab(mc.gameDirectory, "narra-habits-" + CLIPS[stage] + ".png", mc.getMainRenderTarget(), s -> {});
                // Fishing waits 80 more ticks, 96 after seen in total, which matches the survival
                // check message; other stages wait 16.
                next = t + (stage == 0 ? 80 : 16);
            }
            // Runs only in catch mode: the first REEL moment starts a 12-tick wait, after which
            // the rod pull and the reel animation are checked.
            if (stage == 0 && waitingCatch && n.moments.current() == NarraHabits.REEL) {
                if (reelSeen == 0) reelSeen = t;
                if (t == reelSeen + 12) {
                    check(NarraFishingPose.pull(n, 0) > 0.5F, "real caught fish triggers visible rod yank");
                    AnimationController<?> c = n.getAnimatableInstanceCache().getManagerForId(n.getId())
                            .getAnimationControllers().get("move_controller");
                    check(c.getCurrentRawAnimation() != null && c.getCurrentRawAnimation().getAnimationStages().stream()
                            .anyMatch(a -> a.animationName().equals("animation.narra.reel")), "actual catch reel animation plays");
                    Screenshot.grab(mc.gameDirectory, "narra-real-fishing-catch.png", mc.getMainRenderTarget(), s -> {});
                    // A successful catch advances straight to stage 1 here, because the next-based
                    // path was turned off when the wait began.
                    waitingCatch = false;
                    stage++;
                    prepare(mc);
                }
            }
            if (next > 0 && t == next) {
                if (stage == 0) {
                    check(n.moments.current() == NarraHabits.FISH && !mc.level.getEntitiesOfClass(NarraFishingHook.class,
                            n.getBoundingBox().inflate(12.0)).isEmpty(),
                            "real fishing survives walking in front, owner retrieval, idle and lantern updates for 96 ticks");
                    // Optionally stay on the fishing stage until a real catch is reeled in.
                    if (Boolean.getBoolean("narra.catchTest")) {
                        // Clearing next stops this branch from running again, and returning leaves
                        // stage at 0 until the catch branch moves it on.
                        waitingCatch = true;
                        next = 0;
                        return;
                    }
                }
                stage++;
                // After the last stage, stage equals ACTIONS.length and the outer condition no
                // longer runs any stage logic.
                if (stage < ACTIONS.length) prepare(mc);
                else {
                    LOG.info("HABITS_PASS all thirteen animation clips and real fishing AI");
                    mc.stop();
                }
            }
            // The timeout counts from prepared: 760 ticks for fishing, including any wait for a
            // catch, and 260 for every other stage.
            if (t > prepared + (stage == 0 ? 760 : 260))
                check(false, "timeout stage " + stage + " moment " + n.moments.current());
        }
    }
}
