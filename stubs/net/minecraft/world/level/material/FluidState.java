// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.level.material;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class FluidState {
    public static final FluidState EMPTY = new FluidState(ResourceLocation.withDefaultNamespace("empty"), false);
    /**
     * Water is one source state here; vanilla also has flowing water states.
     */
    public static final FluidState WATER = new FluidState(ResourceLocation.withDefaultNamespace("water"), true);
    private final ResourceLocation fluid;
    private final boolean source;

    public FluidState(ResourceLocation fluid, boolean source) {
        this.fluid = fluid;
        this.source = source;
    }

    public boolean isEmpty() { return this == EMPTY; }
    public boolean isSource() { return source; }
    public boolean is(TagKey<Fluid> tag) { return tag.contains(fluid); }
}
