/*
 * Declares the server config spec in four sections (companion, combat, follow, boss) and exposes
 * getters over it. Each getter returns the declared default while the spec is not loaded yet.
 * Several getters derive values instead of returning them directly. Parry chance grows with
 * friendship, follow distances shrink at friendship 60 and up, and teleport distance is kept
 * beyond run distance. apply copies the configured health and damage onto a non-boss companion's
 * attributes.
 */
package com.obsavik.narracompanion;

import com.obsavik.narracompanion.entity.NarraEntity;

import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.neoforge.common.ModConfigSpec;

/** Server configuration for companion stats, combat, following and boss forms. */
public final class NarraConfig {
    /**
     * Built once, at the end of the static block, from the builder below; the value getters check
     * its isLoaded state.
     */
    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.DoubleValue NORMAL_HEALTH, UNCHAINED_HEALTH, VOID_HEALTH;
    public static final ModConfigSpec.DoubleValue HEALTH;

    static {
        // The fields declared after this block are assigned here, which Java allows for
        // assignments to later-declared static fields.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        // push and pop nest keys, so this value is stored as companion.health.
        b.push("companion");
        HEALTH = b.comment("Non-boss maximum health. Existing companions retain their health percentage when this changes.")
                .defineInRange("health", 400.0, 20.0, 1000.0);
        DAMAGE = b.comment("Base damage, before held equipment and enchantments.")
                .defineInRange("attackDamage", 16.0, 1.0, 100.0);
        b.pop();

        b.push("combat");
        PARRY_CHANCE = b.defineInRange("parryChance", 0.25, 0.0, 1.0);
        // With the defaults, friendship 100 gives 0.25 plus 100 times 0.0025, which is 0.5.
        PARRY_FRIEND_BONUS = b.comment("Added probability per friendship point, capped at 100 percent overall.")
                .defineInRange("parryFriendshipBonus", 0.0025, 0.0, 0.01);
        PARRY_COOLDOWN = b.comment("Ticks; twenty ticks equal one second.")
                .defineInRange("parryCooldownTicks", 40, 5, 600);
        DODGE_COOLDOWN = b.defineInRange("dodgeCooldownTicks", 80, 20, 600);
        b.pop();

        b.push("follow");
        FOLLOW_START = b.defineInRange("startDistance", 3.5, 1.5, 20.0);
        FOLLOW_STOP = b.defineInRange("stopDistance", 2.5, 1.0, 10.0);
        RUN_DISTANCE = b.defineInRange("runDistance", 30.0, 12.0, 100.0);
        // teleportDistance() enforces this. For example, a runDistance of 60 with a
        // teleportDistance of 50 yields 61.
        TELEPORT_DISTANCE = b.comment("Always treated as at least one block beyond runDistance.")
                .defineInRange("teleportDistance", 50.0, 20.0, 256.0);
        b.pop();

        b.push("boss");
        NORMAL_HEALTH = b.defineInRange("normalHealth", 200.0, 20.0, 2000.0);
        UNCHAINED_HEALTH = b.defineInRange("unchainedHealth", 800.0, 20.0, 4000.0);
        VOID_HEALTH = b.defineInRange("voidHealth", 300.0, 20.0, 2000.0);
        IMPACT_CRATER = b.comment("Place the original broken portal/obsidian remains on Void Tome landing. Respects mobGriefing.")
                .define("impactCrater", true);
        b.pop();

        SPEC = b.build();
    }

    /**
     * Before the server config loads, these overloads return the declared default rather than the
     * live value.
     */
    private static double value(ModConfigSpec.DoubleValue v) { return SPEC.isLoaded() ? v.get() : v.getDefault(); }
    private static int value(ModConfigSpec.IntValue v) { return SPEC.isLoaded() ? v.get() : v.getDefault(); }

    /**
     * Form 3 reads unchained health and form 2 reads void health. Any other value, including 0 and
     * 1, reads normal health.
     */
    public static double bossHealth(int form) {
        return value(form == 3 ? UNCHAINED_HEALTH : form == 2 ? VOID_HEALTH : NORMAL_HEALTH);
    }

    public static double health() { return value(HEALTH); }
    /**
     * BooleanValue has no overload above, so its default is read here.
     */
    public static boolean impactCrater() { return SPEC.isLoaded() ? IMPACT_CRATER.get() : IMPACT_CRATER.getDefault(); }
    public static double damage() { return value(DAMAGE); }
    /**
     * Math.min caps the result at 1.0. For example, friendship 400 with the defaults gives 1.25,
     * which is returned as 1.0.
     */
    public static double parryChance(int friendship) {
        return Math.min(1.0, value(PARRY_CHANCE) + friendship * value(PARRY_FRIEND_BONUS));
    }
    public static int parryCooldown() { return value(PARRY_COOLDOWN); }
    public static int dodgeCooldown() { return value(DODGE_COOLDOWN); }
    /**
     * At friendship 60 or more the stop distance drops by 0.7, so the default 2.5 becomes 1.8. It
     * never goes below 1.0.
     */
    public static double followStop(int friendship) {
        return Math.max(1.0, value(FOLLOW_STOP) - (friendship >= 60 ? 0.7 : 0.0));
    }
    /**
     * Start is kept at least 0.5 above stop. With the defaults at friendship 60, start is 2.8
     * against stop 1.8. A configured start of 1.5 with stop 2.5 gives 3.0.
     */
    public static double followStart(int friendship) {
        return Math.max(followStop(friendship) + 0.5, value(FOLLOW_START) - (friendship >= 60 ? 0.7 : 0.0));
    }
    public static double runDistance() { return value(RUN_DISTANCE); }
    public static double teleportDistance() { return Math.max(runDistance() + 1.0, value(TELEPORT_DISTANCE)); }

    /** Applies configured health and damage to non-boss companions; boss forms keep their own health. */
    public static void apply(NarraEntity n) {
        if (n.isBoss()) return;
        AttributeInstance health = n.getAttribute(Attributes.MAX_HEALTH);
        AttributeInstance damage = n.getAttribute(Attributes.ATTACK_DAMAGE);
        // The health fraction is taken before the base value changes, so 200 of 400 becomes 250 of
        // 500 when the configured health is raised to 500.
        if (health.getBaseValue() != health()) {
            float fraction = n.getHealth() / n.getMaxHealth();
            health.setBaseValue(health()); n.setHealth(fraction * n.getMaxHealth());
        }
        // Damage is written only when it differs, and no fraction is involved.
        if (damage.getBaseValue() != damage()) damage.setBaseValue(damage());
    }

    public static final ModConfigSpec.DoubleValue PARRY_CHANCE;
    public static final ModConfigSpec.DoubleValue PARRY_FRIEND_BONUS;
    public static final ModConfigSpec.DoubleValue FOLLOW_START;
    public static final ModConfigSpec.DoubleValue FOLLOW_STOP;
    public static final ModConfigSpec.DoubleValue RUN_DISTANCE;
    public static final ModConfigSpec.DoubleValue TELEPORT_DISTANCE;
    public static final ModConfigSpec.DoubleValue DAMAGE;
    public static final ModConfigSpec.IntValue PARRY_COOLDOWN;
    public static final ModConfigSpec.IntValue DODGE_COOLDOWN;
    public static final ModConfigSpec.BooleanValue IMPACT_CRATER;
}
