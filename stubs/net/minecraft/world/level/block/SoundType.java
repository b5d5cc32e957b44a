// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public class SoundType {
    public static final SoundType STONE = new SoundType("stone"), WOOD = new SoundType("wood"), GRAVEL = new SoundType("gravel"),
            GRASS = new SoundType("grass"), GLASS = new SoundType("glass"), SNOW = new SoundType("snow"),
            METAL = new SoundType("metal"), SAND = new SoundType("sand");
    private final SoundEvent stepSound;

    private SoundType(String name) { stepSound = SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("block." + name + ".step")); }

    public float getVolume() { return 1.0F; }
    /**
     * Always 1 here, though vanilla's metal sound type has pitch 1.5.
     */
    public float getPitch() { return 1.0F; }
    public SoundEvent getStepSound() { return stepSound; }
}
