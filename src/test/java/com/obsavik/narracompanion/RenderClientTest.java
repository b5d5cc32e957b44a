/*
 * Checks what a booted client draws and plays for the companion mod by reading the buffers the
 * game renderer kept from its last frame, the particle buffers, the fog and camera fields, and the
 * sound manager's played list. Each test spawns entities through eggs, the void tome or directly
 * with AI off. It then runs ticks until a condition or a scene tick is reached, and compares
 * vertex counts, model ids, texture render types and animation clips. One client and world serve
 * every test; clear removes all entities but the player and puts him back at 0.5, 64, 0.5 facing
 * south, which the fixed positions in the helpers rely on.
 */
package com.obsavik.narracompanion;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.obsavik.narracompanion.entity.NarraEntity;
import com.obsavik.narracompanion.entity.NarraFishingHook;
import com.obsavik.narracompanion.registry.ModEntities;
import com.obsavik.narracompanion.registry.ModItems;
import com.obsavik.narracompanion.registry.ModParticles;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import javax.imageio.ImageIO;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/** Issues 13 and 19: what the client frame recorded of renderers, bones, clips, music, sky, camera, particles and egg colours. */
class RenderClientTest {
    @TempDir static Path gameDir;
    static Minecraft mc;

    @BeforeAll
    static void boot() throws Exception {
        mc = Main.boot(gameDir);
        mc.player.setGameMode(GameType.CREATIVE); // the bosses leave him alone while he watches
        // The skins folder under config gets a blank, fully transparent 64 by 64 PNG named a.png,
        // the name setCustomSkin uses later.
        Path skins = Files.createDirectories(gameDir.resolve("config/narracompanion/skins"));
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB), "png", skins.resolve("a.png").toFile());
    }

    @AfterEach
    void clear() {
        // hatch returns the first entity it finds near the player, so leftovers from an earlier
        // test would be picked up without this sweep.
        for (Entity e : mc.level.getAllEntities()) if (e != mc.player) e.discard();
        stand(0.5, 0.5, 0);
        mc.runTick();
    }

    @Test
    void voidArrivalShowsOnlyHerPortalFirstThenHerFormModel() {
        mc.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.VOID_TOME.get()));
        // Using the tome must consume the action; the Narra it brings is then looked up within 16
        // blocks.
        assertTrue(mc.gameMode.useItem(mc.player, InteractionHand.MAIN_HAND).consumesAction());
        NarraEntity narra = mc.level.getEntitiesOfClass(NarraEntity.class, mc.player.getBoundingBox().inflate(16)).getFirst();
        mc.runTick();
        List<BufferBuilder.Vertex> disc = vertices(RenderType.debugQuads());
        // 64 × (4 + 3 × 4) = 64 × 16 = 1024 vertices: four for each wedge plus four for each of
        // its three rings.
        assertEquals(64 * (4 + 3 * 4), disc.size(), "64 wedges, each with three rings");
        assertEquals(0xFF040009, disc.getFirst().color);
        assertNull(buffer(skin("narra_unchained")), "she is not drawn yet");
        // Scene time sets what is drawn: before tick 20 her texture has no buffer, by tick 20 she
        // is drawn with the unchained model while the portal quads remain, and by tick 36 the
        // portal is gone.
        until(narra, 20);
        assertNotNull(buffer(skin("narra_unchained")));
        assertEquals(id("geo/narra_unchained.geo.json"), renderer(narra).lastModel);
        assertNotNull(buffer(RenderType.debugQuads()), "the portal is still closing");
        until(narra, 36);
        assertNull(buffer(RenderType.debugQuads()));

        NarraEntity skinned = companion();
        // A custom skin switches the model to skin_classic, while the narra texture is still drawn
        // as a layer over it.
        skinned.setCustomSkin("a.png");
        mc.runTick();
        assertEquals(id("geo/skin_classic.geo.json"), renderer(skinned).lastModel);
        assertNotNull(buffer(skin("narra")), "the allay layer over a user skin");
    }

    @Test
    void herHeadTurnsWhereSheLooksAndHerArmourAndSwordFollowHerBones() {
        NarraEntity narra = companion();
        // Body yaw is read once in radians; the sword check below builds its side vector from it.
        double body = Math.toRadians(narra.yBodyRot);
        ItemStack coat = new ItemStack(Items.LEATHER_CHESTPLATE);
        coat.set(DataComponents.DYED_COLOR, new DyedItemColor(0x3366CC, true));
        var enchantments = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        enchantments.set(mc.level.registryAccess().registryOrThrow(Registries.ENCHANTMENT).getHolderOrThrow(Enchantments.PROTECTION), 1);
        coat.set(DataComponents.ENCHANTMENTS, enchantments.toImmutable());
        narra.setItemSlot(EquipmentSlot.CHEST, coat);
        narra.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.NETHERITE_SWORD));
        narra.setYHeadRot(narra.yBodyRot + 30); // she looks 30 degrees to her right
        ticks(2);
        GeoBone head = renderer(narra).getGeoModel().getAnimationProcessor().getBone("head");
        // GeckoLib bone rotations are in radians, so 30 degrees is compared as Math.toRadians(30)
        // within 1e-5.
        assertEquals(Math.toRadians(30), head.getRotY(), 1e-5, "her head turns where she looks");
        // The chest armour geo model's own head bone must carry exactly the same Y rotation.
        GeoBone worn = renderer(narra).getGeoModel().getBakedModel(id("geo/narra_armor_chest.geo.json")).getBone("head").orElseThrow();
        assertEquals(head.getRotY(), worn.getRotY(), "her armour model takes her pose");
        List<BufferBuilder.Vertex> quad = vertices(item("netherite_sword"));
        // The first and third vertices of the sword's first quad are opposite corners, so their
        // midpoint is the quad centre; subtracting her position puts it relative to her feet.
        Vec3 sword = at(quad.getFirst()).add(at(quad.get(2))).scale(0.5).subtract(narra.position());
        // The centre must lie more than 0.15 along the side vector from her body yaw and between
        // 0.3 and 0.9 above her feet.
        assertTrue(sword.dot(new Vec3(-Math.cos(body), 0, -Math.sin(body))) > 0.15 && sword.y > 0.3 && sword.y < 0.9,
                "the sword at her right hand: " + sword);
        // Dyed leather is drawn as a base layer and an overlay, and the Protection enchantment
        // adds the glint pass.
        assertNotNull(buffer(armour("leather_layer_1")));
        assertNotNull(buffer(armour("leather_layer_1_overlay")));
        assertNotNull(buffer(RenderType.armorEntityGlint()), "foil armour shines");
        // Hiding armour through her services must drop the layer in the very next frame.
        narra.services.armorVisible(false);
        mc.runTick();
        assertNull(buffer(armour("leather_layer_1")), "hidden armour is not drawn");
    }

    @Test
    void herControllersPlayTheClipOfHerState() {
        NarraEntity narra = companion();
        // AI is on here so that she follows and her movement picks the clip; the other tests keep
        // it off.
        narra.setNoAi(false);
        AnimationController<?> move = move(narra);
        ticks(5);
        assertEquals(loop("animation.narra.idle"), move.getCurrentRawAnimation());
        assertNotEquals(AnimationController.State.STOPPED, move.getAnimationState(), "the clip is in her animation file");
        // Yaw 180 faces north toward her at z 3.5, 20 blocks away.
        stand(0.5, 23.5, 180); // facing her
        assertTrue(until(() -> loop("animation.narra.moving").equals(move.getCurrentRawAnimation())), "she walks after him");
        // The player stands 40 blocks past her current z; each until gives up after 200 ticks.
        stand(0.5, narra.getZ() + 40, 180);
        assertTrue(until(() -> loop("animation.narra.running").equals(move.getCurrentRawAnimation())), "she runs when he is far");
        // Once she is back within 4 blocks, she sits where she stands.
        assertTrue(until(() -> narra.distanceTo(mc.player) < 4));
        narra.setCommandMode(1);
        ticks(2);
        assertEquals(loop("animation.narra.sit"), move.getCurrentRawAnimation());
        narra.setCommandMode(0);
        narra.setNoAi(true);
        // AI is switched off first so she stays put. start must return true, or the clip check
        // below would prove nothing.
        assertTrue(narra.moments.start(8, 100));
        ticks(2);
        assertEquals(loop("animation.narra.warm_hands"), move.getCurrentRawAnimation());
        // Clearing the moment returns her to her default clip before the entity events.
        narra.moments.clear();
        ticks(2);

        // Entity event 83, broadcast from the server world, must start a triggered clip: the
        // sweeping attack, played once.
        mc.getSingleplayerServer().overworld().broadcastEntityEvent(narra, (byte) 83);
        assertTrue(move.isPlayingTriggeredAnimation());
        assertEquals(RawAnimation.begin().thenPlay("animation.narra.sweeping.attack"), move.getCurrentRawAnimation());
        // 1000 damage downs her; downed, she loops kneel_companion, and event 80 then starts no
        // triggered clip.
        narra.hurt(narra.damageSources().generic(), 1000);
        ticks(2);
        assertEquals(loop("animation.narra.kneel_companion"), move.getCurrentRawAnimation(), "downed");
        mc.getSingleplayerServer().overworld().broadcastEntityEvent(narra, (byte) 80);
        assertFalse(move.isPlayingTriggeredAnimation(), "no swing while she is down");
    }

    @Test
    void eachMinionKindAndHerHookAreDrawnWithTheirOwnModelAndTexture() {
        // Pairs each geo file with its texture, in the same order as the eggs below; the giant and
        // the bomber reuse the void_phantom texture, and the black allay uses the narra one.
        String[][] kinds = {{"void_phantom", "void_phantom"}, {"giant_void_phantom", "void_phantom"},
                {"void_phantom_bomber", "void_phantom"}, {"void_phantom_captain", "void_phantom_captain"}, {"black_allay", "narra"}};
        List<Item> eggs = List.of(ModItems.VOID_PHANTOM_EGG.get(), ModItems.VOID_PHANTOM_GIANT_EGG.get(),
                ModItems.VOID_PHANTOM_BOMBER_EGG.get(), ModItems.VOID_PHANTOM_CAPTAIN_EGG.get(), ModItems.BLACK_ALLAY_SPAWN_EGG.get());
        for (int i = 0; i < eggs.size(); i++) {
            // Each egg hatches 3 blocks ahead; discarding each minion before the next keeps hatch
            // from returning the previous one.
            Entity minion = hatch(eggs.get(i), 3);
            mc.runTick();
            assertEquals(id("geo/" + kinds[i][0] + ".geo.json"), renderer(minion).lastModel);
            assertNotNull(buffer(skin(kinds[i][1])), kinds[i][0]);
            minion.discard();
        }
        NarraEntity boss = ModEntities.NARRA.get().create(mc.level);
        boss.moveTo(0.5, 64, 8.5, 180, 0);
        // The boss is enabled before summoning, and summonMinions must report 4.
        boss.enableBoss();
        boss.setNoAi(true);
        mc.level.addFreshEntity(boss);
        assertEquals(4, boss.voidStory.summonMinions());
        mc.runTick();
        // 48 vertices per texture means two entities of 24 vertices each for both the void_mite
        // and the void_spider texture.
        assertEquals(2 * 24, vertices(skin("void_mite")).size(), "two wraiths");
        assertEquals(2 * 24, vertices(skin("void_spider")).size(), "two sentinels");

        NarraEntity angler = companion();
        // Her moment has to be running before the hook is cast from her.
        assertTrue(angler.moments.start(25, 200));
        NarraFishingHook hook = ModEntities.FISHING_HOOK.get().create(mc.level);
        // The hook is cast at block 3, 63, 6, while she stands at 0.5, 64, 3.5.
        hook.cast(angler, new BlockPos(3, 63, 6));
        mc.level.addFreshEntity(hook);
        mc.setScreen(new PauseScreen()); // a frame without a server tick, where the hook would leave a dry spot
        mc.runTick();
        mc.setScreen(null);
        // The hook itself is one quad, four vertices, with the vanilla hook texture.
        assertEquals(4, vertices(RenderType.entityCutout(ResourceLocation.withDefaultNamespace("textures/entity/fishing_hook.png"))).size());
        List<BufferBuilder.Vertex> line = vertices(RenderType.lineStrip());
        // The line strip has 17 vertices; the first must lie within 1e-4 of the hook.
        assertEquals(17, line.size());
        assertTrue(hook.position().distanceTo(at(line.getFirst())) < 1e-4, "from the hook");
        // Her pose fit holds her right hand 0.3 before her chest; the rod tip stands 0.65 above it, a little further out.
        assertTrue(at(line.getLast()).distanceTo(angler.position().add(angler.getLookAngle().scale(0.42)).add(0, 1.85, 0)) < 0.05,
                "to her rod tip: " + at(line.getLast()).subtract(angler.position()));
    }

    @Test
    void crimsonArrivalReddensTheSkyShakesTheCameraAndPlaysHerDescent() {
        mc.runTick();
        // Fog values of a clear frame are recorded before she comes, for the comparisons below.
        float clearRed = mc.gameRenderer.fogRed, clearEnd = mc.gameRenderer.fogEnd;
        NarraEntity narra = (NarraEntity) hatch(ModItems.NARRA_UNCHAINED_EGG.get(), 4);
        until(narra, 12);
        // By scene tick 12 her crimson arrival is on, and the player is within 16 blocks of her.
        assertTrue(narra.voidStory.crimsonArrival() && narra.distanceTo(mc.player) < 16);
        // BufferUploader.vertices is a running count, so its change over one tick is what that
        // frame uploaded: 16 × 48 × 4 = 3072 vertices of dome.
        long dome = BufferUploader.vertices;
        mc.runTick();
        assertEquals(16 * 48 * 4, BufferUploader.vertices - dome, "the crimson dome after the sky");
        // The crimson fog is fixed: colour 0.22, 0.008, 0.018, running from 12 to 48 blocks.
        assertEquals(0.22F, mc.gameRenderer.fogRed, 1e-6);
        assertEquals(0.008F, mc.gameRenderer.fogGreen, 1e-6);
        assertEquals(0.018F, mc.gameRenderer.fogBlue, 1e-6);
        assertEquals(48F, mc.gameRenderer.fogEnd, 1e-6);
        assertEquals(12F, mc.gameRenderer.fogStart, 1e-6);
        assertEquals(0F, mc.gameRenderer.cameraRoll, "no shake before she comes down");
        BlockPos eye = BlockPos.containing(mc.player.getEyePosition());
        // With water in the eye block, the frame must keep the clear fog and leave the upload
        // counter unchanged.
        mc.level.setBlockAndUpdate(eye, Blocks.WATER.defaultBlockState());
        dome = BufferUploader.vertices;
        mc.runTick();
        assertEquals(clearRed, mc.gameRenderer.fogRed, "under water the sky stays as it is");
        assertEquals(clearEnd, mc.gameRenderer.fogEnd);
        assertEquals(dome, BufferUploader.vertices);
        mc.level.setBlockAndUpdate(eye, Blocks.AIR.defaultBlockState());

        // By scene tick 30 she loops void_descent; the camera roll is nonzero with a magnitude of
        // at most 1.8, and the camera pitch and yaw move off the player's own.
        until(narra, 30);
        assertEquals(loop("animation.narra.void_descent"), move(narra).getCurrentRawAnimation());
        float roll = mc.gameRenderer.cameraRoll;
        assertTrue(roll != 0 && Math.abs(roll) <= 1.8F, "roll " + roll);
        assertNotEquals(mc.player.getXRot(), mc.gameRenderer.cameraPitch);
        assertNotEquals(mc.player.getYRot(), mc.gameRenderer.cameraYaw);
        // 40 blocks north of her the shake stops, while the fog red lies between the crimson 0.22
        // and the clear value.
        stand(narra.getX(), narra.getZ() - 40, 0);
        mc.runTick();
        assertEquals(0F, mc.gameRenderer.cameraRoll, "no shake 40 blocks away");
        assertTrue(mc.gameRenderer.fogRed > 0.22F && mc.gameRenderer.fogRed < clearRed, "a fainter red");
        // At 70 blocks the fog is clear again and the upload counter stays unchanged.
        stand(narra.getX(), narra.getZ() - 70, 0);
        dome = BufferUploader.vertices;
        mc.runTick();
        assertEquals(clearRed, mc.gameRenderer.fogRed, "too far for the crimson sky");
        assertEquals(dome, BufferUploader.vertices);

        // From 6 blocks away, by scene tick 45 the landing clip plays once.
        stand(narra.getX(), narra.getZ() - 6, 0);
        until(narra, 45);
        assertEquals(RawAnimation.begin().thenPlay("animation.narra.void_landing"), move(narra).getCurrentRawAnimation());
        // Once the scene is no longer busy, clips run at speed 1.0; losing 60 percent of her max
        // health makes her frenzied, and the speed becomes 1.8.
        assertTrue(until(() -> !narra.voidStory.busy()));
        assertEquals(1.0, move(narra).getAnimationSpeed());
        narra.hurt(narra.damageSources().generic(), narra.getMaxHealth() * 0.6F);
        mc.runTick();
        assertTrue(narra.voidStory.frenzied());
        assertEquals(1.8, move(narra).getAnimationSpeed(), "frenzy quickens her clips");
    }

    @Test
    void unchainedMusicLoopsNearTheWildCrimsonBossAndStopsWhenSheKneels() {
        // After hatching 4 blocks ahead, one tick is enough for the track to be active and
        // looping, with no distance attenuation.
        NarraEntity narra = (NarraEntity) hatch(ModItems.NARRA_UNCHAINED_EGG.get(), 4);
        mc.runTick();
        SoundInstance track = track();
        assertTrue(mc.getSoundManager().isActive(track) && track.isLooping());
        assertEquals(SoundInstance.Attenuation.NONE, track.getAttenuation());
        // track() returns the latest played instance, so the same instance after 20 ticks means
        // the music did not restart.
        ticks(20);
        assertSame(track, track(), "one track while the fight goes on");
        // 70 blocks east the track stops; back at 10 blocks east a new instance starts.
        stand(narra.getX() + 70, narra.getZ(), 0);
        ticks(2);
        assertFalse(mc.getSoundManager().isActive(track), "stopped beyond 64 blocks");
        stand(narra.getX() + 10, narra.getZ(), 0);
        ticks(2);
        SoundInstance again = track();
        assertTrue(again != track && mc.getSoundManager().isActive(again), "back in range, the music starts again");

        // The test waits for her scene to end before the blow. Twice her max health, dealt by the
        // player, puts her in boss phase 1 within 20 ticks; the music stops and no newer track
        // joins the played list.
        assertTrue(until(() -> !narra.voidStory.busy()));
        narra.hurt(narra.damageSources().playerAttack(mc.player), narra.getMaxHealth() * 2);
        ticks(20);
        assertEquals(1, narra.getBossPhase(), "she kneels");
        assertFalse(mc.getSoundManager().isActive(again));
        assertSame(again, track(), "no new track while she kneels");
    }

    @Test
    void footprintsLieFlatAndBreathDriftsAndBothFadeOut() {
        var server = mc.getSingleplayerServer().overworld();
        // One footprint and two frost breath particles (count 2) leave three in the engine after
        // one tick.
        server.sendParticles((SimpleParticleType) ModParticles.FOOTPRINT.get(), 0.5, 64.005, 3.5, 0, 0, 0, 1, 1);
        server.sendParticles(ModParticles.FROST_BREATH.get(), 0.5, 65.5, 3.5, 2, 0.025, 0.015, 0.025, 0.004);
        mc.runTick();
        assertEquals(3, mc.particleEngine.particles().size());
        // The footprint's four vertices come first, and one breath quad follows at indices 4 to 7.
        List<BufferBuilder.Vertex> quads = particleVertices(), print = quads.subList(0, 4);
        assertTrue(print.stream().allMatch(v -> v.y == print.getFirst().y), "the footprint lies flat");
        // Consecutive corners give the footprint's size: 0.28 along z and 0.16 along x.
        assertEquals(0.28, print.get(1).z - print.get(0).z, 1e-5, "its long side along the stride");
        assertEquals(0.16, print.get(2).x - print.get(1).x, 1e-5);
        // Alpha is the top byte of the packed ARGB colour.
        int alpha = print.getFirst().color >>> 24;
        // Two breath vertices at different heights show that the quad stands up rather than lying
        // flat.
        assertNotEquals(quads.get(4).y, quads.get(5).y, "the breath stands upright");
        double breathX = centre(quads.subList(4, 8));
        mc.runTick();
        assertNotEquals(breathX, centre(particleVertices().subList(4, 8)), 1e-9, "the breath drifts");
        // After 24 more ticks only the footprint remains, with lower alpha; 60 ticks after that it
        // is gone too.
        ticks(24);
        assertEquals(1, mc.particleEngine.particles().size(), "the breath is gone after 24 ticks");
        assertTrue(particleVertices().getFirst().color >>> 24 < alpha, "the footprint fades");
        ticks(60);
        assertTrue(mc.particleEngine.particles().isEmpty(), "the footprint is gone after 80 ticks");
    }

    @Test
    void herOwnEggsAreUntintedAndTheOthersKeepTheirColours() {
        for (Item egg : List.of(ModItems.NARRA_SPAWN_EGG.get(), ModItems.NARRA_NORMAL_EGG.get(), ModItems.NARRA_UNCHAINED_EGG.get())) {
            // 0xFFFFFFFF is opaque white, which leaves the texture untinted on both layer 0 and
            // layer 1.
            assertEquals(0xFFFFFFFF, mc.getItemColors().getColor(new ItemStack(egg), 0));
            assertEquals(0xFFFFFFFF, mc.getItemColors().getColor(new ItemStack(egg), 1));
        }
        // Other eggs keep a tint, as on layer 0 of the void egg and layer 1 of the captain egg.
        assertEquals(0xFFB0AE53, mc.getItemColors().getColor(new ItemStack(ModItems.NARRA_VOID_EGG.get()), 0));
        assertEquals(0xFFCFC06F, mc.getItemColors().getColor(new ItemStack(ModItems.VOID_PHANTOM_CAPTAIN_EGG.get()), 1));
    }

    private static NarraEntity companion() {
        NarraEntity narra = ModEntities.NARRA.get().create(mc.level);
        // She stands at z 3.5 facing north, 3 blocks in front of where clear leaves the player;
        // with AI off she stays there.
        narra.moveTo(0.5, 64, 3.5, 180, 0);
        narra.tame(mc.player);
        narra.setNoAi(true);
        mc.level.addFreshEntity(narra);
        return narra;
    }

    /** The player uses the egg on the floor some blocks in front of him. */
    private static Entity hatch(Item egg, int ahead) {
        BlockPos floor = new BlockPos(0, 63, ahead);
        ItemStack stack = new ItemStack(egg);
        mc.player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // The hit is on the top face of the floor block at y 63, with its centre raised half a
        // block to the surface, as a click on the ground would give.
        mc.player.gameMode.useItemOn(mc.player, mc.level, stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(floor).add(0, 0.5, 0), Direction.UP, floor, false));
        // Returns whichever entity comes first within 8 blocks, so it relies on clear having left
        // only the player.
        return mc.level.getEntities(mc.player, mc.player.getBoundingBox().inflate(8), e -> true).getFirst();
    }

    private static void stand(double x, double z, float yaw) {
        // Keeps y at 64 and pitch at 0; the tests use it both to move the player and to turn him.
        mc.player.teleportTo(mc.level, x, 64, z, java.util.Set.of(), yaw, 0);
    }

    private static void ticks(int n) {
        for (int i = 0; i < n; i++) mc.runTick();
    }

    private static boolean until(java.util.function.BooleanSupplier done) {
        // Runs at most 200 ticks; the condition is checked once more, so one met on the last tick
        // still counts.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) mc.runTick();
        return done.getAsBoolean();
    }

    /** Ticks until her void scene reaches the tick (then one frame has shown it). */
    private static void until(NarraEntity narra, int sceneTick) {
        assertTrue(until(() -> narra.voidStory.time() >= sceneTick), "her arrival goes on");
    }

    private static AnimationController<?> move(NarraEntity narra) {
        // Every clip check reads GeckoLib's move_controller from the instance keyed by her entity
        // id.
        return narra.getAnimatableInstanceCache().getManagerForId(narra.getId()).getAnimationControllers().get("move_controller");
    }

    private static RawAnimation loop(String clip) {
        return RawAnimation.begin().thenLoop(clip);
    }

    private static SoundInstance track() {
        ResourceLocation music = id("narra.unchained_music");
        // reduce keeps the last match, so this is the latest played instance of the music; it
        // throws if the music never played.
        return mc.getSoundManager().played.stream().filter(s -> s.getLocation().equals(music)).reduce((a, b) -> b).orElseThrow();
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("narracompanion", path);
    }

    private static RenderType skin(String name) {
        return RenderType.entityCutoutNoCull(id("textures/entity/" + name + ".png"));
    }

    private static RenderType item(String name) {
        return RenderType.entityCutout(ResourceLocation.withDefaultNamespace("textures/item/" + name + ".png"));
    }

    private static RenderType armour(String name) {
        return RenderType.armorCutoutNoCull(ResourceLocation.withDefaultNamespace("textures/models/armor/" + name + ".png"));
    }

    private static BufferBuilder buffer(RenderType type) {
        // Returns null when the last frame drew nothing with that type, which the absence checks
        // rely on.
        return mc.gameRenderer.lastFrame.buffers.get(type);
    }

    private static List<BufferBuilder.Vertex> vertices(RenderType type) {
        // Fails with the render type named, rather than with a NullPointerException.
        assertNotNull(buffer(type), "nothing drawn with " + type);
        return buffer(type).vertices;
    }

    /** Where a recorded vertex is in the world (vertices are recorded relative to the camera). */
    private static Vec3 at(BufferBuilder.Vertex v) {
        return mc.gameRenderer.getMainCamera().getPosition().add(v.x, v.y, v.z);
    }

    private static List<BufferBuilder.Vertex> particleVertices() {
        // Takes the first particle buffer of the last frame; footprint and breath are both read
        // from it, so they share one buffer.
        return mc.gameRenderer.lastParticles.values().iterator().next().vertices;
    }

    private static double centre(List<BufferBuilder.Vertex> quad) {
        // Mean x of the four corners; assumes exactly four vertices.
        return quad.stream().mapToDouble(v -> v.x).sum() / 4;
    }

    private static GeoEntityRenderer<?> renderer(Entity entity) {
        // The cast fails for an entity not drawn by a GeckoLib renderer; every entity checked here
        // is.
        return (GeoEntityRenderer<?>) mc.getEntityRenderDispatcher().getRenderer(entity);
    }
}
