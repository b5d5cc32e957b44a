/*
 * Registers every mod item: spawn eggs for each entity type, three eggs that spawn the companion
 * in a fixed form, plain and behavior items, and a storage item in empty and full states. Eggs
 * point at ModEntities suppliers, so entity types must be registered alongside. Spawn-egg colors
 * are given as base and spot RGB values.
 */
package com.obsavik.narracompanion.registry;

import com.obsavik.narracompanion.item.NarraJournalItem;
import com.obsavik.narracompanion.item.NarraRecallItem;
import com.obsavik.narracompanion.item.NarraStorageItem;

import java.util.function.Supplier;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {
	public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, "narracompanion");

	public static final Supplier<Item> NARRA_SPAWN_EGG = ITEMS.register("narra_spawn_egg",
			() -> new DeferredSpawnEggItem(ModEntities.NARRA, 0x17131F, 0xC9B6DC,
					new Item.Properties()));

	public static final Supplier<Item> BLACK_ALLAY_SPAWN_EGG = ITEMS.register("black_allay_spawn_egg",
			() -> new DeferredSpawnEggItem(ModEntities.BLACK_ALLAY, 0x17131F, 0x9174C7,
					new Item.Properties()));

	/**
	 * A plain item with no behavior of its own.
	 */
	public static final Supplier<Item> COLD_HEART = ITEMS.register("narra_cold_heart",
			() -> new Item(new Item.Properties()));

	public static final Supplier<Item> STORY_JOURNAL = ITEMS.register("story_journal",
			() -> new NarraJournalItem(new Item.Properties().stacksTo(1)));

	public static final Supplier<Item> VOID_TOME = ITEMS.register("void_tome",
			() -> new NarraRecallItem(new Item.Properties().stacksTo(1)));
	/**
	 * The empty and full icons share the NarraStorageItem class and differ only in the boolean
	 * flag, false for empty and true for full.
	 */
	public static final Supplier<Item> NARRA_ICON_EMPTY = ITEMS.register("narra_icon_empty",
			() -> new NarraStorageItem(new Item.Properties().stacksTo(1), false));
	public static final Supplier<Item> NARRA_ICON_FULL = ITEMS.register("narra_icon_full",
			() -> new NarraStorageItem(new Item.Properties().stacksTo(1), true));

	public static final Supplier<Item> VOID_PHANTOM_EGG = ITEMS.register("void_phantom_spawn_egg",
			() -> new DeferredSpawnEggItem(ModEntities.VOID_PHANTOM, 0x18122F, 0x7C5FAF,
					new Item.Properties()));

	public static final Supplier<Item> VOID_PHANTOM_GIANT_EGG = ITEMS.register("void_phantom_giant_spawn_egg",
			() -> new DeferredSpawnEggItem(ModEntities.VOID_PHANTOM_GIANT, 0x18122F, 0x4F386F,
					new Item.Properties()));
	public static final Supplier<Item> VOID_PHANTOM_BOMBER_EGG =
			ITEMS.register("void_phantom_bomber_spawn_egg", () -> new DeferredSpawnEggItem(
					ModEntities.VOID_PHANTOM_BOMBER, 0x18122F, 0xCF63E4, new Item.Properties()));
	public static final Supplier<Item> VOID_PHANTOM_CAPTAIN_EGG =
			ITEMS.register("void_phantom_captain_spawn_egg", () -> new DeferredSpawnEggItem(
					ModEntities.VOID_PHANTOM_CAPTAIN, 0x18122F, 0xCFC06F, new Item.Properties()));

	/** Belirli formda doğan Narra yumurtası; form ENTITY_DATA bileşeniyle taşınır. */
	private static Supplier<Item> formEgg(String name, int bossForm, int base, int overlay) {
		// The tag is built inside the supplier, so each egg gets its own ENTITY_DATA; "id" names
		// the companion entity type, BossForm selects the form, and FormSchema is fixed at 1.
		return ITEMS.register(name, () -> {
			var tag = new CompoundTag();
			tag.putString("id", "narracompanion:narra");
			tag.putInt("BossForm", bossForm);
			tag.putInt("FormSchema", 1);
			// Only form 3 also carries NarraBookArrival.
			if (bossForm == 3) tag.putBoolean("NarraBookArrival", true);
			return new DeferredSpawnEggItem(ModEntities.NARRA, base, overlay, new Item.Properties()
					.component(DataComponents.ENTITY_DATA, CustomData.of(tag)));
		});
	}

	/**
	 * Form numbers do not follow declaration order: normal is 1, unchained is 3 and void is 2.
	 */
	public static final Supplier<Item> NARRA_NORMAL_EGG = formEgg("narra_normal_spawn_egg",
			1, 0x242032, 0xB9B2BE);
	public static final Supplier<Item> NARRA_UNCHAINED_EGG = formEgg("narra_unchained_spawn_egg",
			3, 0x20182F, 0x9650BF);
	public static final Supplier<Item> NARRA_VOID_EGG = formEgg("narra_void_spawn_egg",
			2, 0xB0AE53, 0x645E43);

	private ModItems() {}
}
