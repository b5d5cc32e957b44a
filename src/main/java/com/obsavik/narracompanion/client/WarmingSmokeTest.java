/*
 * Runs as a client-tick-driven end-to-end check that Narra reaches a campfire through her own AI
 * and shows the warming pose on the client. A static tick counter drives a timeline: setup on the
 * integrated server at tick 20, a server-state log at 60, then client-side polling for the WARM
 * moment, animation and hand checks, an extinguished fire, and a check that the pose ends. World
 * changes run on the server thread through execute, while reads of the entity use the client's
 * synced copy by network id. A failed check throws with a WARMING_FAIL message; passes are logged.
 */
package com.obsavik.narracompanion.client;

import com.obsavik.narracompanion.entity.NarraEntity;
import com.obsavik.narracompanion.entity.NarraMoments;
import com.obsavik.narracompanion.registry.ModEntities;
import com.mojang.logging.LogUtils;

import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.slf4j.Logger;

/** End-to-end check of the warming-hands animation with no manually granted moment: Narra drives
 * herself to a campfire via her real AI, and the client must show the warming pose. */
public final class WarmingSmokeTest {
    /**
     * Client ticks counted since a player and integrated server both existed.
     */
    private static int t;
    /**
     * First tick the client saw WARM; 0 means not yet.
     */
    private static int warmSeenAt;
    /**
     * Tick at which the fire is put out; 0 means the pose checks have not run yet.
     */
    private static int interruptAt;
    /**
     * Inside the prepared platform, about two blocks from where Narra spawns.
     */
    private static final BlockPos FIRE = new BlockPos(20, 101, 238);

    /**
     * Throwing on failure stops the run from the client tick handler instead of only logging.
     */
    private static void check(boolean ok, String name) {
        if (!ok) throw new IllegalStateException("WARMING_FAIL " + name);
        LOG.info("WARMING_PASS {}", name);
    }

