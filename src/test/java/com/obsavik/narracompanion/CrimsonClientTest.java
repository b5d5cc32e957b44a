package com.obsavik.narracompanion;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.vertex.BufferUploader;
import com.obsavik.narracompanion.entity.NarraEntity;
import com.obsavik.narracompanion.registry.ModItems;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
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

/** Issue 13: the unchained boss's crimson arrival as the client sees and hears it. */
class CrimsonClientTest {
    @TempDir static Path gameDir;
    static Minecraft mc;
    static final ResourceLocation MUSIC = ResourceLocation.fromNamespaceAndPath("narracompanion", "narra.unchained_music");

    @BeforeAll
    static void boot() {
        mc = Main.boot(gameDir);
        mc.player.setGameMode(GameType.CREATIVE); // she leaves him alone while he watches
    }

    @AfterEach
    void clear() {
        for (Entity e : mc.level.getAllEntities()) if (e != mc.player) e.discard();
        stand(0.5, 0.5);
        mc.runTick();
    }

    @Test
    void crimsonArrivalReddensTheSkyShakesTheCameraAndPlaysHerDescent() {
        mc.runTick();
        float clearRed = mc.gameRenderer.fogRed, clearEnd = mc.gameRenderer.fogEnd;
        NarraEntity narra = summon();
        AnimationController<?> move = narra.getAnimatableInstanceCache().getManagerForId(narra.getId()).getAnimationControllers().get("move_controller");
        until(narra, 12);
        assertTrue(narra.voidStory.crimsonArrival());
        assertTrue(narra.distanceTo(mc.player) < 16, "full strength this close");
        long dome = BufferUploader.vertices;
        mc.runTick();
        assertEquals(16 * 48 * 4, BufferUploader.vertices - dome, "the crimson dome after the sky");
        assertEquals(0.22F, mc.gameRenderer.fogRed, 1e-6);
        assertEquals(0.008F, mc.gameRenderer.fogGreen, 1e-6);
        assertEquals(0.018F, mc.gameRenderer.fogBlue, 1e-6);
        assertEquals(48F, mc.gameRenderer.fogEnd, 1e-6);
        assertEquals(12F, mc.gameRenderer.fogStart, 1e-6);
        assertEquals(0F, mc.gameRenderer.cameraRoll, "no shake before she comes down");

        BlockPos eye = BlockPos.containing(mc.player.getEyePosition());
        mc.level.setBlockAndUpdate(eye, Blocks.WATER.defaultBlockState());
        dome = BufferUploader.vertices;
        mc.runTick();
        assertEquals(clearRed, mc.gameRenderer.fogRed, "under water the sky stays as it is");
        assertEquals(clearEnd, mc.gameRenderer.fogEnd);
        assertEquals(dome, BufferUploader.vertices);
        mc.level.setBlockAndUpdate(eye, Blocks.AIR.defaultBlockState());

        until(narra, 30);
        mc.runTick();
        assertEquals(RawAnimation.begin().thenLoop("animation.narra.void_descent"), move.getCurrentRawAnimation());
        float roll = mc.gameRenderer.cameraRoll;
        assertTrue(roll != 0 && Math.abs(roll) <= 1.8F, "roll " + roll);
        assertNotEquals(mc.player.getXRot(), mc.gameRenderer.cameraPitch);
        assertNotEquals(mc.player.getYRot(), mc.gameRenderer.cameraYaw);
        stand(narra.getX(), narra.getZ() - 40);
        mc.runTick();
        assertEquals(0F, mc.gameRenderer.cameraRoll, "no shake 40 blocks away");
        assertTrue(mc.gameRenderer.fogRed > 0.22F && mc.gameRenderer.fogRed < clearRed, "a fainter red");
        stand(narra.getX(), narra.getZ() - 70);
        dome = BufferUploader.vertices;
        mc.runTick();
        assertEquals(clearRed, mc.gameRenderer.fogRed, "too far for the crimson sky");
        assertEquals(clearEnd, mc.gameRenderer.fogEnd);
        assertEquals(dome, BufferUploader.vertices);

        stand(narra.getX(), narra.getZ() - 6);
        until(narra, 45);
        mc.runTick();
        assertEquals(RawAnimation.begin().thenPlay("animation.narra.void_landing"), move.getCurrentRawAnimation());
        landed(narra);
        assertEquals(1.0, move.getAnimationSpeed());
        narra.hurt(narra.damageSources().generic(), narra.getMaxHealth() * 0.6F);
        mc.runTick();
        assertTrue(narra.voidStory.frenzied());
        assertEquals(1.8, move.getAnimationSpeed(), "frenzy quickens her clips");
    }

    @Test
    void unchainedMusicLoopsNearTheWildCrimsonBossAndStopsWhenSheKneels() {
        NarraEntity narra = summon();
        mc.runTick();
        SoundInstance track = track();
        assertTrue(mc.getSoundManager().isActive(track));
        assertTrue(track.isLooping());
        assertEquals(SoundInstance.Attenuation.NONE, track.getAttenuation());
        ticks(20);
        assertSame(track, track(), "one track while the fight goes on");

        stand(narra.getX() + 70, narra.getZ());
        ticks(2);
        assertFalse(mc.getSoundManager().isActive(track), "stopped beyond 64 blocks");
        stand(narra.getX() + 10, narra.getZ());
        ticks(2);
        SoundInstance again = track();
        assertNotSame(track, again);
        assertTrue(mc.getSoundManager().isActive(again), "back in range, the music starts again");

        landed(narra);
        narra.hurt(narra.damageSources().playerAttack(mc.player), narra.getMaxHealth() * 2);
        ticks(2);
        assertEquals(1, narra.getBossPhase(), "she kneels");
        assertFalse(mc.getSoundManager().isActive(again));
        ticks(20);
        assertSame(again, track(), "no new track while she kneels");
    }

    /** The player uses the unchained egg on the floor four blocks in front of him; the crimson arrival begins. */
    private static NarraEntity summon() {
        BlockPos floor = new BlockPos(0, 63, 4);
        ItemStack egg = new ItemStack(ModItems.NARRA_UNCHAINED_EGG.get());
        mc.player.setItemInHand(InteractionHand.MAIN_HAND, egg);
        mc.player.gameMode.useItemOn(mc.player, mc.level, egg, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(floor).add(0, 0.5, 0), Direction.UP, floor, false));
        return mc.level.getEntitiesOfClass(NarraEntity.class, mc.player.getBoundingBox().inflate(8)).getFirst();
    }

    private static SoundInstance track() {
        List<SoundInstance> music = mc.getSoundManager().played.stream().filter(s -> s.getLocation().equals(MUSIC)).toList();
        assertFalse(music.isEmpty(), "her music was played");
        return music.getLast();
    }

    /** The player stands at the spot, looking toward +z. */
    private static void stand(double x, double z) {
        mc.player.teleportTo(mc.level, x, 64, z, java.util.Set.of(), 0, 0);
    }

    private static void until(NarraEntity narra, int arrivalTick) {
        for (int i = 0; i < 200 && narra.voidStory.time() < arrivalTick; i++) mc.runTick();
        assertTrue(narra.voidStory.time() >= arrivalTick, "her arrival goes on");
    }

    private static void landed(NarraEntity narra) {
        for (int i = 0; i < 200 && narra.voidStory.busy(); i++) mc.runTick();
        assertFalse(narra.voidStory.busy());
    }

    private static void ticks(int n) {
        for (int i = 0; i < n; i++) mc.runTick();
    }
}
