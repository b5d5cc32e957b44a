/*
 * Registers two simple particle types, a snow footprint and a frost breath, with no extra data;
 * the false argument leaves them subject to the client's normal particle limits.
 */
package com.obsavik.narracompanion.registry;

import java.util.function.Supplier;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModParticles {
	public static final DeferredRegister<ParticleType<?>> PARTICLES =
			DeferredRegister.create(Registries.PARTICLE_TYPE, "narracompanion");
	public static final Supplier<SimpleParticleType> FOOTPRINT = PARTICLES.register(
			"snow_footprint", () -> new SimpleParticleType(false));
	public static final Supplier<SimpleParticleType> FROST_BREATH = PARTICLES.register(
			"frost_breath", () -> new SimpleParticleType(false));
}
