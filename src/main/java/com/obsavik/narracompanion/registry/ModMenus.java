/*
 * Registers the companion's menu type; IMenuTypeExtension.create builds it from the NarraMenu
 * constructor that also reads extra buffer data sent by the server when the menu opens.
 */
package com.obsavik.narracompanion.registry;

import com.obsavik.narracompanion.menu.NarraMenu;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModMenus {
	public static final DeferredRegister<MenuType<?>> MENUS =
			DeferredRegister.create(Registries.MENU, "narracompanion");
	public static final Supplier<MenuType<NarraMenu>> NARRA =
			MENUS.register("narra", () -> IMenuTypeExtension.create(NarraMenu::new));

	private ModMenus() {}
}
