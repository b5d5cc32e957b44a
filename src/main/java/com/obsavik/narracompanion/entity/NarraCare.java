/*
 * Runs a tame companion's self-care each tick: it counts down cooldowns, finishes or cancels an
 * eat or drink in progress, picks a potion for the current danger, eats from its bag when hurt,
 * marks combat targets for the owner, picks up nearby items and swaps in better gear. Only one eat
 * or drink runs at a time; beginUse records it in useSlot, using and potion, and useTick advances
 * it. The settings and the food and dialogue cooldowns are saved. The use in progress, the potion
 * cooldown and the marked target are not saved, and load clears the use state.
 */
package com.obsavik.narracompanion.entity;

import com.obsavik.narracompanion.registry.ModItems;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentEffectComponents;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/** Autonomous needs and discipline: food, loot, armor upgrades, dialogue and combat marks. */
public final class NarraCare {
    private final NarraEntity narra;
    public boolean autoFood = true;
    /**
     * Selects the acceptsPickup rule, from 0 to 4; 0 and any unknown value accept nothing by that
     * rule.
     */
    public int pickupMode;
    /**
     * Distance in blocks, squared before comparing in mark; cycleRange steps it through 6, 12, 18
     * and 24.
     */
    public int combatRange = 12;
    public boolean dialogues = true;
    private int foodCooldown;
    private int dialogueCooldown;
    /**
     * Set by ownerDied and cleared by resume; while set, tick does not call ownerDied again for
     * the same dead owner.
     */
    private boolean awaitingOwner;
    private UUID markedTarget;
    /**
     * -1 means nothing is being eaten or drunk; consuming() and every use check test this.
     */
    private int useSlot = -1;
    private int useTicks;
    private int potionCooldown;
    /**
     * One-item copy of the bag stack at the start of a use; useTick compares the slot against it,
     * so the use is cancelled if that slot's item is swapped out.
     */
    private ItemStack using = ItemStack.EMPTY;
    private boolean potion;

    public boolean consuming() {
        return useSlot >= 0;
    }

    public boolean drinkingPotion() {
        return consuming() && potion;
    }

    /**
     * Refuses while summoning, sleeping or flying, then interrupts any current moment and starts
     * an eat moment of 60 or a drink moment of 42. If that start fails, false is returned and the
     * use fields stay unset.
     */
    private boolean beginUse(int slot, boolean drink) {
        if (narra.moments.summoning() || narra.isSleeping() || narra.flight.active()) return false;
        narra.moments.interrupt();
        narra.extras.stowForOffer();
        narra.lantern.clear();
        if (!narra.moments.start(drink ? NarraMoments.DRINK : NarraLeisure.EAT, drink ? 42 : 60)) return false;
        useSlot = slot; useTicks = 0; potion = drink;
        using = narra.getBag().getItem(slot).copyWithCount(1);
        narra.moments.hold(using);
        return true;
    }

    private void useTick() {
        if (useSlot < 0) return;
        ItemStack source = narra.getBag().getItem(useSlot);
        // Cancels without using anything if the moment changed, the slot emptied or the slot now
        // holds a different item.
        if (narra.moments.current() != (potion ? NarraMoments.DRINK : NarraLeisure.EAT) || source.isEmpty()
                || !ItemStack.isSameItemSameComponents(source, using)) { useSlot = -1; using = ItemStack.EMPTY; return; }
        // Pre-increment means a drink completes on the 34th call and food on the 48th.
        if (++useTicks < (potion ? 34 : 48)) return;
        FoodProperties food = using.get(DataComponents.FOOD);
        // Applies the item's effects to the companion through a copy, so the bag is only shrunk
        // once, on the next lines.
        ItemStack remainder = using.copy().finishUsingItem(narra.level(), narra);
        // Whatever finishUsingItem returned is replaced: potions always leave a glass bottle, and
        // food leaves its convert-to item or nothing.
        if (potion) remainder = new ItemStack(Items.GLASS_BOTTLE);
        else if (food != null) remainder = food.usingConvertsTo().map(ItemStack::copy).orElse(ItemStack.EMPTY);
        source.shrink(1); narra.getBag().setChanged();
        // Heals twice the nutrition, at least 2; for example, nutrition 4 heals 8 and nutrition 1
        // heals 2.
        if (food != null) { narra.heal(Math.max(2, food.nutrition() * 2)); narra.personality.fed(using); }
        // Any leftover goes into the bag; whatever does not fit is dropped at the companion.
        if (!remainder.isEmpty()) { ItemStack left = narra.getBag().addItem(remainder); if (!left.isEmpty()) narra.spawnAtLocation(left); }
        narra.playSound(potion ? SoundEvents.GENERIC_DRINK : SoundEvents.GENERIC_EAT, 0.45F, 1.0F);
        narra.moments.clear(); useSlot = -1; using = ItemStack.EMPTY;
    }

