/*
 * Runs a scripted client-side test one tick at a time: a counter advances on each client tick once
 * a world is loaded, and fixed tick numbers trigger steps. World changes, spawning and interaction
 * run as tasks on the integrated server through execute, while model, texture, sound and sync
 * checks run on the client. The actors array carries spawned entities from those server tasks to
 * later client steps, which look them up by network id. A failed check is stored and rethrown on
 * the next client tick, and the script ends at tick 490 by stopping the client.
 */
package com.obsavik.narracompanion.client;

import com.obsavik.narracompanion.entity.NarraEntity;
import com.obsavik.narracompanion.entity.VoidMinion;
import com.obsavik.narracompanion.registry.ModEntities;
import com.obsavik.narracompanion.registry.ModItems;
import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;

import software.bernie.geckolib.cache.object.BakedGeoModel;

/** Client-side smoke test that scripts Narra's forms and ritual by tick, checking models, textures and sounds and taking screenshots. */
public final class FormsSmokeTest {
    /**
     * Counts only ticks where a player and an integrated server exist, so the schedule starts once
     * the world has loaded.
     */
    private static int ticks;
    /**
     * Server-side entities: slots 0 to 2 get forms and slot 3 is tamed; at tick 370 slot 0 is
     * replaced by the egg-spawned entity.
     */
    private static final NarraEntity[] actors = new NarraEntity[4];
    private static final Logger LOG = LogUtils.getLogger();
    // The server only logs what its tasks throw, so a failed check is kept for the client tick.
    private static volatile IllegalStateException failure;

    /**
     * Assigning failure before throwing lets a check that fails inside a server task still stop
     * the test, because the client tick rethrows it.
     */
    private static void check(boolean valid, String label) {
        if (!valid) throw failure = new IllegalStateException("FORMS_FAIL " + label);
        LOG.info("FORMS_PASS {}", label);
    }

