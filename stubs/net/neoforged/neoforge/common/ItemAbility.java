// Stand-in for the host (NeoForge), not the real class: only what the mod uses.
package net.neoforged.neoforge.common;

// Compared by name, so items can answer canPerformAction with equals.
public record ItemAbility(String name) {
}
