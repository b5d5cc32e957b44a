// Stand-in for the host (NeoForge), not the real class: only what the mod uses.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.DeltaTracker;
import net.neoforged.bus.api.Event;

import org.joml.Matrix4f;

public class RenderLevelStageEvent extends Event {
    private final Stage stage;
    private final DeltaTracker partialTick;
    private final Matrix4f modelViewMatrix;

    public RenderLevelStageEvent(Stage stage, DeltaTracker partialTick, Matrix4f modelViewMatrix) {
        this.stage = stage;
        this.partialTick = partialTick;
        this.modelViewMatrix = modelViewMatrix;
    }

    public Stage getStage() { return stage; }

    public DeltaTracker getPartialTick() { return partialTick; }

    public Matrix4f getModelViewMatrix() { return modelViewMatrix; }

    /**
     * Only AFTER_SKY exists here; NeoForge's Stage is a class holding many stages.
     */
    public enum Stage { AFTER_SKY }
}
