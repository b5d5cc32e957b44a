// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.item.component;

import java.util.List;

// explosions: one entry per firework star; only whether there are any matters here.
public record Fireworks(int flightDuration, List<Object> explosions) {
}
