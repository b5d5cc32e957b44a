/*
 * Registers the companion's sound events, all in the mod namespace, and provides a check that
 * recognizes any of the three laugh variants. Each event is created with variable range, so the
 * distance at which it can be heard scales with playback volume. Suppliers resolve only after the
 * register has run on the mod event bus.
 */
package com.obsavik.narracompanion.registry;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModSounds {
	public static final DeferredRegister<SoundEvent> SOUNDS =
			DeferredRegister.create(Registries.SOUND_EVENT, "narracompanion");

	public static final Supplier<SoundEvent> NARRA_IDLE = register("narra.idle");
	public static final Supplier<SoundEvent> SWING_RIGHT = register("narra.swing_right");
	public static final Supplier<SoundEvent> SWING_LEFT = register("narra.swing_left");
	public static final Supplier<SoundEvent> SWING_DOWNWARD = register("narra.swing_downward");
	public static final Supplier<SoundEvent> SWING_UPWARD = register("narra.swing_upward");
	public static final Supplier<SoundEvent> SWING_LEFTWARD = register("narra.swing_leftward");
	public static final Supplier<SoundEvent> SWING_RIGHTWARD = register("narra.swing_rightward");
	public static final Supplier<SoundEvent> BOSS_MUSIC = register("narra.boss_music");
	public static final Supplier<SoundEvent> DEFEAT_PEACE = register("narra.defeat_peace");
	public static final Supplier<SoundEvent> UNCHAINED_LAUGH = register("narra.unchained_laugh");
	public static final Supplier<SoundEvent> UNCHAINED_MUSIC = register("narra.unchained_music");
	public static final Supplier<SoundEvent> UNCHAINED_LAUGH_2 = register("narra.unchained_laugh_2");
	public static final Supplier<SoundEvent> UNCHAINED_LAUGH_3 = register("narra.unchained_laugh_3");

	/**
	 * Identity comparison works because each registered event exists as one instance; any of the
	 * three laughs returns true, and any other sound returns false.
	 */
	public static boolean isUnchainedLaugh(SoundEvent sound) {
		return sound == UNCHAINED_LAUGH.get() || sound == UNCHAINED_LAUGH_2.get()
				|| sound == UNCHAINED_LAUGH_3.get();
	}

	/**
	 * The registry name and the sound id are the same string, so "narra.idle" becomes
	 * narracompanion:narra.idle.
	 */
	private static Supplier<SoundEvent> register(String name) {
		return SOUNDS.register(name, () -> SoundEvent.createVariableRangeEvent(
				ResourceLocation.fromNamespaceAndPath("narracompanion", name)));
	}

	private ModSounds() {}
}
