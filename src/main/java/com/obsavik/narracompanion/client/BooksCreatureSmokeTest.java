/*
 * Drives a scripted, single-player visual test of the two book companions and their helpers, one
 * client tick at a time, using the shared tick counter as a timeline. Early ticks fix the window
 * and, on the integrated server, build a stone arena, use both items, and freeze the two spawned
 * books. At tick 160 the client checks synced identity, model and texture choices, eye tinting,
 * helper kinds and atlas images, then lays everything out for the camera. Later ticks alternate
 * server teleports with screenshots 25 ticks apart and stop the game at 380. The system properties
 * narra.blinkTest, narra.frenzyTest and narra.musicTest hand every tick after 160 to another test
 * instead.
 */
package com.obsavik.narracompanion.client;

import com.obsavik.narracompanion.entity.NarraEntity;
import com.obsavik.narracompanion.entity.VoidMinion;
import com.obsavik.narracompanion.entity.VoidWraithEntity;
import com.obsavik.narracompanion.registry.ModItems;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.Endermite;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;

public final class BooksCreatureSmokeTest {
    private static final Logger LOG = LogUtils.getLogger();
    /**
     * Counts only ticks where a player and integrated server exist, so every scheduled step below
     * is relative to joining the world.
     */
    private static int ticks;
    /**
     * Server-side book entities, written by a task on the server thread and read from the client
     * thread, hence volatile; normal comes from the tome, red from the egg.
     */
    private static volatile NarraEntity normal, red;

    /**
     * Throws rather than returning false so any failed expectation ends the run; each pass leaves
     * a log marker.
     */
    private static void check(boolean ok, String name) {
        if (!ok) throw new IllegalStateException("BOOKS_CREATURE_FAIL " + name);
        LOG.info("BOOKS_CREATURE_PASS {}", name);
    }

    /**
     * Queues work on the integrated server thread; anything touching ServerLevel or server
     * entities must go through here.
     */
    private static void server(Runnable task) {
        Minecraft.getInstance().getSingleplayerServer().execute(task);
    }

    /**
     * Entity ids are shared between the integrated server and the client, so the server entity's
     * id finds its client copy.
     */
    private static NarraEntity client(NarraEntity n) {
        return (NarraEntity) Minecraft.getInstance().level.getEntity(n.getId());
    }

    private static void shot(String name) {
        Minecraft mc = Minecraft.getInstance();
        Screenshot.grab(mc.gameDirectory, "books-creatures-" + name + ".png", mc.getMainRenderTarget(), c -> {});
    }

