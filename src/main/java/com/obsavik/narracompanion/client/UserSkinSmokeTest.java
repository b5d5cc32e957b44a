/*
 * Tests folder skins end to end on a tick schedule. Tick 20 spawns a tamed, frozen companion on
 * the server. Tick 35 reloads the folder, expects test.slim.png to load and invalid.png to be
 * rejected, checks model and texture selection on the client copy, and opens the menu. Ticks 55 to
 * 75 open the gallery, send the skin file name to the server, and confirm that the server and
 * client both hold it. Tick 120 checks the fallback for an absent file and stops the client.
 */
package com.obsavik.narracompanion.client;

import com.obsavik.narracompanion.entity.NarraEntity;
import com.obsavik.narracompanion.network.NarraCommands;
import com.obsavik.narracompanion.registry.ModEntities;
import com.mojang.logging.LogUtils;

import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class UserSkinSmokeTest {
    /**
     * Volatile because the server thread assigns it inside execute() while the client tick reads
     * it.
     */
    private static int tick; private static volatile NarraEntity actor;
    private static void check(boolean ok, String msg) { if (!ok) throw new IllegalStateException("USER_SKIN_FAIL " + msg); LogUtils.getLogger().info("USER_SKIN_PASS {}", msg); }
    /**
     * The tick counter only advances once a player and an integrated server exist.
     */
    public static void tick(ClientTickEvent.Post event) { Minecraft mc = Minecraft.getInstance(); if (mc.player == null || mc.getSingleplayerServer() == null) return; tick++; mc.options.pauseOnLostFocus = false;
        if (tick == 20) { UUID id = mc.player.getUUID(); mc.getSingleplayerServer().execute(() -> {
            ServerPlayer p = mc.getSingleplayerServer().getPlayerList().getPlayer(id); ServerLevel l = p.serverLevel(); l.setDayTime(6000); l.setWeatherParameters(10000, 0, false, false);
            // Only earlier companions are discarded; other mobs are left alone.
            for (NarraEntity old : l.getEntitiesOfClass(NarraEntity.class, p.getBoundingBox().inflate(100))) old.discard();
            // AI and gravity are off so it stays where the camera expects it.
            actor = ModEntities.NARRA.get().create(l); actor.moveTo(18.5, 101, 238.5); actor.tame(p); actor.setNoAi(true); actor.setNoGravity(true); actor.setCampEnabled(false); actor.extras.allays(2); l.addFreshEntity(actor);
            p.teleportTo(l, 17.0, 101, 241.5, Set.of(), 207, 8); }); }
        // Nothing below runs until the server task has assigned the actor.
        if (actor == null) return;
        // Reloaded explicitly so the folder's current contents are loaded before the name checks.
        if (tick == 35) { NarraUserSkins.reload(); check(NarraUserSkins.names().contains("test.slim.png"), "square PNG loaded from folder"); check(!NarraUserSkins.names().contains("invalid.png"), "invalid dimensions rejected");
            // The skin is set on the client copy only, so the model checks see it without waiting
            // for a sync.
            NarraEntity n = (NarraEntity) mc.level.getEntity(actor.getId()); n.setCustomSkin("test.slim.png"); NarraModel model = new NarraModel();
            check(model.getModelResource(n).getPath().equals("geo/alex_slim.geo.json"), "slim model selected");
            // The model must return the same location that NarraUserSkins registered for that
            // file.
            check(model.getTextureResource(n).equals(NarraUserSkins.texture("test.slim.png")), "dynamic PNG texture selected");
            // A sneaking interaction on the server side opens the companion menu, which tick 55
            // expects.
            mc.getSingleplayerServer().execute(() -> { ServerPlayer p = mc.getSingleplayerServer().getPlayerList().getPlayer(mc.player.getUUID()); p.setShiftKeyDown(true); p.interactOn(actor, InteractionHand.MAIN_HAND); p.setShiftKeyDown(false); }); }
        if (tick == 55) { check(mc.screen instanceof NarraScreen, "companion menu opens"); ((NarraScreen) mc.screen).openSkinGallery(); Screenshot.grab(mc.gameDirectory, "narra-user-skin-gallery.png", mc.getMainRenderTarget(), s -> {});
            // The gallery selection travels as a file name in a packet; ticks 65 and 75 verify the
            // result.
            PacketDistributor.sendToServer(new NarraCommands.Skin(actor.getId(), "test.slim.png")); }
        if (tick == 65) { check(mc.screen instanceof NarraScreen s && s.skinGalleryOpen(), "folder skin gallery stays open"); mc.getToasts().clear(); Screenshot.grab(mc.gameDirectory, "narra-user-skin-gallery.png", mc.getMainRenderTarget(), s -> {}); }
        // Reads the server entity to confirm the owner's packet was applied.
        if (tick == 75) { check(actor.getCustomSkin().equals("test.slim.png"), "gallery filename packet accepted by owner");
            check(((NarraEntity) mc.level.getEntity(actor.getId())).getCustomSkin().equals("test.slim.png"), "selected filename synchronized"); mc.player.closeContainer(); mc.options.hideGui = true; }
        if (tick == 100) Screenshot.grab(mc.gameDirectory, "narra-user-skin-loaded.png", mc.getMainRenderTarget(), s -> {});
        // A name that reload never loaded, so the model has no user texture for it.
        if (tick == 120) { NarraEntity n = (NarraEntity) mc.level.getEntity(actor.getId()); n.setCustomSkin("absent.png");
            check(new NarraModel().getModelResource(n).getPath().equals("geo/narra.geo.json"), "missing file restores original model");
            check(new NarraModel().getTextureResource(n).getPath().equals("textures/entity/narra.png"), "missing file restores original texture");
            // No reload ran after tick 35, so the earlier texture must still be registered.
            check(n.getAllaySkin() == 0, "Allay retains original palette"); check(NarraUserSkins.texture("test.slim.png") != null, "reload retained user texture"); mc.stop(); }
    }
}
