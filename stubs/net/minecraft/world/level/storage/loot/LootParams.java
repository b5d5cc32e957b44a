// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.level.storage.loot;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;

// The fishing table needs only the level's random, so the parameters are accepted and not kept.
public class LootParams {
    private final ServerLevel level;

    private LootParams(ServerLevel level) { this.level = level; }

    public ServerLevel getLevel() { return level; }

    public static class Builder {
        private final ServerLevel level;

        public Builder(ServerLevel level) { this.level = level; }

        public <T> Builder withParameter(LootContextParam<T> param, T value) { return this; }

        /**
         * Unlike Minecraft's, never throws on missing required parameters.
         */
        public LootParams create(LootContextParamSet set) { return new LootParams(level); }
    }
}
