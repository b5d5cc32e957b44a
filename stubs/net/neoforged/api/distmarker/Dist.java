// Stand-in for the host (NeoForge), not the real class: only what the mod uses.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER
}
