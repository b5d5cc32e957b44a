/*
 * Registers a single creative tab placed after the vanilla spawn-egg tab, with the default Narra
 * spawn egg as its icon. Items are fetched through their suppliers inside lambdas, because they
 * exist only after item registration has run.
 */
package com.obsavik.narracompanion.registry;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModCreativeTabs {
	public static final DeferredRegister<CreativeModeTab> TABS =
			DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "narracompanion");
	public static final Supplier<CreativeModeTab> NARRA = TABS.register("narra",
			() -> CreativeModeTab.builder()
					.title(Component.translatable("itemGroup.narracompanion"))
					.icon(() -> ModItems.NARRA_SPAWN_EGG.get().getDefaultInstance())
					.withTabsBefore(CreativeModeTabs.SPAWN_EGGS)
					.displayItems((parameters, output) -> {
						// Entries appear in the order they are accepted; NARRA_ICON_FULL is not
						// listed, only the empty icon.
						output.accept(ModItems.NARRA_SPAWN_EGG.get());
						output.accept(ModItems.NARRA_NORMAL_EGG.get());
						output.accept(ModItems.NARRA_UNCHAINED_EGG.get());
						output.accept(ModItems.NARRA_VOID_EGG.get());
						output.accept(ModItems.BLACK_ALLAY_SPAWN_EGG.get());
						output.accept(ModItems.VOID_PHANTOM_EGG.get());
						output.accept(ModItems.VOID_PHANTOM_GIANT_EGG.get());
						output.accept(ModItems.VOID_PHANTOM_BOMBER_EGG.get());
						output.accept(ModItems.VOID_PHANTOM_CAPTAIN_EGG.get());
						output.accept(ModItems.COLD_HEART.get());
						output.accept(ModItems.VOID_TOME.get());
						output.accept(ModItems.STORY_JOURNAL.get());
						output.accept(ModItems.NARRA_ICON_EMPTY.get());
					})
					.build());

	/**
	 * Static-only holder.
	 */
	private ModCreativeTabs() {}
}