    /**
     * Scores each potion in the bag by the current need and skips any with a non-beneficial
     * effect. The highest strictly positive score wins, and ties keep the earlier slot. For
     * example, under water with 100 air and half health, water breathing (110) beats healing (90).
     * The 100-tick cooldown is set only when the drink actually starts.
     */
    public boolean useNeededPotion() {
        if (!narra.isTame() || narra.isDowned() || potionCooldown > 0 || consuming() || narra.flight.active()) return false;
        int best = -1, priority = 0;
        for (int i = 0; i < narra.getBag().getContainerSize(); i++) {
            ItemStack stack = narra.getBag().getItem(i);
            if (!stack.is(Items.POTION)) continue;
            PotionContents contents = stack.get(DataComponents.POTION_CONTENTS);
            if (contents == null) continue;
            int score = 0; boolean harmful = false;
            for (MobEffectInstance e : contents.getAllEffects()) {
                Holder<MobEffect> effect = e.getEffect();
                if (!effect.value().isBeneficial()) { harmful = true; break; }
                // A potion's score is the highest of its matching effects, so a mixed potion
                // counts only its most urgent use.
                if (effect.equals(MobEffects.HEAL) && narra.getHealth() < narra.getMaxHealth() * 0.75F) score = Math.max(score, 90);
                if (effect.equals(MobEffects.FIRE_RESISTANCE) && (narra.isOnFire() || narra.isInLava()) && !narra.hasEffect(effect)) score = Math.max(score, 100);
                if (effect.equals(MobEffects.WATER_BREATHING) && narra.isUnderWater() && narra.getAirSupply() < 120 && !narra.hasEffect(effect)) score = Math.max(score, 110);
                if (effect.equals(MobEffects.REGENERATION) && narra.getHealth() < narra.getMaxHealth() * 0.65F && !narra.hasEffect(effect)) score = Math.max(score, 70);
                if (effect.equals(MobEffects.DAMAGE_BOOST) && narra.getTarget() != null && !narra.hasEffect(effect)) score = Math.max(score, 30);
            }
            if (!harmful && score > priority) { priority = score; best = i; }
        }
        if (best >= 0 && beginUse(best, true)) { potionCooldown = 100; return true; }
        return false;
    }

    private EquipmentSlot gearSlot(ItemStack stack) {
        if (stack.getItem() instanceof ArmorItem armor) return armor.getEquipmentSlot();
        if (stack.getItem() instanceof SwordItem || stack.getItem() instanceof AxeItem) return EquipmentSlot.MAINHAND;
        return null;
    }

    /**
     * Sums armor and attack damage modifiers for the slot, plus 0.2 per point of toughness. It
     * adds 0.5 per Sharpness level plus 0.5 for weapons, 0.25 per Protection level for armor, and
     * up to 0.05 for remaining durability. For example, armor 6, toughness 2, Protection II at
     * half durability gives 6 + 0.4 + 0.5 + 0.025 = 6.925. An empty stack scores -1, so any gear
     * beats an empty slot.
     */
    private double gearScore(ItemStack stack, EquipmentSlot slot) {
        if (stack.isEmpty()) return -1.0D;
        // One-element array so the lambda can add to the running total.
        double[] score = {0.0D};
        stack.forEachModifier(slot, (attribute, modifier) -> {
            if (attribute.equals(Attributes.ARMOR) || attribute.equals(Attributes.ATTACK_DAMAGE)) score[0] += modifier.amount();
            if (attribute.equals(Attributes.ARMOR_TOUGHNESS)) score[0] += modifier.amount() * 0.2D;
        });
        ItemEnchantments enchantments = stack.getEnchantments();
        for (Object2IntMap.Entry<Holder<Enchantment>> entry : enchantments.entrySet()) {
            Optional<ResourceKey<Enchantment>> key = entry.getKey().unwrapKey();
            if (key.isEmpty()) continue;
            String id = key.get().location().getPath();
            if (slot == EquipmentSlot.MAINHAND && id.equals("sharpness")) score[0] += 0.5D * entry.getIntValue() + 0.5D;
            if (slot != EquipmentSlot.MAINHAND && id.equals("protection")) score[0] += 0.25D * entry.getIntValue();
        }
        // The durability term is at most 0.05, so it only separates items that are otherwise
        // equal.
        return score[0] + (stack.isDamageableItem() ? (double)(stack.getMaxDamage() - stack.getDamageValue()) / stack.getMaxDamage() * 0.05D : 0.0D);
    }

