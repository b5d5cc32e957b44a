// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.client;

/** How far the frame is between the last tick and the next one. */
public class DeltaTracker {
    private final float partialTick;

    public DeltaTracker(float partialTick) { this.partialTick = partialTick; }

    /**
     * Ignores runsNormally and returns one fixed value, unlike Minecraft's timer.
     */
    public float getGameTimeDeltaPartialTick(boolean runsNormally) { return partialTick; }
}
