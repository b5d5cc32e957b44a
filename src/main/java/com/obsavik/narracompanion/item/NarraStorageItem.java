/*
 * Moves an owned companion in and out of an item. One class serves both variants and is told apart
 * by filled. The empty icon, used on the companion, saves the entity and the owner's UUID into the
 * held stack's custom data, then removes it from the world. The full icon restores the companion
 * two blocks ahead of its owner, and only if no entity with the saved UUID is loaded in any level.
 * Each direction swaps the held stack for the other variant.
 */
package com.obsavik.narracompanion.item;

import com.obsavik.narracompanion.entity.NarraEntity;
import com.obsavik.narracompanion.menu.NarraMenu;
import com.obsavik.narracompanion.registry.ModEntities;
import com.obsavik.narracompanion.registry.ModItems;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class NarraStorageItem extends Item {

    /**
     * True for the icon that holds a saved companion; this decides which of the two actions
     * applies.
     */
    private final boolean filled;

    public NarraStorageItem(Properties properties, boolean filled) {
        super(properties);
        this.filled = filled;
    }

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        // Capture works only with the empty icon, on a companion owned by this player; anything
        // else passes to other handlers.
        if (filled || !(target instanceof NarraEntity narra) || !narra.isOwnedBy(player)) {
            return InteractionResult.PASS;
        }
        if (player.level().isClientSide) {
            return InteractionResult.SUCCESS;
        }
        if (narra.getTarget() != null) {
            player.displayClientMessage(Component.translatable("narra.storage_in_combat"), true);
            return InteractionResult.FAIL;
        }

        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.closeContainer();
        }
        // Closes this companion's menu for every viewing player before it is discarded.
        for (ServerPlayer other : ((ServerLevel) player.level()).players()) {
            if (other.containerMenu instanceof NarraMenu menu && menu.narra == narra) {
                other.closeContainer();
            }
        }

        // Waking and resetting the camp pose come before saving, so the stored data never holds a
        // sleeping or camping state.
        if (narra.isSleeping()) narra.stopSleeping();
        narra.setCampPose(0);

        CompoundTag data = new CompoundTag();
        data.putUUID("Owner", player.getUUID());
        // The saved data keeps the entity's UUID, which use later checks to prevent a second copy.
        data.put("Narra", narra.saveWithoutId(new CompoundTag()));

        ItemStack full = new ItemStack(ModItems.NARRA_ICON_FULL.get());
        full.set(DataComponents.CUSTOM_DATA, CustomData.of(data));
        // The whole held stack is replaced by a single full icon.
        player.setItemInHand(hand, full);

        narra.removeCombatClones();
        narra.discard();
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!filled) return InteractionResultHolder.pass(stack);
        if (!(level instanceof ServerLevel serverLevel)) return InteractionResultHolder.sidedSuccess(stack, true);

        // The data is read from a copy, so changes to it do not touch the stack.
        CompoundTag data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // Only the player whose UUID was stored may release the companion; a missing tag also
        // fails.
        if (!data.hasUUID("Owner") || !data.getUUID("Owner").equals(player.getUUID()) || !data.contains("Narra")) {
            return InteractionResultHolder.fail(stack);
        }

        CompoundTag narraData = data.getCompound("Narra");
        if (narraData.hasUUID("UUID")) {
            // If any level already has an entity with the saved UUID loaded, release is refused
            // and the icon stays full.
            for (ServerLevel other : serverLevel.getServer().getAllLevels()) {
                if (other.getEntity(narraData.getUUID("UUID")) != null) {
                    return InteractionResultHolder.fail(stack);
                }
            }
        }

        NarraEntity narra = ModEntities.NARRA.get().create(serverLevel);
        if (narra == null) return InteractionResultHolder.fail(stack);
        narra.load(narraData);

        Vec3 spot = player.position().add(
                new Vec3(player.getLookAngle().x, 0D, player.getLookAngle().z).normalize().scale(2D));
        // The saved position comes from load, and moveTo replaces it with a spot two blocks ahead
        // of the player.
        narra.moveTo(spot.x, spot.y, spot.z, player.getYRot() + 180F, 0F);
        if (!serverLevel.noCollision(narra) || !serverLevel.getBlockState(narra.blockPosition().below()).isSolid()) {
            player.displayClientMessage(Component.translatable("narra.need_space"), true);
            return InteractionResultHolder.fail(stack);
        }

        // A downed companion keeps its saved command mode; any other is reset to mode 0.
        if (!narra.isDowned()) narra.setCommandMode(0);
        if (!serverLevel.addFreshEntity(narra)) return InteractionResultHolder.fail(stack);

        // The empty icon is given only after the entity has joined the level, so a failed spawn
        // leaves the saved data in hand.
        player.setItemInHand(hand, new ItemStack(ModItems.NARRA_ICON_EMPTY.get()));
        return InteractionResultHolder.success(player.getItemInHand(hand));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable(filled ? "narra.storage.full_hint" : "narra.storage.empty_hint"));
    }
}