    /**
     * An upgrade must be gear, must lack the enchantment effect that prevents armor change, and
     * must beat what is worn by more than 0.001, so equal items never swap back and forth.
     */
    public boolean upgrade(ItemStack stack) { EquipmentSlot slot = gearSlot(stack); return slot != null && !EnchantmentHelper.has(stack, EnchantmentEffectComponents.PREVENT_ARMOR_CHANGE) && gearScore(stack, slot) > gearScore(narra.getItemBySlot(slot), slot) + 0.001D; }

    /**
     * Walks the bag and equips each upgrade found, putting the replaced item back into the bag.
     * Later slots are compared against the newly worn item.
     */
    public void equipBest() {
        if (!narra.isTame() || narra.isDowned() || narra.flight.active() || consuming()) return;
        for (int i = 0; i < narra.getBag().getContainerSize(); i++) {
            ItemStack stack = narra.getBag().getItem(i);
            if (!upgrade(stack)) continue;
            EquipmentSlot slot = gearSlot(stack); ItemStack old = narra.getItemBySlot(slot);
            // Also leaves a slot alone if the item already worn there cannot be changed.
            if (EnchantmentHelper.has(narra.getItemBySlot(slot), EnchantmentEffectComponents.PREVENT_ARMOR_CHANGE)) continue;
            ItemStack replacement = stack.copyWithCount(1); stack.shrink(1);
            narra.setItemSlot(slot, replacement); narra.setDropChance(slot, 2.0F);
            // When the stack is used up, the old item takes its bag slot directly (possibly
            // empty). Otherwise the old item is added to the bag and any overflow is dropped.
            if (stack.isEmpty()) narra.getBag().setItem(i, old); else { ItemStack left = narra.getBag().addItem(old); if (!left.isEmpty()) narra.spawnAtLocation(left); }
            narra.getBag().setChanged();
        }
    }

    public NarraCare(NarraEntity narra) { this.narra = narra; }

    public boolean awaitingOwner() { return awaitingOwner; }
    public boolean isMarked(LivingEntity enemy) { return enemy != null && enemy.getUUID().equals(markedTarget); }

    public void resume() { awaitingOwner = false; markedTarget = null; }

    /**
     * Only sends a message when dialogues are on, the cooldown is over and the owner is an online
     * server player. The line is chosen at random from two keys, narra.dialogue.<occasion>.0 or
     * .1, and the 400-tick cooldown restarts.
     */
    public void dialogue(String occasion) {
        if (dialogues && dialogueCooldown <= 0 && narra.getOwner() instanceof ServerPlayer player) {
            dialogueCooldown = 400;
            player.displayClientMessage(Component.translatable("narra.dialogue.prefix", narra.getDisplayName(), Component.translatable("narra.dialogue." + occasion + "." + narra.getRandom().nextInt(2))), false);
        }
    }

    /**
     * Rejects dead targets, Black Allays, creative or spectator players and the owner's own pets.
     * It then applies the fight-style and range limits. The command and combat modes are switched
     * only after every check has passed.
     */
    public boolean mark(LivingEntity enemy) {
        if (enemy == null || !enemy.isAlive() || enemy instanceof BlackAllayEntity
                || enemy instanceof Player p && (p.isCreative() || p.isSpectator())
                || enemy instanceof TamableAnimal pet
                && narra.getOwnerUUID() != null && narra.getOwnerUUID().equals(pet.getOwnerUUID())) return false;
        // In fight style 1, the enemy must be within 6 blocks of the owner (36 is 6 squared).
        if (narra.getFightStyle() == 1 && narra.getOwner() != null
                && (enemy.distanceToSqr(narra.getOwner()) > 36.0D)) return false;
        // Both the companion and the owner must be within combatRange; at the default 12, that
        // means a squared distance of 144 or less.
        if (!narra.isTame() || narra.isDowned() || narra.getOwner() == null
                || enemy == narra.getOwner() || narra.isAlliedTo(enemy)
                || !narra.getOwner().hasLineOfSight(enemy)
                || narra.distanceToSqr(enemy) > combatRange * combatRange
                || narra.getOwner().distanceToSqr(enemy) > combatRange * combatRange) return false;
        narra.setCommandMode(0); narra.setCombatMode(1);
        markedTarget = enemy.getUUID(); narra.setTarget(enemy);
        // setTarget may refuse the enemy, so the mark is undone if the target did not take.
        if (narra.getTarget() != enemy) { markedTarget = null; return false; }
        return true;
    }

