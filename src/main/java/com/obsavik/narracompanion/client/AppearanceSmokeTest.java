/*
 * Runs a scripted appearance smoke test in a singleplayer world, driven by client ticks. It stages
 * scenes around a Narra companion, takes screenshots and writes marker lines to the log at fixed
 * tick counts. World changes are posted to the integrated server thread through execute, while
 * screen and screenshot work stays on the client thread. Later server tasks use the static actor,
 * so they depend on the tick-60 spawn having run first. The system property narra.newSkinsTest
 * switches to a shorter skin-only run that stops at tick 260.
 */
package com.obsavik.narracompanion.client;

import com.obsavik.narracompanion.entity.NarraEntity;
import com.obsavik.narracompanion.menu.NarraMenu;
import com.obsavik.narracompanion.registry.ModEntities;
import com.mojang.logging.LogUtils;

import java.util.Set;
import java.util.UUID;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.slf4j.Logger;

public final class AppearanceSmokeTest {
    static final Logger LOG = LogUtils.getLogger();
    /**
     * Counts only ticks where a player and an integrated server exist, so the schedule starts once
     * a world is loaded.
     */
    static int ticks;
    /**
     * Written on the server thread at tick 60 and read by later client and server tasks; volatile
     * makes that write visible across both threads.
     */
    static volatile NarraEntity actor;
    /**
     * Latches so that each blink marker is logged at most once per run.
     */
    static boolean openSeen;
    static boolean closedSeen;

    /**
     * Logs the first closed and the first open state it receives, each only once.
     */
    public static void blink(boolean closed) {
        if (closed && !closedSeen) {
            closedSeen = true;
            LOG.info("APPEARANCE_BLINK_CLOSED");
        }
        if (!closed && !openSeen) { openSeen = true; LOG.info("APPEARANCE_BLINK_OPEN"); }
    }

