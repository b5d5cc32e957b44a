// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.item;

import java.util.List;
import java.util.Optional;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.Fireworks;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.block.Blocks;

// The vanilla items the mod and the host use, registered as minecraft:<lower_name>.
public class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item AMETHYST_SHARD = item("amethyst_shard");
    public static final Item COPPER_INGOT = item("copper_ingot");
    public static final Item DIAMOND = item("diamond");
    public static final Item EMERALD = item("emerald");
    public static final Item GOLD_INGOT = item("gold_ingot");
    public static final Item IRON_INGOT = item("iron_ingot");
    public static final Item LAPIS_LAZULI = item("lapis_lazuli");
    public static final Item NETHERITE_INGOT = item("netherite_ingot");
    public static final Item NETHERITE_SCRAP = item("netherite_scrap");
    public static final Item QUARTZ = item("quartz");
    public static final Item RAW_COPPER = item("raw_copper");
    public static final Item RAW_GOLD = item("raw_gold");
    public static final Item RAW_IRON = item("raw_iron");
    public static final Item GLASS_BOTTLE = item("glass_bottle");
    public static final Item NAUTILUS_SHELL = item("nautilus_shell");
    public static final Item NAME_TAG = item("name_tag");
    public static final Item ENCHANTED_BOOK = register("enchanted_book", new Item(new Item.Properties().stacksTo(1)));
    public static final Item MUSIC_DISC_CAT = register("music_disc_cat", new Item(new Item.Properties().stacksTo(1)));
    public static final Item SADDLE = register("saddle", new Item(new Item.Properties().stacksTo(1)));
    public static final Item TOTEM_OF_UNDYING = register("totem_of_undying", new Item(new Item.Properties().stacksTo(1)));
    /**
     * A plain Item here, so using it does nothing; the game's bow is a BowItem that draws and
     * shoots arrows.
     */
    public static final Item BOW = register("bow", new Item(new Item.Properties().durability(384)));
    /**
     * Also a plain Item with no attack modifiers, unlike the game's TridentItem, which can be
     * thrown and raises attack damage and speed.
     */
    public static final Item TRIDENT = register("trident", new Item(new Item.Properties().durability(250)));
    public static final Item FISHING_ROD = register("fishing_rod", new FishingRodItem(new Item.Properties().durability(64)));
    public static final Item ELYTRA = register("elytra", new ElytraItem(new Item.Properties().durability(432)));
    public static final Item FIREWORK_ROCKET = register("firework_rocket",
            new Item(new Item.Properties().component(DataComponents.FIREWORKS, new Fireworks(1, List.of()))));
    public static final Item POTION = register("potion",
            new Item(new Item.Properties().stacksTo(1).component(DataComponents.POTION_CONTENTS, new PotionContents(List.of()))));
    /**
     * Carries only the attack damage modifier; the game's netherite sword also has an attack speed
     * modifier of -2.4 and resists fire.
     */
    public static final Item NETHERITE_SWORD = register("netherite_sword", new SwordItem(new Item.Properties().durability(2031)
            .attributes(new ItemAttributeModifiers(List.of(new ItemAttributeModifiers.Entry(Attributes.ATTACK_DAMAGE,
                    new AttributeModifier(ResourceLocation.withDefaultNamespace("base_attack_damage"), 7.0, AttributeModifier.Operation.ADD_VALUE),
                    EquipmentSlot.MAINHAND))))));
    public static final Item DIAMOND_CHESTPLATE = register("diamond_chestplate",
            new ArmorItem(ArmorMaterials.DIAMOND, EquipmentSlot.CHEST, new Item.Properties().durability(528)));
    public static final Item LEATHER_CHESTPLATE = register("leather_chestplate",
            new ArmorItem(ArmorMaterials.LEATHER, EquipmentSlot.CHEST, new Item.Properties().durability(80)));

    // Food: nutrition and the saturation it gives.
    public static final Item BEEF = food("beef", 3, 1.8F);
    public static final Item COOKED_BEEF = food("cooked_beef", 8, 12.8F);
    public static final Item COD = food("cod", 2, 0.4F);
    public static final Item COOKED_COD = food("cooked_cod", 5, 6.0F);
    public static final Item SALMON = food("salmon", 2, 0.4F);
    public static final Item COOKED_SALMON = food("cooked_salmon", 6, 9.6F);
    public static final Item TROPICAL_FISH = food("tropical_fish", 1, 0.2F);
    /**
     * Eaten here with no effects; the game's pufferfish also gives poison, hunger and nausea.
     */
    public static final Item PUFFERFISH = food("pufferfish", 1, 0.2F);
    public static final Item BREAD = food("bread", 5, 6.0F);
    public static final Item COOKIE = food("cookie", 2, 0.4F);
    public static final Item PUMPKIN_PIE = food("pumpkin_pie", 8, 4.8F);
    public static final Item ROTTEN_FLESH = food("rotten_flesh", 4, 0.8F, new MobEffectInstance(MobEffects.HUNGER, 600), 0.8F);
    public static final Item SPIDER_EYE = food("spider_eye", 2, 3.2F, new MobEffectInstance(MobEffects.POISON, 100), 1.0F);
    /**
     * The game's poisonous potato also has a 60% chance of poison for 100 ticks (5 seconds), which
     * this stub leaves out.
     */
    public static final Item POISONOUS_POTATO = food("poisonous_potato", 2, 1.2F);
    /**
     * A plain Item, so eating it only feeds the eater; in the game, chorus fruit also teleports
     * whoever eats it.
     */
    public static final Item CHORUS_FRUIT = register("chorus_fruit", new Item(new Item.Properties()
            .food(new FoodProperties(4, 2.4F, true, Optional.empty(), List.of()))));

    // Block items (glow berries and redstone place their plant and wire blocks).
    public static final Item TORCH = register("torch", new BlockItem(Blocks.TORCH, new Item.Properties()));
    public static final Item IRON_BLOCK = register("iron_block", new BlockItem(Blocks.IRON_BLOCK, new Item.Properties()));
    public static final Item GLOW_BERRIES = register("glow_berries", new BlockItem(block("cave_vines"), new Item.Properties().food(new FoodProperties(2, 0.4F))));
    public static final Item REDSTONE = register("redstone", new BlockItem(block("redstone_wire"), new Item.Properties()));
    public static final Item ANCIENT_DEBRIS = blockItem("ancient_debris");
    public static final Item CHEST = blockItem("chest");
    public static final Item COAL_BLOCK = blockItem("coal_block");
    public static final Item COPPER_BLOCK = blockItem("copper_block");
    public static final Item DIAMOND_BLOCK = blockItem("diamond_block");
    public static final Item EMERALD_BLOCK = blockItem("emerald_block");
    public static final Item GOLD_BLOCK = blockItem("gold_block");
    public static final Item LAPIS_BLOCK = blockItem("lapis_block");
    public static final Item NETHERITE_BLOCK = blockItem("netherite_block");
    public static final Item RAW_COPPER_BLOCK = blockItem("raw_copper_block");
    public static final Item RAW_GOLD_BLOCK = blockItem("raw_gold_block");
    public static final Item RAW_IRON_BLOCK = blockItem("raw_iron_block");
    public static final Item REDSTONE_BLOCK = blockItem("redstone_block");
    public static final Item DANDELION = blockItem("dandelion");
    public static final Item POPPY = blockItem("poppy");

    private static Item item(String name) { return register(name, new Item(new Item.Properties())); }

    private static Item food(String name, int nutrition, float saturation) {
        return register(name, new Item(new Item.Properties().food(new FoodProperties(nutrition, saturation))));
    }

    // Food that may give an effect when eaten, with that chance.
    private static Item food(String name, int nutrition, float saturation, MobEffectInstance effect, float chance) {
        return register(name, new Item(new Item.Properties().food(new FoodProperties(nutrition, saturation, false, Optional.empty(),
                List.of(new FoodProperties.PossibleEffect(effect, chance))))));
    }

    // The block of that name, or air when the world stand-in has no such block.
    private static net.minecraft.world.level.block.Block block(String name) {
        return BuiltInRegistries.BLOCK.get(ResourceLocation.withDefaultNamespace(name));
    }

    private static Item blockItem(String name) { return register(name, new BlockItem(block(name), new Item.Properties())); }

    private static Item register(String name, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), item);
    }
}
