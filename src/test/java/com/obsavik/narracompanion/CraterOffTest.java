/*
 * Checks that the impact crater can be switched off from the server config. The test writes a
 * config that disables the crater, starts a server on a temporary game directory, and uses the
 * void tome as a creative player. It then lets the arrival play out and checks three things: four
 * phantoms spawned, Narra stayed on her block, and every block in a box around her still matches
 * the untouched ground.
 */
package com.obsavik.narracompanion;

import static org.junit.jupiter.api.Assertions.*;

import com.obsavik.narracompanion.entity.NarraEntity;
import com.obsavik.narracompanion.entity.VoidPhantomEntity;
import com.obsavik.narracompanion.registry.ModItems;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.core.BlockPos;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A server whose owner turned the impact crater off in the server config. */
class CraterOffTest {
    @TempDir Path gameDir;

    @Test
    void tomeArrivalChangesNoBlockWhenTheCraterIsOff() throws Exception {
        // The config goes under the world's serverconfig folder and is written before the server
        // starts, so it is in place when the server reads its settings.
        Path config = gameDir.resolve("world/serverconfig/narracompanion-server.toml");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "[boss]\nimpactCrater = false\n");
        MinecraftServer server = Main.start(gameDir);
        ServerLevel level = server.overworld();
        ServerPlayer reader = new ServerPlayer(server, level, "Reader");
        server.getPlayerList().placeNewPlayer(reader);
        reader.teleportTo(level, 0.5, 64, 0.5, java.util.Set.of(), 0, 0);
        reader.setGameMode(net.minecraft.world.level.GameType.CREATIVE);
        ItemStack tome = new ItemStack(ModItems.VOID_TOME.get());
        reader.setItemInHand(InteractionHand.MAIN_HAND, tome);
        reader.gameMode.useItem(reader, level, tome, InteractionHand.MAIN_HAND);
        // Narra is looked up within 8 blocks of the reader. List.getFirst throws if the tome
        // summoned no one, which fails the test early.
        NarraEntity narra = level.getEntitiesOfClass(NarraEntity.class, reader.getBoundingBox().inflate(8)).getFirst();
        BlockPos centre = narra.blockPosition();
        // Eighty ticks give the arrival time to finish, including the phantoms it spawns.
        for (int i = 0; i < 80; i++) server.tickServer();
        assertEquals(4, level.getEntitiesOfClass(VoidPhantomEntity.class, narra.getBoundingBox().inflate(16)).size());
        assertEquals(centre, narra.blockPosition());
        // The box is 13 by 8 by 13 blocks, reaching 4 below and 3 above her block. Anything below
        // y 64 must still be stone and anything from 64 up must be air. The block's position is
        // the failure message.
        for (BlockPos p : BlockPos.betweenClosed(centre.offset(-6, -4, -6), centre.offset(6, 3, 6)))
            assertEquals(p.getY() < 64 ? Blocks.STONE : Blocks.AIR, level.getBlockState(p).getBlock(), p.toString());
    }
}
