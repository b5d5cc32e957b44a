/*
 * Companion light block that checks on each scheduled tick whether it is still wanted.
 */
package com.obsavik.narracompanion.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public final class NarraLightBlock extends LightBlock
{
    public NarraLightBlock(final BlockBehaviour.Properties properties) { super(properties); }

    @Override
    protected void tick(final BlockState state, final ServerLevel level, final BlockPos pos,
                        final RandomSource random)
    {
        // It stays while a living companion within 4 blocks reports holding its torch and its
        // lantern points at this exact position. It then checks again in 20 ticks; otherwise it
        // removes itself.
        final boolean held = !level.getEntitiesOfClass(NarraEntity.class,
            new AABB(pos).inflate(4.0D),
            narra -> narra.isAlive()
                && narra.holdingTorch()
                && pos.equals(narra.lantern.position())).isEmpty();
        if (held) level.scheduleTick(pos, this, 20);
        else level.removeBlock(pos, false);
    }
}
