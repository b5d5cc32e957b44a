/*
 * Summons a new companion in a boss state from a consumable item. On the server it places the
 * companion four blocks ahead of the player, facing back toward them, and targets the player. One
 * item is used and a 100-tick cooldown is set. This happens only if the spot is free and has solid
 * ground under it.
 */
package com.obsavik.narracompanion.item;

import com.obsavik.narracompanion.entity.NarraEntity;
import com.obsavik.narracompanion.registry.ModEntities;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class NarraRecallItem extends Item {

    public NarraRecallItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!(level instanceof ServerLevel serverLevel)) {
            // The client only reports success; the entity is spawned and the item used on the
            // server.
            return InteractionResultHolder.sidedSuccess(stack, true);
        }

        // Only the horizontal look direction counts. Looking straight up or down leaves it near
        // zero, so normalize yields zero and the spot becomes the player's own position.
        Vec3 forward = new Vec3(player.getLookAngle().x, 0D, player.getLookAngle().z).normalize();
        Vec3 spot = player.position().add(forward.scale(4D));
        NarraEntity narra = ModEntities.NARRA.get().create(serverLevel);
        if (narra == null) {
            return InteractionResultHolder.fail(stack);
        }
        narra.moveTo(spot.x, spot.y, spot.z, player.getYRot() + 180F, 0F);
        // The entity is positioned first so the collision and ground checks test its real box at
        // the target spot; a failure shows an action-bar message and uses nothing.
        if (!serverLevel.noCollision(narra) || !serverLevel.getBlockState(narra.blockPosition().below()).isSolid()) {
            player.displayClientMessage(Component.translatable("narra.need_space"), true);
            return InteractionResultHolder.fail(stack);
        }

        // The boss state is turned on before the entity joins the level.
        narra.enableBoss();
        if (!serverLevel.addFreshEntity(narra)) {
            return InteractionResultHolder.fail(stack);
        }

        narra.voidStory.arrivalFromTome();
        narra.setTarget(player);
        serverLevel.sendParticles(ParticleTypes.PORTAL, spot.x, spot.y + 1D, spot.z, 60, 1D, 1D, 1D, 0.1D);

        // Creative players keep the item but still get the cooldown.
        if (!player.getAbilities().instabuild) {
            stack.shrink(1);
        }
        player.getCooldowns().addCooldown(this, 100);
        return InteractionResultHolder.success(stack);
    }
}
