/*
 * Boots a client with its integrated server, places a tamed Narra two blocks east of the local
 * player, moves the player away, and runs 400 client ticks to check that she survives and ends
 * within 4 blocks of him.
 */
package com.obsavik.narracompanion;

import static org.junit.jupiter.api.Assertions.*;

import com.obsavik.narracompanion.entity.NarraEntity;
import com.obsavik.narracompanion.registry.ModEntities;
import java.nio.file.Path;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The client start: integrated server, one local player, ticks and frames. */
class ClientStartTest {
    @TempDir static Path gameDir;

    @Test
    void narraBesideThePlayerRuns400TicksOnTheClient() {
        Minecraft mc = Main.boot(gameDir);
        NarraEntity narra = ModEntities.NARRA.get().create(mc.level);
        narra.moveTo(mc.player.getX() + 2, mc.player.getY(), mc.player.getZ(), 0, 0);
        narra.tame(mc.player);
        mc.level.addFreshEntity(narra);
        // An empty set of relative flags makes 10.5, 64, 0.5 absolute coordinates, so she has to
        // walk to catch up with him.
        mc.player.teleportTo(mc.level, 10.5, 64, 0.5, java.util.Set.of(), 0, 0);
        for (int i = 0; i < 400; i++) mc.runTick();
        assertTrue(narra.isAlive());
        assertTrue(narra.distanceTo(mc.player) < 4, "she followed her owner: " + narra.position());
    }
}