    public static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.getSingleplayerServer() == null) return;
        ticks++;
        // Keeps the game unpaused and the view unobstructed for screenshots: focus loss will not
        // pause, the HUD is hidden, and any pause screen is closed on every tick.
        mc.options.pauseOnLostFocus = false;
        mc.options.hideGui = true;
        mc.options.setCameraType(CameraType.FIRST_PERSON);
        if (mc.screen instanceof PauseScreen) mc.setScreen(null);
        // A fixed window size gives the screenshots consistent dimensions.
        if (ticks == 20) { mc.getWindow().setWindowed(1100, 780); mc.resizeDisplay(); }
        if (ticks == 60) {
            UUID id = mc.player.getUUID();
            // The player UUID is read on the client, and the matching ServerPlayer is looked up
            // inside the server-thread task.
            mc.getSingleplayerServer().execute(() -> {
                ServerPlayer p = mc.getSingleplayerServer().getPlayerList().getPlayer(id);
                ServerLevel l = p.serverLevel();
                // Discards every non-player living entity within 150 blocks of the player's box,
                // so only the staged actors remain in view.
                for (LivingEntity old : l.getEntitiesOfClass(LivingEntity.class, p.getBoundingBox().inflate(150), e -> !(e instanceof Player))) {
                    old.discard();
                }
                BlockPos floor = new BlockPos(13, 100, 216);
                // Lays a 21 by 21 stone floor at y 100, from -10 to 10 around the centre.
                for (int x = -10; x <= 10; x++) for (int z = -10; z <= 10; z++) l.setBlockAndUpdate(floor.offset(x, 0, z), Blocks.STONE.defaultBlockState());
                actor = ModEntities.NARRA.get().create(l);
                actor.moveTo(Vec3.atBottomCenterOf(floor.above()));
                // With no AI the actor stays still; it is tamed to the player with the camp
                // feature turned off.
                actor.setNoAi(true); actor.tame(p); actor.setCampEnabled(false); actor.setCombatMode(2);
                actor.setYRot(0); actor.yBodyRot = 0; actor.yHeadRot = 0;
                l.addFreshEntity(actor);
                p.setGameMode(GameType.CREATIVE);
                // The player stands 4.5 blocks further along z with yaw 180, facing the actor,
                // whose yaw of 0 faces back toward the player.
                p.teleportTo(l, actor.getX(), actor.getY() + .1, actor.getZ() + 4.5, Set.of(), 180, 0);
                p.getAbilities().flying = true; p.onUpdateAbilities();
                l.setDayTime(6000);
                // A clear-weather duration of 10000 ticks with rain and thunder off keeps the
                // lighting steady.
                l.setWeatherParameters(10000, 0, false, false);
                p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
                // Put the spawn eggs into the first inventory slots.
                String[] eggs = {"dragonysm:dragon_companion_spawn_egg","wardengirlfollower:warden_girl_spawn_egg","witherqueen:wither_queen_spawn_egg"};
                // Fills inventory slots 0 to 2 with the three eggs, in array order.
                for (int i = 0; i < eggs.length; i++) p.getInventory().setItem(i, new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(eggs[i]))));
            });
        }
        if (ticks == 130) mc.getSingleplayerServer().execute(() -> actor.setSkin(Boolean.getBoolean("narra.newSkinsTest") ? 3 : 2));
        if (Boolean.getBoolean("narra.newSkinsTest") && ticks == 160) mc.getSingleplayerServer().execute(() -> actor.setSkin(4));
        // In the new-skins run this screenshot falls between the skin set at tick 130 and the
        // change at tick 160.
        if (Boolean.getBoolean("narra.newSkinsTest") && ticks == 150) Screenshot.grab(mc.gameDirectory, "new-skin-white.png", mc.getMainRenderTarget(), message -> {});
        // The early return at tick 260 means the new-skins run never reaches the night scene or
        // any later steps.
        if (Boolean.getBoolean("narra.newSkinsTest") && ticks >= 260) { mc.stop(); return; }
        if (ticks == 220) {
            UUID id = mc.player.getUUID();
            mc.getSingleplayerServer().execute(() -> {
                ServerPlayer p = mc.getSingleplayerServer().getPlayerList().getPlayer(id);
                // A sneaking interaction with the actor; the next two steps only act if a
                // NarraScreen is then showing.
                p.setShiftKeyDown(true); p.interactOn(actor, InteractionHand.MAIN_HAND);
            });
        }
        if (ticks == 235 && mc.screen instanceof NarraScreen screen) screen.openSkinGallery();
        if (ticks == 245) LOG.info("APPEARANCE_MENU {}", mc.screen == null ? "null" : mc.screen.getClass().getSimpleName());
        if (ticks == 250) {
            UUID id = mc.player.getUUID();
            mc.getSingleplayerServer().execute(() -> {
                ServerPlayer p = mc.getSingleplayerServer().getPlayerList().getPlayer(id);
                AbstractContainerMenu menu = p.containerMenu;
                if (menu instanceof NarraMenu nm) {
                    // Clicks gallery button 103 in the new-skins run and 102 otherwise, then logs
                    // whether the click succeeded and the skin that resulted.
                    boolean ok = nm.clickMenuButton(p, Boolean.getBoolean("narra.newSkinsTest") ? 103 : 102);
                    LOG.info("SKIN_GALLERY_APPLY success={} skin={}", ok, actor.getSkin());
                }
            });
        }
        if (ticks == 260) {
            mc.setScreen(null);
            mc.getSingleplayerServer().execute(() -> {
                // Resets the actor to skin 0 before the torch scene.
                actor.setSkin(0);
                // Night scene under a stone roof for the torch check.
                ServerPlayer player = mc.getSingleplayerServer().getPlayerList().getPlayer(mc.player.getUUID());
                player.teleportTo((ServerLevel) actor.level(), actor.getX() + 1.3, actor.getY() - 0.2, actor.getZ() + 1.7, Set.of(), 142, 0);
                ServerLevel l = (ServerLevel) actor.level();
                l.setDayTime(18000);
                BlockPos centre = actor.blockPosition();
                for (int x = -8; x <= 8; x++) {
                    for (int z = -8; z <= 8; z++) {
                        // Builds a 17 by 17 stone roof three blocks above the actor's block; with
                        // the actor at y 101 this puts the roof at y 104.
                        l.setBlockAndUpdate(centre.offset(x, 3, z), Blocks.STONE.defaultBlockState());
                    }
                }
            });
        }
        if (ticks == 350) mc.getSingleplayerServer().execute(() -> {
            BlockPos pos = actor.lantern.position();
            // Runs 90 ticks after the night scene is set; logs -1 when the lantern has no
            // position.
            LOG.info("APPEARANCE_TORCH holding={} blockLight={}", actor.holdingTorch(), pos == null ? -1 : actor.level().getBrightness(LightLayer.BLOCK, pos));
        });
        // The tick-245 shot matches the moment the menu class is logged.
        if (ticks == 110 || ticks == 180 || ticks == 245 || ticks == 360) Screenshot.grab(mc.gameDirectory, "appearance-" + ticks + ".png", mc.getMainRenderTarget(), message -> {});
        if (ticks == 390) {
            for (String id : new String[]{"dragonysm:dragon_companion_spawn_egg","dragonysm:dragon_bond_orb","witherqueen:wither_queen_spawn_egg","witherqueen:queen_bond_star","wardengirlfollower:warden_girl_spawn_egg","wardengirlfollower:warden_bond_heart"}) {
                ResourceLocation key = ResourceLocation.parse(id);
                // Checks both registration and a texture at the same namespace; for example,
                // witherqueen:queen_bond_star is looked up at
                // witherqueen:textures/item/queen_bond_star.png.
                LOG.info("APPEARANCE_ITEM {} registry={} texture={}", id, BuiltInRegistries.ITEM.containsKey(key), mc.getResourceManager().getResource(ResourceLocation.fromNamespaceAndPath(key.getNamespace(), "textures/item/" + key.getPath() + ".png")).isPresent());
            }
            for (String id : new String[]{"dragonysm:dragon_companion_spawn_egg","wardengirlfollower:warden_girl_spawn_egg","witherqueen:wither_queen_spawn_egg"}) {
                Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
                // Logs the colour for tint index 0 of each egg's stack.
                LOG.info("EGG_TINT {} color={}", id, mc.getItemColors().getColor(new ItemStack(item), 0));
            }
            LOG.info("APPEARANCE_BLINK_REMOVED");
        }
        if (ticks == 430) mc.getSingleplayerServer().execute(() -> {
            ServerLevel l = (ServerLevel) actor.level();
            ServerPlayer player = mc.getSingleplayerServer().getPlayerList().getPlayer(mc.player.getUUID());
            actor.discard();
            l.setDayTime(6000);
            BlockPos floor = new BlockPos(13, 100, 216);
            // Clears the roof at y 104, the same layer built at tick 260.
            for (int x = -8; x <= 8; x++) for (int z = -8; z <= 8; z++) l.removeBlock(floor.offset(x, 4, z), false);
            String[] ids = {"dragonysm:dragon_companion","witherqueen:wither_queen"};
            for (int i = 0; i < ids.length; i++) {
                EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(ids[i]));
                TamableAnimal npc = (TamableAnimal) type.create(l);
                // Places the two companions at x 11.5 and 15.5 on the floor, four blocks apart.
                npc.moveTo(11.5 + i * 4, 101, 216.5);
                npc.tame(player);
                npc.setNoAi(true);
                if (i == 1) {
                    // Only the second type is made mini, via reflection; any lookup or invocation
                    // failure is rethrown unchecked.
                    try { npc.getClass().getMethod("setMini", boolean.class).invoke(npc, true); }
                    catch (Exception ex) { throw new IllegalStateException(ex); }
                }
                l.addFreshEntity(npc);
            }
            // Puts the player five blocks away along z at yaw 180, facing both companions.
            player.teleportTo(l, 13.5, 101.5, 221.5, Set.of(), 180, 0);
        });
        if (ticks == 590) {
            // Taken 160 ticks after the companions spawn.
            Screenshot.grab(mc.gameDirectory, "background-ysm-companions.png", mc.getMainRenderTarget(), message -> {});
        }
        // Ends the default run once the final screenshot has been taken.
        if (ticks > 620) mc.stop();
    }
}
