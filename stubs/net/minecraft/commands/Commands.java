// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.commands;

import com.mojang.logging.LogUtils;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;
import org.slf4j.Logger;

// The server's commands; the stand-in knows the one the mod runs: fillbiome x1 y1 z1 x2 y2 z2 <biome>.
public class Commands {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Errors go to the log, not to the command source as in the game.
     */
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        String[] args = (command.startsWith("/") ? command.substring(1) : command).trim().split("\\s+");
        try {
            if (args[0].equals("fillbiome") && args.length == 8) {
                Biome biome = Biome.byName(ResourceLocation.tryParse(args[7]));
                if (biome == null) throw new IllegalArgumentException("unknown biome " + args[7]);
                source.getLevel().fillBiome(pos(args, 1), pos(args, 4), biome);
                return;
            }
            throw new IllegalArgumentException("unknown or incomplete command");
        } catch (RuntimeException e) {
            LOGGER.warn("Command failed: {} ({})", command, e.getMessage());
        }
    }

    private static BlockPos pos(String[] args, int from) {
        return new BlockPos(Integer.parseInt(args[from]), Integer.parseInt(args[from + 1]), Integer.parseInt(args[from + 2]));
    }
}
