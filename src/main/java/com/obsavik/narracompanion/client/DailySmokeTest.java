/*
 * Stages five daily behaviours of a tamed companion in a built test arena and checks that the
 * client plays each matching animation clip. A tick counter advances only once a world with an
 * integrated server exists. At tick 20 it clears a 17 by 16 area, lays a stone floor, places a
 * campfire and spawns the companion with four beef. Each later stage resets the companion and sets
 * up one trigger: water, travel distance, a snowy biome or near-sunset time. The expected moment
 * must appear, and 16 ticks later its clip is checked and a screenshot taken. 24 ticks after that
 * the next stage is staged.
 */
package com.obsavik.narracompanion.client;

import com.obsavik.narracompanion.entity.NarraEntity;
import com.obsavik.narracompanion.entity.NarraMoments;
import com.obsavik.narracompanion.registry.ModEntities;
import com.mojang.logging.LogUtils;

import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.slf4j.Logger;

public final class DailySmokeTest {
    /**
     * t counts in-world client ticks; stage indexes ACTIONS and CLIPS, and 5 means finished; seen
     * is the tick the expected moment first appeared, 0 meaning not yet; next is the tick to
     * advance; prepared is when the current stage was staged.
     */
    private static int t, stage, seen, next, prepared;
    /**
     * Assigned inside a server task and read on the client thread, so it is volatile.
     */
    private static volatile NarraEntity actor;
    private static final BlockPos FIRE = new BlockPos(20, 101, 238);
    /**
     * ACTIONS and CLIPS are parallel: stage 1 expects the SHAKE moment and the dry_off clip.
     */
    private static final int[] ACTIONS = {NarraMoments.COOK, NarraMoments.SHAKE, NarraMoments.STRETCH, NarraMoments.SHIVER, NarraMoments.SUNSET};
    private static final String[] CLIPS = {"cook", "dry_off", "stretch", "shiver", "sunset"};
    private static final Logger LOG = LogUtils.getLogger();

    private static void check(boolean ok, String name) {
        if (!ok) throw new IllegalStateException("DAILY_FAIL " + name);
        LOG.info("DAILY_PASS {}", name);
    }

    /**
     * The box from 12,96,232 to 28,110,247 covers the whole stone arena and the air above it.
     */
    private static void biome(ServerLevel l, String id) {
        l.getServer().getCommands().performPrefixedCommand(
                l.getServer().createCommandSourceStack().withLevel(l),
                "fillbiome 12 96 232 28 110 247 minecraft:" + id);
    }

    /**
     * Only called for stages 1 to 4, so stage 0 runs on the initial setup with the companion's AI
     * still on.
     */
    private static void prepare(Minecraft mc) {
        seen = next = 0;
        prepared = t;
        var id = mc.player.getUUID();
        // The stage is copied before queuing so the server task uses the stage that was scheduled.
        int s = stage;
        mc.getSingleplayerServer().execute(() -> {
            var p = mc.getSingleplayerServer().getPlayerList().getPlayer(id);
            var l = p.serverLevel();
            // Freezing AI, gravity and motion keeps the companion at the same spot for every clip
            // and screenshot.
            actor.setNoAi(true);
            actor.setNoGravity(true);
            actor.getNavigation().stop();
            actor.setDeltaMovement(Vec3.ZERO);
            actor.moveTo(18.5, 101, 238.5);
            actor.setOnGround(true);
            actor.moments.clear();
            // Loading an empty tag resets the daily state before any stage-specific values are
            // applied.
            actor.daily.load(new CompoundTag());
            actor.warmth.rest();
            l.setDayTime(6000);
            l.setWeatherParameters(10000, 0, false, false);
            l.setRainLevel(0);
            l.setThunderLevel(0);
            biome(l, "plains");
            // Removing the campfire keeps stages after cooking from triggering the cook moment
            // again.
            l.setBlockAndUpdate(FIRE, Blocks.AIR.defaultBlockState());
            if (s == 1) l.setBlockAndUpdate(actor.blockPosition(), Blocks.WATER.defaultBlockState());
            if (s == 2) {
                var tag = new CompoundTag();
                // Stage 2 preloads 300 travel so the stretch moment can trigger.
                tag.putDouble("DailyTravel", 300);
                actor.daily.load(tag);
            }
            if (s == 3) biome(l, "snowy_plains");
            // 11,800 is later than the 6000 midday the other stages use, and it stages the sunset
            // moment.
            if (s == 4) l.setDayTime(11_800);
        });
    }

