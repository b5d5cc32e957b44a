/*
 * Places four companions side by side and photographs them from the front and the back, timed by a
 * tick counter. Tick 20 sets a 1600x900 window, and tick 60 builds the arena on the server and
 * spawns the actors. Tick 160 checks that each client copy carries the expected form and that its
 * texture resource exists, then takes the front shot. Tick 185 moves the player behind the row,
 * tick 240 takes the back shot, and tick 265 stops the client.
 */
package com.obsavik.narracompanion.client;

import com.obsavik.narracompanion.entity.NarraEntity;
import com.obsavik.narracompanion.registry.ModEntities;
import com.mojang.logging.LogUtils;

import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;

final class SkinsPhotoTest {
    /**
     * Holds the server-side entities; only their ids are used on the client to find the synced
     * copies.
     */
    private static int ticks; private static final NarraEntity[] actors = new NarraEntity[4];
    /**
     * Closing any pause screen and hiding the GUI every tick keeps the photos unobstructed.
     */
    static void tick() { Minecraft mc = Minecraft.getInstance(); if (mc.player == null || mc.getSingleplayerServer() == null) return; ticks++; mc.options.pauseOnLostFocus = false; mc.options.hideGui = true; if (mc.screen instanceof PauseScreen) mc.setScreen(null); if (ticks == 20) { mc.getWindow().setWindowed(1600, 900); mc.resizeDisplay(); }
        if (ticks == 60) { UUID id = mc.player.getUUID(); mc.getSingleplayerServer().execute(() -> {
            ServerPlayer p = mc.getSingleplayerServer().getPlayerList().getPlayer(id); ServerLevel level = p.serverLevel();
            // Removes every living entity but players within 150 blocks so only the four actors
            // appear.
            for (LivingEntity old : level.getEntitiesOfClass(LivingEntity.class, p.getBoundingBox().inflate(150), e -> !(e instanceof Player))) old.discard();
            BlockPos c = new BlockPos(13, 100, 216);
            // Builds a 37x37 smooth stone floor centred on (13, 216) and clears 20 blocks of air
            // above it.
            for (int x = -18; x <= 18; x++) for (int z = -18; z <= 18; z++) {
                level.setBlockAndUpdate(c.offset(x, 0, z), Blocks.SMOOTH_STONE.defaultBlockState());
                for (int y = 1; y <= 20; y++) level.setBlockAndUpdate(c.offset(x, y, z), Blocks.AIR.defaultBlockState()); }
            // Actors stand 1.8 apart, from x=10.8 to 16.2. The first three get forms 1, 3 and 2,
            // and the fourth is only tamed, so it is expected to report form 0. All have AI off,
            // are invulnerable and face yaw 0.
            for (int i = 0; i < actors.length; i++) { NarraEntity n = ModEntities.NARRA.get().create(level); n.moveTo(10.8 + i * 1.8, 101, 216.5); if (i < 3) n.enableForm(new int[] {1, 3, 2}[i]); else n.tame(p); n.setNoAi(true); n.setCampEnabled(false); n.setInvulnerable(true); n.setYRot(0); n.yBodyRot = 0; n.yHeadRot = 0; level.addFreshEntity(n); actors[i] = n; }
            // At z=223.2 with yaw 180, the player faces the row at z=216.5, which is turned toward
            // the player.
            p.setGameMode(GameType.CREATIVE); p.teleportTo(level, 13.5, 101, 223.2, Set.of(), 180, 5); p.getAbilities().flying = true; p.onUpdateAbilities(); level.setDayTime(6000); level.setWeatherParameters(10000, 0, false, false); }); }
        // A missing client copy, a wrong form or a texture the resource manager cannot find all
        // throw with the actor's index.
        if (ticks == 160) { for (int i = 0; i < actors.length; i++) { Entity actor = mc.level.getEntity(actors[i].getId()); if (!(actor instanceof NarraEntity n) || n.getBossForm() != new int[] {1, 3, 2, 0}[i]
            || mc.getResourceManager().getResource(new NarraModel().getTextureResource(n)).isEmpty()) throw new IllegalStateException("SKINS_FAIL " + i); }
            Screenshot.grab(mc.gameDirectory, "narra-original-forms-front.png", mc.getMainRenderTarget(), t -> {}); }
        // Moving to z=209.8 with yaw 0 puts the player behind the row, facing the actors' backs.
        if (ticks == 185) { UUID id = mc.player.getUUID(); mc.getSingleplayerServer().execute(() -> { ServerPlayer p = mc.getSingleplayerServer().getPlayerList().getPlayer(id); p.teleportTo(p.serverLevel(), 13.5, 101, 209.8, Set.of(), 0, 5); }); }
        if (ticks == 240) Screenshot.grab(mc.gameDirectory, "narra-original-forms-back.png", mc.getMainRenderTarget(), t -> {});
        if (ticks == 265) { LogUtils.getLogger().info("SKINS_COMPLETE: all four original forms synced and rendered"); mc.stop(); } }
}
