// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

// Each registers itself as minecraft:<lower_name> when this class initialises.
public class SoundEvents {
    public static final SoundEvent ALLAY_ITEM_GIVEN = register("allay_item_given");
    public static final SoundEvent BEACON_POWER_SELECT = register("beacon_power_select");
    public static final SoundEvent ENDERMAN_TELEPORT = register("enderman_teleport");
    public static final SoundEvent EVOKER_CAST_SPELL = register("evoker_cast_spell");
    public static final SoundEvent EVOKER_PREPARE_ATTACK = register("evoker_prepare_attack");
    public static final SoundEvent EVOKER_PREPARE_SUMMON = register("evoker_prepare_summon");
    public static final SoundEvent FISHING_BOBBER_RETRIEVE = register("fishing_bobber_retrieve");
    public static final SoundEvent FISHING_BOBBER_THROW = register("fishing_bobber_throw");
    public static final SoundEvent GENERIC_DRINK = register("generic_drink");
    public static final SoundEvent GENERIC_EAT = register("generic_eat");
    public static final SoundEvent ITEM_PICKUP = register("item_pickup");
    public static final SoundEvent PLAYER_DEATH = register("player_death");
    public static final SoundEvent PLAYER_HURT = register("player_hurt");
    public static final SoundEvent PORTAL_TRIGGER = register("portal_trigger");
    public static final SoundEvent TOTEM_USE = register("totem_use");
    public static final SoundEvent TRIDENT_HIT = register("trident_hit");
    public static final SoundEvent WARDEN_HEARTBEAT = register("warden_heartbeat");
    public static final SoundEvent WARDEN_ROAR = register("warden_roar");
    public static final SoundEvent WITHER_SPAWN = register("wither_spawn");
    public static final Holder.Reference<SoundEvent> GENERIC_EXPLODE = holder("generic_explode");
    public static final Holder.Reference<SoundEvent> NOTE_BLOCK_CHIME = holder("note_block_chime");
    public static final Holder.Reference<SoundEvent> NOTE_BLOCK_PLING = holder("note_block_pling");
    public static final Holder.Reference<SoundEvent> RESPAWN_ANCHOR_DEPLETE = holder("respawn_anchor_deplete");

    /**
     * Unlike the game, whose sound ids are dotted paths such as a source group followed by the
     * sound name, each id here is just the field name in lower case. A lookup by the game's own
     * sound id therefore finds nothing in this registry.
     */
    private static SoundEvent register(String name) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        return Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
    }

    private static Holder.Reference<SoundEvent> holder(String name) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        return Registry.registerForHolder(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
    }
}
