// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;
import java.util.function.ToIntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    // Every state of this block by its property values, so equal states are the same object.
    final Map<Map<Property<?>, Comparable<?>>, BlockState> states = new HashMap<>();
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) { this.properties = properties; }

    // A scheduled tick for this block has come due.
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) { }

    protected VoxelShape getCollisionShape(BlockState state) { return properties.shape; }

    protected boolean canBeReplaced(BlockState state) { return properties.replaceable; }

    public static class Properties {
        VoxelShape shape = VoxelShape.BLOCK;
        boolean air, replaceable;
        FluidState fluid = FluidState.EMPTY;
        ToIntFunction<BlockState> light = s -> 0;
        SoundType sound = SoundType.STONE;

        public static Properties of() { return new Properties(); }

        public static Properties ofFullCopy(Block block) {
            Properties from = block.properties, p = new Properties();
            p.shape = from.shape; p.air = from.air; p.replaceable = from.replaceable;
            p.fluid = from.fluid; p.light = from.light; p.sound = from.sound;
            return p;
        }

        public Properties noCollission() { shape = VoxelShape.EMPTY; return this; }
        /**
         * Vanilla air() only flags air; vanilla blocks call noCollission and replaceable
         * themselves.
         */
        public Properties air() { air = true; return noCollission().replaceable(); }
        public Properties replaceable() { replaceable = true; return this; }
        public Properties lightLevel(ToIntFunction<BlockState> light) { this.light = light; return this; }
        public Properties sound(SoundType sound) { this.sound = sound; return this; }

        // Host-internal: the fluid the block holds, and a collision box inset and tall in 16ths.
        public Properties fluid(FluidState fluid) { this.fluid = fluid; return this; }
        public Properties shape(int inset, int height) {
            double i = inset / 16.0;
            shape = new VoxelShape(new AABB(i, 0, i, 1 - i, height / 16.0, 1 - i));
            return this;
        }
    }
}
