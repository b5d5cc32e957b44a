/*
 * Starts a server on a fresh temporary game directory for each test and checks the companion's
 * server config that the start loads. A test that sets a value writes the file before Main.start.
 * The cases covered are an absent file (defaults, then written out), an edited health reaching a
 * tamed companion, and a rejected value.
 */
package com.obsavik.narracompanion;

import static org.junit.jupiter.api.Assertions.*;

import com.obsavik.narracompanion.entity.NarraEntity;
import com.obsavik.narracompanion.registry.ModEntities;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The SERVER config file read at each server start. */
class ServerConfigTest {
    @TempDir Path gameDir;

    Path file() {
        return gameDir.resolve("world/serverconfig/narracompanion-server.toml");
    }

    /**
     * Writes a one-key [companion] table holding the raw TOML text it is given, then starts the
     * server on that directory.
     */
    MinecraftServer startWithHealth(String health) throws Exception {
        Files.createDirectories(file().getParent());
        Files.writeString(file(), "[companion]\nhealth = " + health + "\n");
        return Main.start(gameDir);
    }

    @Test
    void missingFileGivesDefaultsAndIsWritten() throws Exception {
        Main.start(gameDir);
        assertTrue(NarraConfig.SPEC.isLoaded());
        assertEquals(400.0, NarraConfig.health());
        assertEquals(3.5, NarraConfig.followStart(0));
        // The start also writes the absent file back out with its default values.
        assertTrue(Files.readString(file()).contains("health = 400.0"));
    }

    @Test
    void editedHealthReachesATamedCompanionKeepingHerRatio() throws Exception {
        MinecraftServer server = startWithHealth("600");
        assertEquals(600.0, NarraConfig.health());
        ServerPlayer owner = new ServerPlayer(server, server.overworld(), "Owner");
        server.getPlayerList().placeNewPlayer(owner);
        NarraEntity narra = ModEntities.NARRA.get().create(server.overworld());
        narra.moveTo(1.5, 64, 0.5, 0, 0);
        narra.tame(owner);
        server.overworld().addFreshEntity(narra);
        // An old maximum, as if the companion was saved under another config.
        narra.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH).setBaseValue(400);
        // Health 100 of the old maximum 400 is a quarter, and after the ticks the new maximum
        // keeps that quarter: 600 × 0.25 = 150.
        narra.setHealth(100);
        for (int i = 0; i < 20; i++) server.tickServer();
        assertEquals(600.0, narra.getMaxHealth());
        assertEquals(150.0, narra.getHealth(), 0.01);
    }

    @Test
    void outOfRangeValueTakesTheDefault() throws Exception {
        startWithHealth("5");
        // A health of 5 is rejected, so the loaded value is the 400.0 default.
        assertEquals(400.0, NarraConfig.health());
    }
}
