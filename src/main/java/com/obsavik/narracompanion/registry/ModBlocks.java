/*
 * Creates the mod's block register and one light block whose properties are a full copy of the
 * vanilla light block; the register has to be attached to the mod event bus before
 * COMPANION_LIGHT's supplier resolves.
 */
package com.obsavik.narracompanion.registry;

import com.obsavik.narracompanion.entity.NarraLightBlock;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlocks {
	public static final DeferredRegister<Block> BLOCKS =
			DeferredRegister.create(Registries.BLOCK, "narracompanion");
	public static final Supplier<Block> COMPANION_LIGHT = BLOCKS.register("companion_light",
			() -> new NarraLightBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.LIGHT)));
}