    public void stopCombat() { markedTarget = null; narra.setCombatMode(2); narra.setTarget(null); narra.removeCombatClones(); }

    /**
     * Drops the fight and switches to command mode 3 if a home position is set, or 1 if not. It
     * also records where the owner died, if the owner is still reachable.
     */
    public void ownerDied() {
        narra.setTarget(null); narra.removeCombatClones(); narra.setCommandMode(narra.getHomePosition() != null ? 3 : 1);
        awaitingOwner = true; markedTarget = null;
        if (narra.getOwner() != null) narra.adventure.recordDeath(narra.getOwner().level().dimension(), narra.getOwner().blockPosition());
    }

    /**
     * Any value other than 6, 12 or 18 resets to 6, so 24 wraps round to 6. A current target that
     * can no longer be engaged is dropped.
     */
    public void cycleRange() { combatRange = switch (combatRange) { case 6 -> 12; case 12 -> 18; case 18 -> 24; default -> 6; }; if (narra.getTarget() != null && !narra.canEngage(narra.getTarget())) narra.setTarget(null); }

    /**
     * Mode 1 accepts anything, 2 accepts food, 3 accepts blocks and listed ores and ingots, and 4
     * accepts only items that already match a stack in the first 27 bag slots.
     */
    public boolean acceptsPickup(ItemStack stack) {
        if (stack.isEmpty() || stack.is(ModItems.NARRA_ICON_FULL.get())) return false;
        return switch (pickupMode) {
            case 1 -> true;
            case 2 -> stack.has(DataComponents.FOOD);
            case 3 -> stack.getItem() instanceof BlockItem || stack.is(ItemTags.COALS)
                    || stack.is(Items.IRON_INGOT) || stack.is(Items.GOLD_INGOT)
                    || stack.is(Items.COPPER_INGOT) || stack.is(Items.NETHERITE_INGOT)
                    || stack.is(Items.DIAMOND) || stack.is(Items.EMERALD)
                    || stack.is(Items.REDSTONE) || stack.is(Items.LAPIS_LAZULI)
                    || stack.is(Items.QUARTZ) || stack.is(Items.AMETHYST_SHARD)
                    || stack.is(Items.RAW_IRON) || stack.is(Items.RAW_COPPER)
                    || stack.is(Items.RAW_GOLD);
            case 4 -> {
                boolean found = false;
                for (int i = 0; i < 27; i++) if (ItemStack.isSameItemSameComponents(narra.getBag().getItem(i), stack)) { found = true; break; }
                yield found;
            }
            default -> false;
        };
    }

    /**
     * An item is skipped if it is meant for someone other than the owner or was dropped by another
     * player. Items that fail the pickup mode are still taken if the owner dropped them and they
     * are a gear upgrade.
     */
    public boolean mayPickup(ItemEntity entity) {
        return entity.isAlive() && !entity.hasPickUpDelay() && narra.hasLineOfSight(entity)
                && (entity.getTarget() == null || entity.getTarget().equals(narra.getOwnerUUID()))
                && (!(entity.getOwner() instanceof Player dropper) || dropper.getUUID().equals(narra.getOwnerUUID()))
                && (acceptsPickup(entity.getItem()) || entity.getOwner() == narra.getOwner() && upgrade(entity.getItem()));
    }