    public static void tick(ClientTickEvent.Post event) {
        // These hand-offs come before the failure and readiness guards, so the other tests run
        // their own schedule and this counter never advances.
        if (Boolean.getBoolean("narra.booksCreatureTest")) { BooksCreatureSmokeTest.tick(event); return; }
        if (Boolean.getBoolean("narra.skinsTest")) { SkinsPhotoTest.tick(); return; }
        Minecraft mc = Minecraft.getInstance();
        if (failure != null) throw failure;
        // Before a world is loaded the method returns without counting, so tick 60 always comes
        // after the player exists.
        if (mc.player == null || mc.getSingleplayerServer() == null) return;
        ticks++;
        // Without this the game would pause when the window loses focus and the tick schedule
        // would stall.
        mc.options.pauseOnLostFocus = false;
        // The GUI stays hidden until tick 440 so the earlier screenshots show only the world.
        mc.options.hideGui = ticks < 440;
        if (mc.screen instanceof PauseScreen) mc.setScreen(null);
        // The window is forced to 1200 by 800 twice, the second time just before the ritual, which
        // the size check at tick 390 relies on.
        if (ticks == 20 || ticks == 360) {
            GLFW.glfwRestoreWindow(mc.getWindow().getWindow());
            mc.getWindow().setWindowed(1200, 800);
            mc.resizeDisplay();
        }
        if (ticks == 60) {
            // The UUID is read on the client and resolved on the server, because the server task
            // needs the server's own player object.
            UUID id = mc.player.getUUID();
            mc.getSingleplayerServer().execute(() -> {
                ServerPlayer p = mc.getSingleplayerServer().getPlayerList().getPlayer(id);
                ServerLevel level = p.serverLevel();
                // Removes every non-player living entity within 150 blocks so later area queries
                // find only what the script spawns.
                for (LivingEntity old : level.getEntitiesOfClass(LivingEntity.class, p.getBoundingBox().inflate(150),
                    entity -> !(entity instanceof Player)))
                    old.discard();

                // Builds a 25 by 25 stone floor at y 100, x 1 to 25 and z 204 to 228, with 16 air
                // blocks cleared above each column.
                BlockPos floor = new BlockPos(13, 100, 216);
                for (int x = -12; x <= 12; x++) {
                    for (int z = -12; z <= 12; z++) {
                        level.setBlockAndUpdate(floor.offset(x, 0, z), Blocks.STONE.defaultBlockState());
                        for (int y = 1; y <= 16; y++) level.setBlockAndUpdate(floor.offset(x, y, z), Blocks.AIR.defaultBlockState());
                    }
                }
                // Places the actors at x 10.5, 12.5, 14.5 and 16.5 on z 216.5, all facing yaw 0
                // with AI off so they hold still for screenshots.
                for (int index = 0; index < 4; index++) {
                    NarraEntity actor = ModEntities.NARRA.get().create(level);
                    actor.moveTo(10.5 + index * 2, 101, 216.5);
                    actor.setNoAi(true);
                    actor.setCampEnabled(false);
                    // Actors 0 to 2 get forms 1, 3 and 2 in that order; actor 3 gets no form and
                    // is tamed to the player.
                    if (index < 3) actor.enableForm(new int[]{1, 3, 2}[index]);
                    else actor.tame(p);
                    actor.setYRot(0);
                    actor.yBodyRot = 0;
                    actor.yHeadRot = 0;
                    level.addFreshEntity(actor);
                    actors[index] = actor;
                }
                p.setGameMode(GameType.CREATIVE);
                // The player stands 8 blocks from the row at z 224.5, facing yaw 180 towards it.
                p.teleportTo(level, 13.5, 101.5, 224.5, java.util.Set.of(), 180, 0);
                p.getAbilities().flying = true;
                p.onUpdateAbilities();
                // Noon time and clear weather for 10000 ticks keep the lighting the same across
                // screenshots.
                level.setDayTime(6000);
                level.setWeatherParameters(10000, 0, false, false);
            });
        }
        // Stage 140 shows the spawned forms, 240 comes after the damage at 210, and 320 comes
        // after the taming at 270; each stage checks every client copy and takes one screenshot.
        if (ticks == 140 || ticks == 240 || ticks == 320) {
            // Only at stage 140 each egg must return color -1 for layer 0, meaning no tint is
            // applied.
            if (ticks == 140) for (Item egg : List.of(ModItems.NARRA_SPAWN_EGG.get(), ModItems.NARRA_NORMAL_EGG.get(),
                ModItems.NARRA_UNCHAINED_EGG.get())) check(mc.getItemColors().getColor(new ItemStack(egg), 0) == -1,
                "original egg texture has no vanilla tint");
            for (int i = 0; i < 4; i++) {
                // The entity is fetched from the client level by network id, so the check proves
                // it synced before the cast.
                Entity entity = mc.level.getEntity(actors[i].getId());
                check(entity instanceof NarraEntity, "entity synced " + i);
                NarraEntity actor = (NarraEntity) entity;
                // A fresh model per actor resolves the model and texture paths from that actor's
                // current state, so they can change between stages.
                NarraModel model = new NarraModel();
                BakedGeoModel mesh = model.getBakedModel(model.getModelResource(actor));
                check(mesh.getBone("rightArm").isPresent() && mesh.getBone("leftLeg").isPresent(),
                    "model bones " + i + " stage " + ticks);
                check(mc.getResourceManager().getResource(model.getTextureResource(actor)).isPresent(),
                    "texture " + i + " stage " + ticks);
                LOG.info("FORMS_RESOURCE stage={} actor={} form={} model={} texture={}", ticks, i, actor.getBossForm(),
                    model.getModelResource(actor), model.getTextureResource(actor));
            }
            Screenshot.grab(mc.gameDirectory, "narra-forms-" + ticks + ".png", mc.getMainRenderTarget(), text -> {});
        }
        // Broadcasts entity event 80 for all four actors, between the first and second stage.
        if (ticks == 170) mc.getSingleplayerServer().execute(() -> {
            for (NarraEntity actor : actors) actor.level().broadcastEntityEvent(actor, (byte) 80);
        });
        // With the dread property set, fov narrows to 50 and the player moves to z 219.6 in line
        // with actor 1 for the portrait at 190, then fov and position are restored at 200, before
        // the damage step.
        if (ticks == 155 && Boolean.getBoolean("narra.dreadTest")) {
            mc.options.fov().set(50);
            UUID id = mc.player.getUUID();
            mc.getSingleplayerServer().execute(() -> {
                ServerPlayer p = mc.getSingleplayerServer().getPlayerList().getPlayer(id);
                p.teleportTo(p.serverLevel(), actors[1].getX(), 101, 219.6, java.util.Set.of(), 180, -3);
            });
        }
        if (ticks == 190 && Boolean.getBoolean("narra.dreadTest"))
            Screenshot.grab(mc.gameDirectory, "narra-red-eyes-portrait.png", mc.getMainRenderTarget(), text -> {});
        if (ticks == 200 && Boolean.getBoolean("narra.dreadTest")) {
            mc.options.fov().set(70);
            UUID id = mc.player.getUUID();
            mc.getSingleplayerServer().execute(() -> {
                ServerPlayer p = mc.getSingleplayerServer().getPlayerList().getPlayer(id);
                p.teleportTo(p.serverLevel(), 13.5, 101.5, 224.5, java.util.Set.of(), 180, 0);
            });
        }
        // Only actors 0 to 2 take 10000 generic damage; the tamed actor 3 is left alone.
        if (ticks == 210) mc.getSingleplayerServer().execute(() -> {
            for (int index = 0; index < 3; index++) actors[index].hurt(actors[index].damageSources().generic(), 10000);
        });
        // Each of actors 0 to 2 is given a cold heart and then bread, and must then be owned by
        // the player and no longer a boss.
        if (ticks == 270) {
            UUID id = mc.player.getUUID();
            mc.getSingleplayerServer().execute(() -> {
                ServerPlayer p = mc.getSingleplayerServer().getPlayerList().getPlayer(id);
                for (int index = 0; index < 3; index++) {
                    p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.COLD_HEART.get()));
                    actors[index].mobInteract(p, InteractionHand.MAIN_HAND);
                    p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BREAD));
                    actors[index].mobInteract(p, InteractionHand.MAIN_HAND);
                    check(actors[index].isOwnedBy(p) && !actors[index].isBoss(), "form tamed " + index);
                }
                // Actor 3 gets skin 3 so stage 320 also covers a skinned, tamed actor.
                actors[3].setSkin(3);
                p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            });
        }
        // Discards all actors, fills stone from y 96 to 100 in a 13 by 13 square, and uses the
        // unchained egg on the top face of the block at y 100 as a click would.
        if (ticks == 370) {
            UUID id = mc.player.getUUID();
            mc.getSingleplayerServer().execute(() -> {
                ServerPlayer p = mc.getSingleplayerServer().getPlayerList().getPlayer(id);
                ServerLevel level = p.serverLevel();
                for (NarraEntity old : actors) old.discard();

                BlockPos centre = new BlockPos(13, 101, 216);
                for (int x = -6; x <= 6; x++)
                    for (int z = -6; z <= 6; z++)
                        for (int y = -4; y <= 0; y++)
                            level.setBlockAndUpdate(centre.offset(x, y - 1, z), Blocks.STONE.defaultBlockState());

                p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.NARRA_UNCHAINED_EGG.get()));
                net.minecraft.world.phys.BlockHitResult hit = new net.minecraft.world.phys.BlockHitResult(
                    net.minecraft.world.phys.Vec3.atCenterOf(centre.below()), net.minecraft.core.Direction.UP,
                    centre.below(), false);
                com.obsavik.narracompanion.registry.ModItems.NARRA_UNCHAINED_EGG.get().useOn(
                    new net.minecraft.world.item.context.UseOnContext(p, InteractionHand.MAIN_HAND, hit));
                // getFirst throws if the egg spawned nothing within 2 blocks of the centre, which
                // ends the test through the server task.
                NarraEntity actor = level.getEntitiesOfClass(NarraEntity.class, new net.minecraft.world.phys.AABB(centre).inflate(2))
                    .getFirst();
                actor.setNoAi(true);
                actors[0] = actor;
                p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
                // Moves the player up and back to y 108 at z 232.5 so the ritual screenshots frame
                // the site from above.
                p.teleportTo(level, 13.5, 108, 232.5, java.util.Set.of(), 180, -5);
            });
        }
        if (ticks == 390) {
            // At tick 390 checks the window size, that the sky effect is active, and that each
            // sound event and its OGG file are loaded.
            check(mc.getMainRenderTarget().width >= 1000 && mc.getMainRenderTarget().height >= 600, "usable screenshot dimensions");
            check(NarraCrimsonSky.strength(0) > 0, "red-book sky and fog active nearby");
            check(mc.getSoundManager().getSoundEvent(ResourceLocation.fromNamespaceAndPath("narracompanion",
                "narra.unchained_laugh")) != null, "Unchained laugh event loaded");
            check(mc.getResourceManager()
                .getResource(ResourceLocation.fromNamespaceAndPath("narracompanion",
                    "sounds/narra/narra_unchained_laugh.ogg")).isPresent(), "Unchained laugh OGG loaded");
            check(mc.getSoundManager().getSoundEvent(ResourceLocation.fromNamespaceAndPath(
                    "narracompanion", "narra.unchained_music")) != null,
                "Unchained horror music event loaded");
            check(mc.getResourceManager()
                .getResource(ResourceLocation.fromNamespaceAndPath("narracompanion",
                "sounds/narra/narra_unchained_dread_theme.ogg")).isPresent(), "Unchained dread music OGG loaded");
            // Variants 2 and 3 carry a numeric suffix; the first laugh checked above has none.
            for (int variant = 2; variant <= 3; variant++) {
                check(mc.getSoundManager().getSoundEvent(ResourceLocation.fromNamespaceAndPath(
                        "narracompanion", "narra.unchained_laugh_" + variant)) != null,
                    "Unchained laugh event loaded " + variant);
                check(mc.getResourceManager().getResource(ResourceLocation.fromNamespaceAndPath(
                        "narracompanion", "sounds/narra/narra_unchained_laugh_" + variant + ".ogg"))
                    .isPresent(), "Unchained laugh OGG loaded " + variant);
            }
        }
        // Screenshots the ritual at 390, 400 and 435, the last after the helper check at the same
        // tick.
        if (ticks == 390 || ticks == 400 || ticks == 435)
            Screenshot.grab(mc.gameDirectory, "narra-ritual-" + ticks + ".png", mc.getMainRenderTarget(), text -> {});
        // Server task: moves the player for the final view, then needs a beacon three blocks under
        // the actor's block and exactly four phantoms within 24 blocks of it.
        if (ticks == 425) {
            UUID id = mc.player.getUUID();
            mc.getSingleplayerServer().execute(() -> {
                NarraEntity actor = actors[0];
                ServerPlayer p = mc.getSingleplayerServer().getPlayerList().getPlayer(id);
                p.teleportTo(p.serverLevel(), 20.5, 108, 226.5, java.util.Set.of(), 145, 32);
                BlockPos c = actor.blockPosition();
                check(p.serverLevel().getBlockState(c.below(3)).is(net.minecraft.world.level.block.Blocks.BEACON),
                    "ritual beacon survives impact");
                check(p.serverLevel().getEntitiesOfClass(com.obsavik.narracompanion.entity.VoidPhantomEntity.class, actor.getBoundingBox().inflate(24)).size() == 4,
                    "four early phantoms in client world");
            });
        }
        // On the client, each dread texture must exist and exactly four VoidMinion mobs must be
        // within 32 blocks of the player.
        if (ticks == 435) {
            for (String name : List.of("void_wraith", "void_sentinel", "narra_unchained_void_red"))
                check(mc.getResourceManager().getResource(ResourceLocation.fromNamespaceAndPath(
                    "narracompanion", "textures/entity/" + name + ".png")).isPresent(),
                    "dread texture loaded " + name);
            check(mc.level.getEntitiesOfClass(Mob.class, mc.player.getBoundingBox().inflate(32),
                entity -> entity instanceof VoidMinion).size() == 4, "four new helpers synced and rendered");
        }
        // Shows the GUI again and puts the egg and tome in hotbar slots 0 and 1 while selecting
        // slot 8, so the final screenshot at 460 shows both items without either being held.
        if (ticks == 440) {
            mc.options.hideGui = false;
            UUID id = mc.player.getUUID();
            mc.getSingleplayerServer().execute(() -> {
                ServerPlayer p = mc.getSingleplayerServer().getPlayerList().getPlayer(id);
                p.getInventory().setItem(0, new ItemStack(ModItems.NARRA_UNCHAINED_EGG.get()));
                p.getInventory().setItem(1, new ItemStack(ModItems.VOID_TOME.get()));
                p.getInventory().selected = 8;
            });
        }
        if (ticks == 460) Screenshot.grab(mc.gameDirectory, "narra-crater-final.png", mc.getMainRenderTarget(), text -> {});
        // Requires the sky effect to be fully gone at 490, then logs completion and stops the
        // client.
        if (ticks == 490) {
            check(NarraCrimsonSky.strength(0) == 0, "red sky and fog clear after entrance");
            LOG.info("FORMS_COMPLETE");
            mc.stop();
        }
    }
}
