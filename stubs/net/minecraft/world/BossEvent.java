// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world;

import net.minecraft.network.chat.Component;

// A boss bar: its name, colour, style and how full it is.
public abstract class BossEvent {
    protected Component name;
    protected float progress = 1.0F;
    protected final BossBarColor color;
    protected final BossBarOverlay overlay;

    protected BossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        this.name = name;
        this.color = color;
        this.overlay = overlay;
    }

    public Component getName() { return name; }
    public void setName(Component name) { this.name = name; }
    public float getProgress() { return progress; }
    public void setProgress(float progress) { this.progress = progress; }

    /**
     * Only PURPLE here; Minecraft has six more.
     */
    public enum BossBarColor { PURPLE }

    public enum BossBarOverlay { PROGRESS }
}
