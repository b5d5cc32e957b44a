// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.ItemAbility;

public class Item implements ItemLike {
    // What every new stack of this item starts with.
    final Map<DataComponentType<?>, Object> components;

    public Item(Properties properties) { components = Map.copyOf(properties.components); }

    @Override public Item asItem() { return this; }

    public ItemStack getDefaultInstance() { return new ItemStack(this); }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? "item.unregistered" : "item." + id.getNamespace() + "." + id.getPath();
    }

    /**
     * Always passes, unlike Minecraft, where a food item starts being eaten when the player can
     * eat it.
     */
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.pass(player.getItemInHand(hand));
    }

    public InteractionResult useOn(UseOnContext context) { return InteractionResult.PASS; }

    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    // Eating or drinking is over: food feeds a player, potion effects apply (instant ones at
    // once), one item is used up (not by a creative player), and what is left (the stack, or the
    // food's or bottle's remainder once it is empty) comes back.
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        FoodProperties food = stack.get(DataComponents.FOOD);
        PotionContents potion = stack.get(DataComponents.POTION_CONTENTS);
        if (food == null && potion == null) return stack;
        // Food effects such as rotten flesh's hunger are never rolled here, unlike Minecraft,
        // where eating applies them by chance.
        if (food != null && entity instanceof Player player) player.getFoodData().eat(food);
        if (potion != null && !level.isClientSide)
            for (MobEffectInstance e : potion.getAllEffects()) {
                if (e.getEffect().value().isInstantenous()) e.getEffect().value().applyInstantenousEffect(entity, entity, entity, e.getAmplifier(), 1.0);
                else entity.addEffect(new MobEffectInstance(e.getEffect(), e.getDuration(), e.getAmplifier()));
            }
        if (!(entity instanceof Player player && player.getAbilities().instabuild)) stack.shrink(1);
        if (!stack.isEmpty()) return stack;
        if (potion != null) return new ItemStack(Items.GLASS_BOTTLE);
        return food.usingConvertsTo().map(ItemStack::copy).orElse(stack);
    }

    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
    }

    // NeoForge: whether a tool can do the given action (cast a fishing rod...).
    public boolean canPerformAction(ItemStack stack, ItemAbility ability) { return false; }

    // NeoForge: whether this chest item lets its wearer glide.
    public boolean canElytraFly(ItemStack stack, LivingEntity entity) { return false; }

    @Override public String toString() { return String.valueOf(BuiltInRegistries.ITEM.getKey(this)); }

    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {};
    }

    public static class Properties {
        final Map<DataComponentType<?>, Object> components = new HashMap<>(Map.of(DataComponents.MAX_STACK_SIZE, 64));

        public Properties stacksTo(int size) { return component(DataComponents.MAX_STACK_SIZE, size); }

        // Damageable items do not stack.
        public Properties durability(int maxDamage) {
            component(DataComponents.MAX_DAMAGE, maxDamage);
            component(DataComponents.DAMAGE, 0);
            return stacksTo(1);
        }

        public Properties food(FoodProperties food) { return component(DataComponents.FOOD, food); }

        public Properties attributes(ItemAttributeModifiers modifiers) { return component(DataComponents.ATTRIBUTE_MODIFIERS, modifiers); }

        public <T> Properties component(DataComponentType<T> type, T value) {
            components.put(type, value);
            return this;
        }
    }
}
