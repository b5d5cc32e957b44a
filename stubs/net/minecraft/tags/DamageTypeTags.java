// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.tags;

import net.minecraft.world.damagesource.DamageType;

public interface DamageTypeTags {
    TagKey<DamageType> BYPASSES_INVULNERABILITY = TagKey.of("bypasses_invulnerability", "fell_out_of_world", "generic_kill");
    TagKey<DamageType> BYPASSES_ARMOR = TagKey.of("bypasses_armor", "on_fire", "in_wall", "cramming", "drown", "fly_into_wall", "generic",
            "wither", "dragon_breath", "starve", "fall", "freeze", "stalagmite", "magic", "indirect_magic", "fell_out_of_world",
            "generic_kill", "sonic_boom", "outside_border");
}
