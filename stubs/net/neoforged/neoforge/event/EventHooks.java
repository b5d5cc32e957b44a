// Stand-in for the host (NeoForge), not the real class: only what the mod uses.
package net.neoforged.neoforge.event;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;

public class EventHooks {
    // No grief event here, so the answer is the mobGriefing game rule.
    public static boolean canEntityGrief(ServerLevel level, Entity entity) {
        return level.getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING);
    }
}