    public static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Returning here before t++ means the timeline only starts counting once a world is
        // loaded.
        if (mc.player == null || mc.getSingleplayerServer() == null) return;
        // Keep stepping even while unfocused.
        mc.options.pauseOnLostFocus = false;
        t++;
        if (t == 20) {
            UUID id = mc.player.getUUID();
            // The player's UUID is captured on the client because the lambda runs on the server
            // thread and must look up the server-side player.
            mc.getSingleplayerServer().execute(() -> {
                ServerPlayer p = mc.getSingleplayerServer().getPlayerList().getPlayer(id);
                ServerLevel l = p.serverLevel();
                // Clear the test area, stop mob spawning and fix time and weather.
                for (Mob old : l.getEntitiesOfClass(Mob.class, new AABB(FIRE).inflate(64))) old.discard();
                l.getGameRules().getRule(GameRules.RULE_DOMOBSPAWNING).set(false, l.getServer());
                // 6000 is noon, and the zero rain time with both flags false keeps the weather
                // clear.
                l.setDayTime(6000);
                l.setWeatherParameters(10000, 0, false, false);
                // A buildable platform and a genuinely cold biome, so "freezing" is grounded terrain.
                for (int x = 12; x < 29; x++)
                    for (int z = 232; z < 248; z++) {
                        // Stone floor at y 100 over x 12 to 28 and z 232 to 247, the same box the
                        // fillbiome command covers.
                        l.setBlockAndUpdate(new BlockPos(x, 100, z), Blocks.STONE.defaultBlockState());
                        // Clears four blocks of headroom, y 101 to 104, above every floor block.
                        for (int y = 101; y < 105; y++)
                            l.setBlockAndUpdate(new BlockPos(x, y, z),
                                    Blocks.AIR.defaultBlockState());
                    }
                l.getServer().getCommands().performPrefixedCommand(l.getServer().createCommandSourceStack()
                        .withLevel(l), "fillbiome 12 96 232 28 110 247 minecraft:snowy_plains");
                l.setBlockAndUpdate(FIRE, Blocks.CAMPFIRE.defaultBlockState());
                // An empty relative-flag set makes these absolute coordinates.
                p.teleportTo(l, 18.5, 101, 241.5, Set.of(), 180f, 8f);
                p.getAbilities().flying = false;
                p.onUpdateAbilities();
                // The player's main hand is emptied.
                p.setItemInHand(InteractionHand.MAIN_HAND,
                        ItemStack.EMPTY);
                // All options are set before addFreshEntity, so her first server tick already sees
                // them.
                actor = ModEntities.NARRA.get().create(l);
                actor.moveTo(18.5, 101, 238.5);
                actor.tame(p);
                actor.adventure.autoDeathGuide = false;
                actor.setCampEnabled(true);
                actor.setAutoTorch(true);
                actor.extras.allays(2);
                l.addFreshEntity(actor);
            });
        }
        if (t == 60) {
            // Diagnostic of the live server-side preconditions.
            mc.getSingleplayerServer().execute(() -> LOG.info(
                    "WARMING_STATE moment={} target={} safe={} cold={} ownerDistance={} camp={} position={}",
                    actor.moments.current(), actor.getTarget(),
                    actor.extras.safeToRest(),
                    actor.level().getBiome(actor.blockPosition()).value().coldEnoughToSnow(actor.blockPosition()),
                    actor.distanceToSqr(actor.getOwner()), actor.isCampEnabled(), actor.position()));
        }
        // The t >= 50 guard gives the spawned entity time to reach the client before polling
        // starts.
        if (t >= 50 && warmSeenAt == 0 && actor != null
                && mc.level.getEntity(actor.getId()) instanceof NarraEntity n
                && n.moments.current() == NarraMoments.WARM) {
            warmSeenAt = t;
        }
        // Runs once, three ticks after WARM was first seen, because setting interruptAt closes
        // this branch.
        if (warmSeenAt > 0 && t >= warmSeenAt + 3 && interruptAt == 0
                && mc.level.getEntity(actor.getId()) instanceof NarraEntity n) {
            interruptAt = t + 15;
            // Reaching this branch already proves the client saw WARM, so this only logs the pass.
            check(true, "real AI starts warming pose and syncs it");
            var c =
                    n.getAnimatableInstanceCache().getManagerForId(n.getId()).getAnimationControllers().get("move_controller");
            var a = c.getCurrentRawAnimation();
            check(a != null && a.getAnimationStages().stream()
                    .anyMatch(s -> s.animationName().equals("animation.narra.warm_hands")), "warming animation actually plays");
            check(n.moments.stowSword() && !n.holdingTorch(), "hands clear of sword and torch");
            // Saves a screenshot to the game directory for visual inspection.
            Screenshot.grab(mc.gameDirectory, "narra-warming.png", mc.getMainRenderTarget(), s -> {});
        }
        if (interruptAt > 0 && t == interruptAt) {
            // Replaces the campfire with an unlit one on the server, 15 ticks after the pose
            // checks.
            mc.getSingleplayerServer().execute(() -> actor.level().setBlockAndUpdate(FIRE,
                    Blocks.CAMPFIRE.defaultBlockState()
                            .setValue(CampfireBlock.LIT, false)));
        }
        if (interruptAt > 0 && t == interruptAt + 20) {
            var n = (NarraEntity) mc.level.getEntity(actor.getId());
            // Twenty ticks later the client copy must have left WARM.
            check(n.moments.current() != NarraMoments.WARM, "extinguishing fire stops animation on client");
        }
        // Example: WARM first seen at t 100 makes interruptAt 118, the fire goes out at 118, the
        // end check at 138, and the client stops at 158.
        if (interruptAt > 0 && t == interruptAt + 40) mc.stop();
        // If WARM is seen at t 240, interruptAt is 258 and this passes; if it is never seen,
        // interruptAt stays 0 and this throws.
        if (t == 260) check(interruptAt > 0, "real AI reached campfire before timeout");
    }

    /**
     * Volatile because it is assigned inside the server-thread lambda but read on the client
     * thread.
     */
    private static volatile NarraEntity actor;
    private static final Logger LOG = LogUtils.getLogger();
}
