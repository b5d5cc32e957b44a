// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    private BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    // Host-internal: the one state of the block with these values.
    public static BlockState of(Block block, Map<Property<?>, Comparable<?>> values) {
        return ((BlockBehaviour) block).states.computeIfAbsent(Map.copyOf(values), v -> new BlockState(block, v));
    }

    public Block getBlock() { return block; }
    public boolean is(Block other) { return block == other; }
    public boolean is(TagKey<Block> tag) { return tag.contains(BuiltInRegistries.BLOCK.getKey(block)); }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Object v = values.get(property);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + property + " of " + this);
        return (T) v;
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        Map<Property<?>, Comparable<?>> next = new HashMap<>(values);
        // Any property is accepted and added here, where vanilla throws IllegalArgumentException
        // for a property the block does not define.
        next.put(property, value);
        return of(block, next);
    }

    public boolean isAir() { return block.properties.air; }
    public boolean isSolid() { return !block.getCollisionShape(this).isEmpty(); }
    public boolean canBeReplaced() { return block.canBeReplaced(this); }
    public FluidState getFluidState() { return block.properties.fluid; }
    public int getLightEmission() { return block.properties.light.applyAsInt(this); }
    public VoxelShape getCollisionShape(Level level, BlockPos pos) { return block.getCollisionShape(this); }
    public SoundType getSoundType(Level level, BlockPos pos, Entity entity) { return block.properties.sound; }

    // Only a full cube gives a sturdy face, on every side.
    public boolean isFaceSturdy(Level level, BlockPos pos, Direction face) {
        // Vanilla tests each face on its own, so there a shape such as a slab can be sturdy on one
        // side.
        AABB b = block.getCollisionShape(this).bounds();
        return b != null && b.minX <= 0 && b.minY <= 0 && b.minZ <= 0 && b.maxX >= 1 && b.maxY >= 1 && b.maxZ >= 1;
    }

    // Host-internal: delivers a scheduled tick to the block.
    public void tick(ServerLevel level, BlockPos pos, RandomSource random) { block.tick(this, level, pos, random); }

    @Override public String toString() { return BuiltInRegistries.BLOCK.getKey(block) + (values.isEmpty() ? "" : values.toString()); }
}
