// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.Holder;

public class Attributes {
    private static final Map<String, Holder<Attribute>> BY_ID = new HashMap<>();

    public static final Holder<Attribute> ARMOR = make("generic.armor", 0.0, 0.0, 30.0);
    public static final Holder<Attribute> ARMOR_TOUGHNESS = make("generic.armor_toughness", 0.0, 0.0, 20.0);
    public static final Holder<Attribute> ATTACK_DAMAGE = make("generic.attack_damage", 2.0, 0.0, 2048.0);
    public static final Holder<Attribute> FLYING_SPEED = make("generic.flying_speed", 0.4, 0.0, 1024.0);
    public static final Holder<Attribute> FOLLOW_RANGE = make("generic.follow_range", 32.0, 0.0, 2048.0);
    public static final Holder<Attribute> KNOCKBACK_RESISTANCE = make("generic.knockback_resistance", 0.0, 0.0, 1.0);
    public static final Holder<Attribute> MAX_HEALTH = make("generic.max_health", 20.0, 1.0, 1024.0);
    public static final Holder<Attribute> MOVEMENT_SPEED = make("generic.movement_speed", 0.7, 0.0, 1024.0);

    private static Holder<Attribute> make(String id, double defaultValue, double min, double max) {
        // These holders are direct, not registered as Minecraft's are, so they carry no registry
        // key.
        Holder<Attribute> attribute = Holder.direct(new Attribute(id, defaultValue, min, max));
        BY_ID.put(id, attribute);
        return attribute;
    }

    // Host: an attribute by its id, for saved item modifiers.
    public static Holder<Attribute> byId(String id) { return BY_ID.get(id); }
}
