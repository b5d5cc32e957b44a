// Stand-in for the host (NeoForge), not the real class: only what the mod uses.
package net.neoforged.neoforge.common;

public class ItemAbilities {
    public static final ItemAbility FISHING_ROD_CAST = new ItemAbility("fishing_rod_cast");
}
