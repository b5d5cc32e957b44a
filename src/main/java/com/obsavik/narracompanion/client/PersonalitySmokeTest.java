/*
 * Scripts a client-driven test in a singleplayer world, advancing one step per client tick. The
 * static counters tick, seen and stage sequence the steps: stage 0 is flight, 1 landing, 2 the
 * wings pose, 3 the companion menu and 4 the Allay palette. World changes are posted to the
 * integrated server with execute(), while checks read both the client copy and the server entity.
 * Any failed check throws with a PERSONALITY_FAIL label. The run also fails once it passes 700
 * ticks.
 */
package com.obsavik.narracompanion.client;

import com.obsavik.narracompanion.entity.NarraEntity;
import com.obsavik.narracompanion.entity.NarraFlight;
import com.obsavik.narracompanion.registry.ModEntities;
import com.mojang.logging.LogUtils;

import java.util.Set;
import java.util.UUID;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.slf4j.Logger;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationController;

public final class PersonalitySmokeTest {
    /**
     * tick counts only ticks with a player and a server, seen records the tick a stage began, and
     * actor is volatile because it is assigned inside a server-thread lambda but read on the
     * client thread.
     */
    private static int tick, seen, stage; private static volatile NarraEntity actor; private static final Logger LOG = LogUtils.getLogger();
    private static void check(boolean ok, String label) { if (!ok) throw new IllegalStateException("PERSONALITY_FAIL " + label); LOG.info("PERSONALITY_PASS {}", label); }
    /**
     * Focus pausing, the GUI (but for the menu of stage 3) and toasts are turned off every tick so
     * screenshots and timing are not affected by window state.
     */
    public static void tick(ClientTickEvent.Post event) { Minecraft mc = Minecraft.getInstance(); if (mc.player == null || mc.getSingleplayerServer() == null) return; tick++; mc.options.pauseOnLostFocus = false; if (stage != 3) mc.options.hideGui = true; mc.getToasts().clear();
        // The front third-person camera keeps both the player and the companion in view for the
        // flight screenshot.
        if (tick == 20) { UUID id = mc.player.getUUID(); mc.options.setCameraType(CameraType.THIRD_PERSON_FRONT); mc.getSingleplayerServer().execute(() -> {
            ServerPlayer p = mc.getSingleplayerServer().getPlayerList().getPlayer(id); ServerLevel l = p.serverLevel();
            // Clearing mobs and disabling their spawning keeps other creatures out of the scene
            // and the checks.
            for (Mob old : l.getEntitiesOfClass(Mob.class, p.getBoundingBox().inflate(100))) old.discard(); l.getGameRules().getRule(GameRules.RULE_DOMOBSPAWNING).set(false, l.getServer());
            l.setDayTime(6000); l.setWeatherParameters(10000, 0, false, false);
            // Lays a stone floor at y=100 over x 8..39 and z 222..259, and clears y 101..119 above
            // it for open airspace.
            for (int x = 8; x < 40; x++) for (int z = 222; z < 260; z++) { l.setBlockAndUpdate(new BlockPos(x, 100, z), Blocks.STONE.defaultBlockState()); for (int y = 101; y < 120; y++) l.setBlockAndUpdate(new BlockPos(x, y, z), Blocks.AIR.defaultBlockState()); }
            // The owner starts 11 blocks above the floor, gliding with an elytra and no gravity,
            // so the companion has a flying owner to follow.
            p.stopRiding(); p.teleportTo(l, 18.5, 112, 238.5, Set.of(), 0, 0); p.getAbilities().flying = false; p.onUpdateAbilities(); p.setNoGravity(true); p.setOnGround(false); p.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.ELYTRA)); p.startFallFlying();
            // Spawned one block above the floor and tamed to the player, so it treats that player
            // as its owner.
            actor = ModEntities.NARRA.get().create(l); actor.moveTo(19.5, 101, 238.5); actor.tame(p); actor.adventure.autoDeathGuide = false; actor.setCampEnabled(true); actor.extras.allays(2);
            // Starts with 20 rockets in bag slot 1 and the chestplate worn; the later fuel and
            // landing checks compare against these.
            actor.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.DIAMOND_CHESTPLATE)); actor.getBag().setItem(0, new ItemStack(Items.ELYTRA)); actor.getBag().setItem(1, new ItemStack(Items.FIREWORK_ROCKET, 20)); l.addFreshEntity(actor); }); }
        if (actor != null && stage == 0) {
            // Re-applied every tick: a 0.12 push along +z plus startFallFlying keeps the owner
            // gliding forward.
            mc.getSingleplayerServer().execute(() -> { LivingEntity p = actor.getOwner(); if (p instanceof ServerPlayer player) { player.setOnGround(false); player.setDeltaMovement(new Vec3(0, 0, 0.12)); player.startFallFlying(); } });
            // Waits until the client copy reports the FLIGHT moment; seen marks the first such
            // tick.
            if (mc.level.getEntity(actor.getId()) instanceof NarraEntity n && n.moments.current() == NarraFlight.FLIGHT) {
                if (seen == 0) seen = tick;
                // For example, if FLIGHT is first seen at tick 40, the checks run at tick 64.
                if (tick == seen + 24) {
                    // Y above 102 means the companion rose more than a block above its spawn
                    // height of 101.
                    check(actor.flight.active() && actor.isFallFlying() && actor.getY() > 102, "real AI takes off and follows flying owner");
                    check(actor.getBag().getItem(1).getCount() < 20, "actual flight consumes fuel");
                    check(n.getItemBySlot(EquipmentSlot.CHEST).is(Items.ELYTRA), "elytra equipment synchronizes to client");
                    // Looks up the move controller on the client copy to confirm which animation
                    // stage is queued.
                    AnimationController<GeoAnimatable> c = n.getAnimatableInstanceCache().getManagerForId(n.getId()).getAnimationControllers().get("move_controller");
                    check(c.getCurrentRawAnimation() != null && c.getCurrentRawAnimation().getAnimationStages().stream().anyMatch(a -> a.animationName().equals("animation.narra.elytra_follow")), "gliding animation plays");
                    Screenshot.grab(mc.gameDirectory, "narra-personality-flight.png", mc.getMainRenderTarget(), s -> {});
                    // Stage advances before the landing is posted, so this block runs once; the
                    // owner is dropped onto the floor facing yaw 180 with gravity back on.
                    stage = 1; mc.getSingleplayerServer().execute(() -> { ServerPlayer p = (ServerPlayer) actor.getOwner(); p.stopFallFlying(); p.teleportTo(p.serverLevel(), 18.5, 101, 238.5, Set.of(), 180, 0); p.setNoGravity(false); p.setDeltaMovement(Vec3.ZERO); }); } } }
        // Polls the server entity directly until its flight ends.
        if (stage == 1 && actor != null && !actor.flight.active()) {
            check(actor.onGround() && !actor.isNoGravity(), "owner stopping flight returns Narra to ground");
            check(actor.getItemBySlot(EquipmentSlot.CHEST).is(Items.DIAMOND_CHESTPLATE) && actor.getBag().countItem(Items.ELYTRA) == 1, "landing restores chestplate and preserves one elytra");
            LOG.info("PERSONALITY_PASS complete takeoff, equipment, fuel, animation and landing"); stage = 2; seen = tick; mc.options.setCameraType(CameraType.FIRST_PERSON);
            // Stage 2 staging: the owner hovers at y=105, four blocks off at z 234.5 with pitch
            // 12. The companion, with its AI off, is held at y=104 in the FLIGHT moment for 1200
            // ticks, so the wings renderer has a pose to draw.
            mc.getSingleplayerServer().execute(() -> { ServerPlayer p = (ServerPlayer) actor.getOwner(); p.teleportTo(p.serverLevel(), 18.5, 105, 234.5, Set.of(), 0, 12); p.getAbilities().flying = true; p.onUpdateAbilities(); p.setNoGravity(true); actor.setCampEnabled(false); actor.setNoAi(true); actor.moveTo(18.5, 104, 238.5); actor.setNoGravity(true); actor.setOnGround(false); actor.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.ELYTRA)); actor.flightFlag(true); actor.setYRot(0); actor.yBodyRot = 0; actor.setYHeadRot(0); actor.setXRot(0); actor.moments.start(NarraFlight.FLIGHT, 1200); }); }
        // Zeroing velocity and re-placing it every tick keeps the pose fixed until the screenshot.
        if (stage == 2 && actor != null) { mc.getSingleplayerServer().execute(() -> { actor.setDeltaMovement(Vec3.ZERO); actor.moveTo(18.5, 104, 238.5); actor.setOnGround(false); actor.flightFlag(true); });
            if (tick == seen + 30) { Screenshot.grab(mc.gameDirectory, "narra-personality-wings.png", mc.getMainRenderTarget(), s -> {});
                check(mc.getEntityRenderDispatcher().getRenderer(actor) instanceof NarraRenderer, "custom wings renderer available");
                // The GUI is shown again for the menu; sneaking while interacting is what opens
                // the companion menu here.
                stage = 3; seen = tick; mc.options.hideGui = false; mc.getSingleplayerServer().execute(() -> { ServerPlayer p = (ServerPlayer) actor.getOwner(); p.setShiftKeyDown(true); actor.mobInteract(p, InteractionHand.MAIN_HAND); p.setShiftKeyDown(false); }); } }
        // Section 3 is reselected every tick; the button click with id 39 is sent once, 10 ticks
        // into the stage.
        if (stage == 3 && mc.screen instanceof NarraScreen screen) { screen.selectSection(3); if (tick == seen + 10 && mc.gameMode != null) mc.gameMode.handleInventoryButtonClick(screen.getMenu().containerId, 39);
            // Fifteen ticks after the click, data slot 40 on the client menu and the flag on the
            // server entity must both show the permission.
            if (tick == seen + 25) { check(screen.getMenu().value(40) == 1 && actor.personality.flowerPicking, "flower permission button updates server and client"); Screenshot.grab(mc.gameDirectory, "narra-personality-menu.png", mc.getMainRenderTarget(), s -> {});
                // Resets the scene for the palette photo: Allay skin 1, no allays, no moments, no
                // flight flag and an empty chest slot.
                stage = 4; seen = tick; mc.player.closeContainer(); mc.options.hideGui = true; mc.getSingleplayerServer().execute(() -> { actor.setAllaySkin(1); actor.extras.allays(0); actor.moments.clear(); actor.flightFlag(false); actor.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY); }); } }
        if (stage == 4 && tick == seen + 20) { check(((NarraEntity) mc.level.getEntity(actor.getId())).getAllaySkin() == 1, "white blue eyed companion palette synchronized"); Screenshot.grab(mc.gameDirectory, "narra-allay-white.png", mc.getMainRenderTarget(), s -> {}); mc.stop(); }
        // The message includes the stage and position to show where the run stalled.
        if (tick > 700) check(false, "flight client timeout stage " + stage + " position " + (actor == null ? "none" : actor.position()));
    }
}