    /**
     * Searches a box widened by 1.8 blocks, then keeps items within 1.8 blocks (3.24 is 1.8
     * squared).
     */
    public void pickupNearby() {
        if (!narra.isTame() || narra.isDowned() || narra.isSleeping()) return;
        for (ItemEntity entity : narra.level().getEntitiesOfClass(ItemEntity.class, narra.getBoundingBox().inflate(1.8D))) {
            if (narra.distanceToSqr(entity) > 3.24D || !mayPickup(entity)) continue;
            int count = entity.getItem().getCount();
            // Adds a copy, so the item on the ground stays whole until the amount that fit is
            // known.
            ItemStack leftover = narra.getBag().addItem(entity.getItem().copy());
            int picked = count - leftover.getCount();
            if (picked <= 0) continue;
            narra.services.collected(entity.getItem());
            narra.take(entity, picked);
            // A partial pickup leaves the remainder on the ground instead of removing the item.
            if (leftover.isEmpty()) entity.discard(); else entity.setItem(leftover);
        }
        equipBest();
    }

    /**
     * Eats only when auto food is on, nothing else is playing, there is no target, resting is safe
     * and health is below 85 percent. It takes the first suitable food in the first 27 slots.
     */
    public boolean eatFromBag() {
        if (!autoFood || consuming() || narra.moments.current() != NarraMoments.NONE || foodCooldown > 0 || narra.getTarget() != null
                || !narra.extras.safeToRest() || !narra.isTame() || narra.isDowned() || narra.getHealth() >= narra.getMaxHealth() * 0.85F) return false;
        for (int i = 0; i < 27; i++) {
            ItemStack stack = narra.getBag().getItem(i);
            FoodProperties food = stack.get(DataComponents.FOOD);
            // Skip harmful food and anything that could still be cooked on a campfire
            if (food == null || food.nutrition() <= 0 || food.effects().stream().anyMatch(instance -> !instance.effect().getEffect().value().isBeneficial())
                    || narra.level() instanceof ServerLevel level && level.getRecipeManager().getRecipeFor(RecipeType.CAMPFIRE_COOKING, new SingleRecipeInput(stack), level).isPresent()) continue;
            // If the eat cannot start, the scan stops and no cooldown is set, so the next tick
            // tries again.
            if (!beginUse(i, false)) return false;
            foodCooldown = 100;
            return true;
        }
        return false;
    }

    /**
     * useTick runs before useNeededPotion, so a use that ends this tick lets a potion start at
     * once. Potions run before eatFromBag, which refuses while a drink is in progress, so potions
     * take priority. Pickup and the gear check run every 10 ticks.
     */
    public void tick() {
        if (foodCooldown > 0) foodCooldown--;
        if (potionCooldown > 0) potionCooldown--;
        useTick();
        useNeededPotion();
        if (dialogueCooldown > 0) dialogueCooldown--;
        if (!awaitingOwner && narra.isTame() && narra.getOwner() != null && !narra.getOwner().isAlive()) ownerDied();
        // Clears the mark once the target is gone or dead, so isMarked stops matching.
        if (markedTarget != null && (narra.getTarget() == null || !narra.getTarget().isAlive())) markedTarget = null;
        eatFromBag();
        if (narra.tickCount % 10 == 0) {
            pickupNearby();
            equipBest();
        }
    }

    public void save(CompoundTag tag) { tag.putBoolean("AutoFood", autoFood); tag.putInt("PickupMode", pickupMode); tag.putInt("CombatRange", combatRange); tag.putBoolean("Dialogues", dialogues); tag.putBoolean("AwaitingOwner", awaitingOwner); tag.putInt("AutoFoodCooldown", foodCooldown); tag.putInt("DialogueCooldown", dialogueCooldown); }

    /**
     * A missing AutoFood or Dialogues key defaults to true, and a missing CombatRange defaults to
     * 12. Stored values are clamped, so a range such as 10 can load and will then step to 6 on the
     * next cycle. Use state and the potion cooldown always start cleared.
     */
    public void load(CompoundTag tag) {
        useSlot = -1; potionCooldown = 0; useTicks = 0; using = ItemStack.EMPTY;
        autoFood = !tag.contains("AutoFood") || tag.getBoolean("AutoFood");
        pickupMode = Math.clamp(tag.getInt("PickupMode"), 0, 4);
        combatRange = tag.contains("CombatRange") ? Math.clamp(tag.getInt("CombatRange"), 6, 24) : 12;
        dialogues = !tag.contains("Dialogues") || tag.getBoolean("Dialogues");
        awaitingOwner = tag.getBoolean("AwaitingOwner");
        foodCooldown = Math.clamp(tag.getInt("AutoFoodCooldown"), 0, 100);
        dialogueCooldown = Math.clamp(tag.getInt("DialogueCooldown"), 0, 400);
    }
}
