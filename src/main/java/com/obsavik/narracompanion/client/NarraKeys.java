/*
 * Polls two key bindings at the end of each client tick and turns each press into an order packet
 * for the server: MARK sends order 0 and STOP sends order 1.
 */
package com.obsavik.narracompanion.client;

import com.obsavik.narracompanion.network.NarraCommands;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

/** Client keymaps for the two tactical orders (MARK=G, STOP=H). */
@EventBusSubscriber(modid = "narracompanion", value = Dist.CLIENT)
public final class NarraKeys {

    public static final KeyMapping MARK = new KeyMapping(
            "key.narracompanion.mark", GLFW.GLFW_KEY_G, "key.categories.narracompanion");
    public static final KeyMapping STOP = new KeyMapping(
            "key.narracompanion.stop", GLFW.GLFW_KEY_H, "key.categories.narracompanion");

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Orders are sent only while a player is in a world and no screen is open, so keys typed
        // into a menu or chat give no orders.
        if (mc.player == null || mc.screen != null) {
            return;
        }
        // Looping drains every queued click, so two presses within one tick send two packets.
        while (MARK.consumeClick()) {
            PacketDistributor.sendToServer(new NarraCommands.Order(0));
        }
        while (STOP.consumeClick()) {
            PacketDistributor.sendToServer(new NarraCommands.Order(1));
        }
    }
}