    public static void tick(ClientTickEvent.Post event) {
        var mc = Minecraft.getInstance();
        // No tick is counted until a player and an integrated server exist.
        if (mc.player == null || mc.getSingleplayerServer() == null) return;
        mc.options.pauseOnLostFocus = false;
        mc.options.hideGui = true;
        mc.getToasts().clear();
        t++;
        if (t == 20) {
            prepared = t;
            var id = mc.player.getUUID();
            mc.getSingleplayerServer().execute(() -> {
                var p = mc.getSingleplayerServer().getPlayerList().getPlayer(id);
                var l = p.serverLevel();
                // Discards every mob within 64 blocks of the campfire so none interferes with the
                // staged moments.
                for (var old : l.getEntitiesOfClass(Mob.class, new AABB(FIRE).inflate(64)))
                    old.discard();
                l.getGameRules().getRule(GameRules.RULE_DOMOBSPAWNING).set(false, l.getServer());
                l.setDayTime(6000);
                l.setWeatherParameters(10000, 0, false, false);
                l.setRainLevel(0f);
                l.setThunderLevel(0f);
                // x runs 12 to 28 and z runs 232 to 247: stone at y 100 and air from y 101 to 104.
                for (int x = 12; x < 29; x++)
                    for (int z = 232; z < 248; z++) {
                        l.setBlockAndUpdate(new BlockPos(x, 100, z), Blocks.STONE.defaultBlockState());
                        for (int y = 101; y < 105; y++)
                            l.setBlockAndUpdate(new BlockPos(x, y, z), Blocks.AIR.defaultBlockState());
                    }
                biome(l, "plains");
                l.setBlockAndUpdate(FIRE, Blocks.CAMPFIRE.defaultBlockState());
                // The player stands three blocks along +z from the companion with yaw 180, facing
                // it for the screenshots.
                p.teleportTo(l, 18.5, 101, 241.5, Set.of(), 180, 8);
                p.getAbilities().flying = false;
                p.onUpdateAbilities();
                p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
                actor = ModEntities.NARRA.get().create(l);
                actor.moveTo(18.5, 101, 238.5);
                actor.tame(p);
                actor.adventure.autoDeathGuide = false;
                actor.setCampEnabled(true);
                actor.setAutoTorch(true);
                actor.extras.allays(2);
                // Stage 0 passes only if the cooking behaviour empties this four-beef slot.
                actor.getBag().setItem(0, new ItemStack(Items.BEEF, 4));
                l.addFreshEntity(actor);
            });
        }
        // Eighteen ticks after stage 1 is staged, the water is drained and the companion recentred
        // so the dry-off clip is filmed on dry ground.
        if (stage == 1 && t == prepared + 18) mc.getSingleplayerServer().execute(() -> {
            var level = actor.level();
            for (var pos : BlockPos.betweenClosed(new BlockPos(15, 101, 235), new BlockPos(22, 103, 242)))
                if (level.getBlockState(pos).is(Blocks.WATER))
                    level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
            actor.moveTo(18.5, 101, 238.5);
            actor.setDeltaMovement(Vec3.ZERO);
        });
        // Stops here before tick 31, after the last stage, or while the companion has no client
        // copy yet.
        if (t <= 30 || stage >= 5 || actor == null
                || !(mc.level.getEntity(actor.getId()) instanceof NarraEntity n)) return;
        // Only the first matching tick is kept, because seen stays set until prepare resets it.
        if (seen == 0 && n.moments.current() == ACTIONS[stage]) seen = t;
        // The 16-tick wait lets the synced moment start its clip before the controller is
        // inspected.
        if (seen > 0 && t == seen + 16) {
            var c = n.getAnimatableInstanceCache()
                    .getManagerForId(n.getId()).getAnimationControllers().get("move_controller");
            var a = c.getCurrentRawAnimation();
            check(a != null && a.getAnimationStages().stream()
                    .anyMatch(s -> s.animationName().equals("animation.narra." + CLIPS[stage])),
                    CLIPS[stage] + " is synchronized and actually plays");
            // Reads the bag of the server-side actor object directly from the client thread.
            if (stage == 0) check(actor.getBag().getItem(0).isEmpty(), "real cooking AI consumes four bag inputs");
            mc.options.hideGui = true;
            Screenshot.grab(mc.gameDirectory, "narra-daily-" + CLIPS[stage] + ".png",
                    mc.getMainRenderTarget(), s -> {});
            // next is set only on the tick seen + 16, so each stage is checked once before moving
            // on.
            next = t + 24;
        }
        if (next > 0 && t == next) {
            stage++;
            if (stage < 5) prepare(mc);
            else {
                LOG.info("DAILY_PASS all five behavior animations");
                mc.stop();
            }
        }
        // A stage fails if it does not finish within 240 ticks of being staged, for stage 0 that
        // is tick 260.
        if (t > prepared + 240) check(false, "timeout stage " + stage + " moment " + n.moments.current());
    }
}