    public static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.getSingleplayerServer() == null) return;
        ticks++;
        // Ticks up to and including 160 still run the setup below, so the delegated tests reuse
        // the same arena and both books.
        if (Boolean.getBoolean("narra.blinkTest") && ticks > 160) {
            CrimsonBlinkSmokeTest.tick(ticks, normal, red);
            return;
        }
        if (Boolean.getBoolean("narra.frenzyTest") && ticks > 160) {
            CrimsonFrenzySmokeTest.tick(ticks, normal, red);
            return;
        }
        if (Boolean.getBoolean("narra.musicTest") && ticks > 160) {
            CrimsonMusicSmokeTest.tick(ticks, normal, red);
            return;
        }
        // Re-applied every tick so focus loss, toasts or a pause menu never freeze the game or
        // cover a screenshot.
        mc.options.pauseOnLostFocus = false;
        mc.options.hideGui = true;
        mc.getToasts().clear();
        if (mc.screen instanceof PauseScreen) mc.setScreen(null);
        if (ticks == 20) {
            GLFW.glfwRestoreWindow(mc.getWindow().getWindow());
            mc.getWindow().setWindowed(1200, 800);
            mc.resizeDisplay();
            mc.options.fov().set(55);
        }
        if (ticks == 60) {
            UUID id = mc.player.getUUID();
            server(() -> {
                ServerPlayer p = mc.getSingleplayerServer().getPlayerList().getPlayer(id);
                ServerLevel l = p.serverLevel();
                // Removes every non-player living entity within 150 blocks so the later helper
                // counts and searches only find what this test spawns.
                for (LivingEntity living : l.getEntitiesOfClass(LivingEntity.class,
                        p.getBoundingBox().inflate(150), other -> !(other instanceof Player)))
                    living.discard();
                // Builds a 33 by 25 column block from x 0 to 32 and z 204 to 228: y 96 to 100
                // become stone and y 101 to 117 are cleared, so the top floor is y 100.
                for (int x = 0; x < 33; x++) for (int z = 204; z < 229; z++) for (int y = 96; y < 118; y++)
                    l.setBlockAndUpdate(new BlockPos(x, y, z),
                            (y <= 100 ? Blocks.STONE : Blocks.AIR).defaultBlockState());
                p.setGameMode(GameType.CREATIVE);
                // Stands the player on that floor at y 101 before using the tome, which places its
                // book nearby.
                p.teleportTo(l, 8.5, 101, 220.5, Set.of(), 180, 0);
                p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.VOID_TOME.get()));
                check(ModItems.VOID_TOME.get().use(l, p, InteractionHand.MAIN_HAND).getResult().consumesAction(),
                        "ordinary tome actually used");
                // getFirst throws if no book appeared within 7 blocks, which also ends the run; AI
                // is disabled so both books hold still.
                normal = l.getEntitiesOfClass(NarraEntity.class, p.getBoundingBox().inflate(7)).getFirst();
                normal.setNoAi(true);
                p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.NARRA_UNCHAINED_EGG.get()));
                BlockPos floor = new BlockPos(20, 100, 216);
                // Simulates clicking the top face of floor block (20, 100, 216); the new book is
                // then searched for around the block above it, widened by 2.
                BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(floor), Direction.UP, floor, false);
                check(ModItems.NARRA_UNCHAINED_EGG.get().useOn(
                        new UseOnContext(p, InteractionHand.MAIN_HAND, hit)).consumesAction(),
                        "red tome actually used");
                red = l.getEntitiesOfClass(NarraEntity.class, new AABB(floor.above()).inflate(2)).getFirst();
                red.setNoAi(true);
                p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
                // Yaw 180 faces toward smaller z, so from z 230.5 and five blocks up the player
                // looks back over both books.
                p.teleportTo(l, 14.5, 105, 230.5, Set.of(), 180, 14);
                p.getAbilities().flying = true;
                p.onUpdateAbilities();
            });
        }
        // By now the client copies exist; the checks read client entities and the client-side
        // model and renderer.
        if (ticks == 160) {
            NarraEntity blue = client(normal), crimson = client(red);
            NarraModel model = new NarraModel();
            check(!blue.voidStory.crimsonEncounter() && crimson.voidStory.crimsonEncounter(),
                    "book identity synced to client");
            check(model.getModelResource(blue).getPath().equals("geo/narra_unchained.geo.json"),
                    "normal tome original geometry restored");
            check(model.getTextureResource(blue).getPath().equals("textures/entity/narra_unchained.png"),
                    "normal tome original texture restored");
            check(model.getModelResource(crimson).getPath().equals("geo/narra_void.geo.json")
                            && model.getTextureResource(crimson).getPath().equals("textures/entity/narra_void.png"),
                    "only red tome gets Void appearance");
            check(!NarraRenderer.originalEyeBone(blue, "left_pupil")
                            && NarraRenderer.originalEyeBone(crimson, "left_pupil"),
                    "only red tome gets dark crimson irises");
            // A fully white input must pass through the eye surround unchanged while the pupil is
            // replaced by the exact constant checked here.
            check(NarraRenderer.eyeTint("left_eye", 0xffffffff) == 0xffffffff
                            && NarraRenderer.eyeTint("left_pupil", 0xffffffff) == 0xffa01018,
                    "iris tint excludes eye surrounds");
            // Counted on the client within 12 blocks of the red book, so this also confirms the
            // helpers were synced.
            List<Mob> helpers = mc.level.getEntitiesOfClass(Mob.class, crimson.getBoundingBox().inflate(12),
                    e -> e instanceof VoidMinion);
            check(helpers.size() == 4, "four creature helpers synced");
            check(helpers.stream().filter(e -> e instanceof Endermite).count() == 2
                            && helpers.stream().filter(e -> e instanceof Spider).count() == 2,
                    "helpers have insect and arachnid bodies");
            check(helpers.stream().noneMatch(e -> e instanceof Vex || e instanceof AbstractSkeleton),
                    "no humanoid helper remains");
            for (String texture : List.of("void_mite", "void_spider")) {
                try (InputStream in = mc.getResourceManager().open(
                        ResourceLocation.fromNamespaceAndPath("narracompanion",
                                "textures/entity/" + texture + ".png"));
                     NativeImage png = NativeImage.read(in)) {
                    // Requires width to be exactly twice height, e.g. 64 by 32.
                    check(png.getWidth() == png.getHeight() * 2,
                            "creature atlas decodes with correct UV aspect " + texture);
                    boolean opaque = true;
                    // The top byte of each packed pixel is alpha; the outer loop's opaque
                    // condition and the inner break stop at the first pixel below 0xff.
                    for (int y = 0; y < png.getHeight() && opaque; y++)
                        for (int x = 0; x < png.getWidth(); x++)
                            if ((png.getPixelRGBA(x, y) >>> 24) != 0xff) { opaque = false; break; }
                    check(opaque, "entire creature atlas has no transparent pixels " + texture);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
            shot("both-books");
            // Fixed daytime and clear weather keep the lighting identical between runs before the
            // close-up shots.
            server(() -> {
                ServerLevel l = (ServerLevel) red.level();
                l.setDayTime(6000);
                l.setWeatherParameters(10000, 0, false, false);
                // Lays a second stone strip at y 100 for z 234 to 250, the staging area for the
                // portraits.
                for (int x = 0; x < 33; x++) for (int z = 234; z < 251; z++)
                    l.setBlockAndUpdate(new BlockPos(x, 100, z), Blocks.STONE.defaultBlockState());
                normal.moveTo(8.5, 101, 238.5, 0, 0);
                red.moveTo(20.5, 101, 238.5, 0, 0);
                // Clearing the target and zeroing all three rotations makes both books face +z,
                // toward where the camera will stand.
                for (NarraEntity n : List.of(normal, red)) {
                    n.setTarget(null);
                    n.setYRot(0);
                    n.yBodyRot = 0;
                    n.yHeadRot = 0;
                }
                int mites = 0, spiders = 0;
                // Only helpers bonded to red are arranged; VoidWraithEntity ones count as mites
                // and go in the z 242.5 row, the rest in the z 240.5 row.
                for (Mob mob : l.getEntitiesOfClass(Mob.class, red.getBoundingBox().inflate(40),
                        e -> e instanceof VoidMinion m && m.bond().belongsTo(red))) {
                    boolean mite = mob instanceof VoidWraithEntity;
                    int column = mite ? mites++ : spiders++;
                    mob.setNoAi(true);
                    // Each row spaces its members 4 blocks apart from x 18.5, so the first and
                    // second mite land at x 18.5 and 22.5.
                    mob.moveTo(18.5 + column * 4, 101, mite ? 242.5 : 240.5, 0, 0);
                }
            });
        }
        if (ticks == 180) {
            UUID id = mc.player.getUUID();
            server(() -> {
                ServerPlayer p = mc.getSingleplayerServer().getPlayerList().getPlayer(id);
                // Standing 3.3 blocks on the +z side with yaw 180 puts the camera directly in
                // front of the book's face.
                p.teleportTo(p.serverLevel(), normal.getX(), normal.getY(), normal.getZ() + 3.3,
                        Set.of(), 180, -3);
            });
        }
        // Each shot waits 25 ticks after its teleport so the chunk and entity positions can settle
        // on the client.
        if (ticks == 205) shot("normal-original-face");
        if (ticks == 220) {
            UUID id = mc.player.getUUID();
            server(() -> {
                ServerPlayer p = mc.getSingleplayerServer().getPlayerList().getPlayer(id);
                p.teleportTo(p.serverLevel(), red.getX(), red.getY(), red.getZ() + 3.3,
                        Set.of(), 180, -3);
            });
        }
        if (ticks == 245) shot("red-void-face");
        if (ticks == 260) {
            UUID id = mc.player.getUUID();
            server(() -> {
                ServerPlayer p = mc.getSingleplayerServer().getPlayerList().getPlayer(id);
                // Offset up and to the side with yaw 140 and a downward pitch frames both helper
                // rows behind the red book.
                p.teleportTo(p.serverLevel(), red.getX() + 5, red.getY() + 1.5, red.getZ() + 6,
                        Set.of(), 140, 18);
            });
        }
        if (ticks == 285) shot("creature-helpers");
        if (ticks == 300) {
            UUID id = mc.player.getUUID();
            server(() -> {
                ServerPlayer p = mc.getSingleplayerServer().getPlayerList().getPlayer(id);
                // Close-up from just behind the mite row at z 242.5.
                p.teleportTo(p.serverLevel(), 20.5, 101.7, 246.5, Set.of(), 180, 18);
            });
        }
        if (ticks == 325) shot("opaque-mites-close");
        if (ticks == 340) {
            UUID id = mc.player.getUUID();
            server(() -> {
                ServerPlayer p = mc.getSingleplayerServer().getPlayerList().getPlayer(id);
                // Slightly higher and steeper view for the spider row at z 240.5.
                p.teleportTo(p.serverLevel(), 20.5, 102.6, 245.5, Set.of(), 180, 20);
            });
        }
        if (ticks == 365) shot("opaque-spiders-close");
        if (ticks == 380) {
            LOG.info("BOOKS_CREATURE_COMPLETE");
            // Closing the game lets the external runner treat a normal exit plus the COMPLETE
            // marker as success.
            mc.stop();
        }
    }

}
