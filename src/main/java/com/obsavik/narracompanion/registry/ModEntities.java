/*
 * Registers the mod's entity types: the companion, a small allay-like creature, four phantom
 * variants, two more void monsters and a fishing hook. Each entry defers building its EntityType
 * until registration through a supplier; sizes are hitbox width and height in blocks, and tracking
 * ranges are in chunks.
 */
package com.obsavik.narracompanion.registry;

import com.obsavik.narracompanion.entity.BlackAllayEntity;
import com.obsavik.narracompanion.entity.NarraEntity;
import com.obsavik.narracompanion.entity.NarraFishingHook;
import com.obsavik.narracompanion.entity.VoidPhantomEntity;
import com.obsavik.narracompanion.entity.VoidSentinelEntity;
import com.obsavik.narracompanion.entity.VoidWraithEntity;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModEntities {
	public static final DeferredRegister<EntityType<?>> ENTITIES =
			DeferredRegister.create(Registries.ENTITY_TYPE, "narracompanion");

	/**
	 * The companion is a CREATURE with a 0.4 by 1.9 block hitbox, tracked by clients within 10
	 * chunks.
	 */
	public static final Supplier<EntityType<NarraEntity>> NARRA = ENTITIES.register("narra",
			() -> EntityType.Builder.of(NarraEntity::new, MobCategory.CREATURE)
					.sized(0.4F, 1.9F).clientTrackingRange(10)
					.build("narra"));

	public static final Supplier<EntityType<BlackAllayEntity>> BLACK_ALLAY = ENTITIES.register(
			"black_allay_clone",
			() -> EntityType.Builder.of(BlackAllayEntity::new, MobCategory.CREATURE)
					.sized(0.35F, 0.6F).clientTrackingRange(8)
					.build("black_allay_clone"));

	/**
	 * Shared builder for phantom variants: all four use the same entity class, the MONSTER
	 * category and a 12-chunk tracking range, and differ only in registry name and hitbox size.
	 */
	private static Supplier<EntityType<VoidPhantomEntity>> phantom(String name, float width, float height) {
		return ENTITIES.register(name, () -> EntityType.Builder.of(VoidPhantomEntity::new,
				MobCategory.MONSTER).sized(width, height).clientTrackingRange(12).build(name));
	}

	/**
	 * The giant variant is exactly twice this base size in both dimensions, 1.8 by 0.9 against 0.9
	 * by 0.5 rounded up.
	 */
	public static final Supplier<EntityType<VoidPhantomEntity>> VOID_PHANTOM = phantom("void_phantom", 0.9F, 0.5F);
	public static final Supplier<EntityType<VoidPhantomEntity>> VOID_PHANTOM_GIANT =
			phantom("void_phantom_giant", 1.8F, 0.9F);
	public static final Supplier<EntityType<VoidPhantomEntity>> VOID_PHANTOM_BOMBER =
			phantom("void_phantom_bomber", 1.4F, 0.8F);
	public static final Supplier<EntityType<VoidPhantomEntity>> VOID_PHANTOM_CAPTAIN =
			phantom("void_phantom_captain", 1.1F, 0.6F);
	public static final Supplier<EntityType<VoidWraithEntity>> VOID_WRAITH = ENTITIES.register(
			"void_wraith",
			() -> EntityType.Builder.of(VoidWraithEntity::new, MobCategory.MONSTER)
					.sized(0.4F, 0.3F).clientTrackingRange(10)
					.build("void_wraith"));
	public static final Supplier<EntityType<VoidSentinelEntity>> VOID_SENTINEL = ENTITIES.register(
			"void_sentinel",
			() -> EntityType.Builder.of(VoidSentinelEntity::new, MobCategory.MONSTER)
					.sized(1.4F, 0.9F).clientTrackingRange(10)
					.build("void_sentinel"));
	/**
	 * The hook is MISC, is tracked within 8 chunks, and has its position sent to clients every 2
	 * ticks through updateInterval.
	 */
	public static final Supplier<EntityType<NarraFishingHook>> FISHING_HOOK = ENTITIES.register(
			"companion_fishing_hook",
			() -> EntityType.Builder.<NarraFishingHook>of(NarraFishingHook::new, MobCategory.MISC)
					.sized(0.25F, 0.25F).clientTrackingRange(8).updateInterval(2)
					.build("companion_fishing_hook"));

	/**
	 * Static-only holder.
	 */
	private ModEntities() {}
}
