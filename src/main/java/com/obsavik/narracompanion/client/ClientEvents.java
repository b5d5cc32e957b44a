/*
 * Registers client-only hooks on the mod event bus: item tint colours for the three eggs,
 * sprite-based particle providers, the mod's key mappings and the screen that opens for the Narra
 * menu.
 */
package com.obsavik.narracompanion.client;

import com.obsavik.narracompanion.registry.ModItems;
import com.obsavik.narracompanion.registry.ModMenus;
import com.obsavik.narracompanion.registry.ModParticles;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

@EventBusSubscriber(modid = "narracompanion", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientEvents {
    @SubscribeEvent
    public static void eggColors(RegisterColorHandlersEvent.Item event) {
        // Returns opaque white for every tint layer, so the three eggs draw with their textures'
        // own colours.
        event.register((stack, tint) -> 0xffffffff,
                ModItems.NARRA_SPAWN_EGG.get(),
                ModItems.NARRA_NORMAL_EGG.get(),
                ModItems.NARRA_UNCHAINED_EGG.get());
    }

    @SubscribeEvent
    public static void particles(RegisterParticleProvidersEvent event) {
        event.registerSpriteSet(ModParticles.FROST_BREATH.get(), FrostBreathParticle.Provider::new);
        event.registerSpriteSet(ModParticles.FOOTPRINT.get(), FootprintParticle.Provider::new);
    }

    @SubscribeEvent
    public static void keys(RegisterKeyMappingsEvent event) {
        event.register(NarraKeys.MARK);
        event.register(NarraKeys.STOP);
    }

    @SubscribeEvent
    public static void screens(RegisterMenuScreensEvent event) {
        // Binds the menu type to its screen, so opening that menu on the client shows a
        // NarraScreen.
        event.register(ModMenus.NARRA.get(), (menu, inventory, title) ->
                new NarraScreen(menu, inventory, title));
    }

}
