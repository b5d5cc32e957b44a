// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.Property;

// Invisible, no collision; gives light of its LEVEL.
public class LightBlock extends Block {
    public static final Property<Integer> LEVEL = new Property<>("level");

    public LightBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(LEVEL, 15));
    }
}
