/*
 * Manages the companion's chest deposits, its friend list with heal and command permission bits,
 * the valuable item it holds out as a gift, potion feeding, and alerts to the owner about nearby
 * monsters. It keeps a reference to the entity and reads and writes that entity's synced data for
 * armor visibility, the offered item, the selected friend's name and the friend list, so clients
 * see the same values as the server. tick() counts down three cooldowns and an aftercare timer,
 * puts the gift back when the companion fights or sleeps, and every 10 ticks tries an unrequested
 * offer and a warning. save() and load() persist settings, the chest link, the gift, the timers
 * and the friends to NBT; load() clamps values and rebuilds the synced friend string.
 */
package com.obsavik.narracompanion.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.Container;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.phys.Vec3;

/** 箱子存放、朋友权限、礼物展示和危险提醒。 */
public final class NarraServices {
    private final NarraEntity narra;
    /**
     * The chest link is stored with its dimension id so chestPosition() can ignore it in other
     * dimensions. The three cooldowns are tick counts that tick() decrements toward zero, and each
     * is set to 200 when used.
     */
    private BlockPos chest; private String chestDimension = ""; private int depositCooldown, offerCooldown, warningCooldown, aftercareTicks;
    /**
     * A one-item copy of the last valuable item the companion picked up. An unrequested offer
     * needs it and must find a matching stack in the bag; it is cleared after each attempt.
     */
    private ItemStack collected = ItemStack.EMPTY;
    public boolean offerItems = true, warnings = true, keepFood = true;
    /**
     * With 0 every stack is accepted and with 2 only block items; any other value selects the ore,
     * metal and gem list. load() clamps the value to 0..2, so 1 is the list mode.
     */
    public int depositMode;
    /**
     * Ids of item types the owner marked as never to deposit. Both toggleKeepHeld and load stop at
     * 128 entries, and insertion order is kept for saving.
     */
    private final Set<ResourceLocation> keepItems = new LinkedHashSet<>();
    public int keptTypes() { return keepItems.size(); }
    /**
     * Adds or removes the type of the owner's main-hand item and returns true for either. It fails
     * for non-owners, for an empty hand, or when adding would make a 129th type.
     */
    public boolean toggleKeepHeld(Player owner) {
        if (!narra.isOwnedBy(owner) || owner.getMainHandItem().isEmpty()) return false;
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(owner.getMainHandItem().getItem());
        // remove() returns false when the id was absent, which sends control to the add branch.
        // The size limit is checked only there, so a full set can still shrink.
        if (!keepItems.remove(id)) { if (keepItems.size() >= 128) return false; keepItems.add(id); }
        return true;
    }
    public void clearKeptItems() { keepItems.clear(); }
    /**
     * The exclusions come first, so they hold in every mode. For example, bread with keepFood on
     * is refused even in mode 0, and so is any item type in keepItems.
     */
    public boolean acceptsDeposit(ItemStack stack) {
        if (stack.isEmpty() || keepFood && stack.has(net.minecraft.core.component.DataComponents.FOOD)
                || keepItems.contains(BuiltInRegistries.ITEM.getKey(stack.getItem()))) return false;
        if (depositMode == 0) return true;
        if (depositMode == 2) return stack.getItem() instanceof net.minecraft.world.item.BlockItem;
        // Mode 1: ore tags, ingots, raw metals, gems and their storage blocks.
        return stack.is(ItemTags.COALS) || stack.is(ItemTags.IRON_ORES) || stack.is(ItemTags.GOLD_ORES)
                || stack.is(ItemTags.COPPER_ORES) || stack.is(ItemTags.DIAMOND_ORES) || stack.is(ItemTags.EMERALD_ORES)
                || stack.is(ItemTags.LAPIS_ORES) || stack.is(ItemTags.REDSTONE_ORES) || stack.is(ItemTags.COAL_ORES)
                || stack.is(net.minecraft.world.item.Items.IRON_INGOT) || stack.is(net.minecraft.world.item.Items.GOLD_INGOT)
                || stack.is(net.minecraft.world.item.Items.COPPER_INGOT) || stack.is(net.minecraft.world.item.Items.NETHERITE_INGOT)
                || stack.is(net.minecraft.world.item.Items.NETHERITE_SCRAP) || stack.is(net.minecraft.world.item.Items.ANCIENT_DEBRIS)
                || stack.is(net.minecraft.world.item.Items.RAW_IRON) || stack.is(net.minecraft.world.item.Items.RAW_GOLD)
                || stack.is(net.minecraft.world.item.Items.RAW_COPPER) || stack.is(net.minecraft.world.item.Items.DIAMOND)
                || stack.is(net.minecraft.world.item.Items.EMERALD) || stack.is(net.minecraft.world.item.Items.LAPIS_LAZULI)
                || stack.is(net.minecraft.world.item.Items.REDSTONE) || stack.is(net.minecraft.world.item.Items.QUARTZ)
                || stack.is(net.minecraft.world.item.Items.AMETHYST_SHARD) || stack.is(net.minecraft.world.item.Items.IRON_BLOCK)
                || stack.is(net.minecraft.world.item.Items.GOLD_BLOCK) || stack.is(net.minecraft.world.item.Items.COPPER_BLOCK)
                || stack.is(net.minecraft.world.item.Items.DIAMOND_BLOCK) || stack.is(net.minecraft.world.item.Items.EMERALD_BLOCK)
                || stack.is(net.minecraft.world.item.Items.NETHERITE_BLOCK) || stack.is(net.minecraft.world.item.Items.RAW_IRON_BLOCK)
                || stack.is(net.minecraft.world.item.Items.RAW_GOLD_BLOCK) || stack.is(net.minecraft.world.item.Items.RAW_COPPER_BLOCK)
                || stack.is(net.minecraft.world.item.Items.COAL_BLOCK) || stack.is(net.minecraft.world.item.Items.REDSTONE_BLOCK)
                || stack.is(net.minecraft.world.item.Items.LAPIS_BLOCK);
    }
    /**
     * Trusted players by UUID, at most 16. Insertion order sets the order of the synced string,
     * the save list and the first candidates in selectFriend.
     */
    private final Map<UUID, Friend> friends = new LinkedHashMap<>();
    /**
     * A server-side cursor for the friend menu that is not saved. Its display name is mirrored
     * into FRIEND_NAME for clients.
     */
    private UUID selected;
    /**
     * Bit 1 grants healing (canHeal) and bit 2 grants commands (canCommand). A value of 0 means
     * not a friend and is never stored.
     */
    private record Friend(String name, int permissions) {}
    public NarraServices(NarraEntity narra) { this.narra = narra; }
    public boolean armorVisible() { return narra.getEntityData().get(NarraEntity.ARMOR_VISIBLE); }
    public void armorVisible(boolean visible) { narra.getEntityData().set(NarraEntity.ARMOR_VISIBLE, visible); }
    public ItemStack offered() { return narra.getEntityData().get(NarraEntity.OFFERED_ITEM); }
    public String selectedName() { return narra.getEntityData().get(NarraEntity.FRIEND_NAME); }
    public int selectedPermissions() { return selected == null ? 0 : permission(selected); }
    public int friendCount() { return friends.size(); }
    /** 客户端从同步的 "uuid:权限" 列表中解析权限。 */
    private int permission(UUID id) { if (id == null) return 0; if (!narra.level().isClientSide) { Friend friend = friends.get(id); return friend == null ? 0 : friend.permissions(); } for (String entry : narra.getEntityData().get(NarraEntity.FRIEND_LIST).split(";")) if (entry.startsWith(id + ":")) return Integer.parseInt(entry.substring(37)); return 0; }
    public boolean isFriend(UUID id) { return permission(id) != 0; }
    public boolean canHeal(Player p) { return narra.isOwnedBy(p) || (permission(p.getUUID()) & 1) != 0; }
    public boolean canCommand(Player p) { return narra.isOwnedBy(p) || (permission(p.getUUID()) & 2) != 0; }
    /**
     * Must run after every change to friends so that the client-side permission() agrees with the
     * server.
     */
    private void syncFriends() { narra.getEntityData().set(NarraEntity.FRIEND_LIST, String.join(";", friends.entrySet().stream().map(e -> e.getKey() + ":" + e.getValue().permissions()).toList())); }
    /**
     * Only the owner may change entries, and the owner's own UUID is refused. Bits are clamped to
     * 0..3 and 0 deletes the entry. A new id is refused once 16 exist, but an existing one can be
     * updated. Names are cut to 32 characters. If the current target now counts as allied, it is
     * dropped. Removing a non-friend still returns true.
     */
    public boolean setFriend(Player owner, UUID id, String name, int permissions) { if (!narra.isOwnedBy(owner) || id == null || id.equals(narra.getOwnerUUID())) return false; permissions = Math.clamp(permissions, 0, 3); if (permissions == 0) friends.remove(id); else { if (friends.size() >= 16 && !friends.containsKey(id)) return false; friends.put(id, new Friend(name.substring(0, Math.min(32, name.length())), permissions)); } syncFriends(); if (narra.getTarget() != null && narra.isAlliedTo(narra.getTarget())) narra.setTarget(null); return true; }
    /**
     * Stored friends come first in map order, then non-spectator players within 8 blocks whom the
     * owner can see, nearest first. A player who is already a friend keeps his earlier position,
     * but his name is replaced by his profile name. The cursor moves one step and wraps: with 3
     * candidates and selected at index 2, (2+1)%3 = 0. A cursor not in the list gives indexOf -1,
     * so selection starts at index 0. With no candidates the selection is cleared and "-" is
     * shown.
     */
    public boolean selectFriend(Player owner) { if (!narra.isOwnedBy(owner)) return false; LinkedHashMap<UUID, String> candidates = new LinkedHashMap<>(); friends.forEach((id, f) -> candidates.put(id, f.name())); narra.level().getEntitiesOfClass(Player.class, narra.getBoundingBox().inflate(8.0), p -> p != owner && !p.isSpectator() && p.distanceToSqr(narra) <= 64.0 && owner.hasLineOfSight(p)).stream().sorted(java.util.Comparator.comparingDouble(p -> p.distanceToSqr(narra))).forEach(p -> candidates.put(p.getUUID(), p.getGameProfile().getName())); if (candidates.isEmpty()) { selected = null; narra.getEntityData().set(NarraEntity.FRIEND_NAME, "-"); return false; } ArrayList<UUID> ids = new ArrayList<>(candidates.keySet()); selected = ids.get((ids.indexOf(selected) + 1) % ids.size()); narra.getEntityData().set(NarraEntity.FRIEND_NAME, candidates.get(selected)); return true; }
    /**
     * XOR flips one bit. For example, permissions 3 toggled with bit 2 leave 1, and permissions 1
     * toggled with bit 1 leave 0, which removes the friend through setFriend.
     */
    public boolean toggleFriend(Player owner, int bit) { return selected != null && (bit == 1 || bit == 2) && setFriend(owner, selected, selectedName(), selectedPermissions() ^ bit); }
    public boolean removeSelected(Player owner) { return selected != null && setFriend(owner, selected, selectedName(), 0); }
    /**
     * True while any player in the level has this companion's menu open. Deposits and unrequested
     * offers are skipped while it holds.
     */
    public boolean busyInventory() { return narra.level().players().stream().anyMatch(p -> p.containerMenu instanceof com.obsavik.narracompanion.menu.NarraMenu m && m.narra == narra); }
    /**
     * Returns null while the companion is in a different dimension from the link; the link itself
     * is kept.
     */
    public BlockPos chestPosition() { return chest != null && chestDimension.equals(narra.level().dimension().location().toString()) ? chest : null; }
    public void clearChest() { chest = null; chestDimension = ""; }
    /**
     * Returns null when the chunk isn't loaded, when the block is not a chest or barrel, or when
     * the owner can't open the block entity. For a double chest the other half must also be
     * openable, and then the combined container of both halves is returned; a barrel returns its
     * own block entity.
     */
    private Container container(BlockPos pos, Player owner) {
        if (pos == null || !narra.level().hasChunkAt(pos)) return null;
        var state = narra.level().getBlockState(pos); var entity = narra.level().getBlockEntity(pos);
        if (!(state.getBlock() instanceof ChestBlock) && !state.is(net.minecraft.world.level.block.Blocks.BARREL)) return null;
        if (!(entity instanceof BaseContainerBlockEntity base && base.canOpen(owner))) return null;
        if (state.getBlock() instanceof ChestBlock block) {
            var type = state.getValue(ChestBlock.TYPE);
            if (type != net.minecraft.world.level.block.state.properties.ChestType.SINGLE) {
                var other = narra.level().getBlockEntity(pos.relative(ChestBlock.getConnectedDirection(state)));
                if (!(other instanceof BaseContainerBlockEntity second) || !second.canOpen(owner)) return null;
            }
            return ChestBlock.getContainer(block, state, narra.level(), pos, false);
        }
        return base;
    }
    /**
     * The owner must be within 6 blocks (36 squared) of the block center and own the companion,
     * the container must be valid, and a ray from the owner's eyes must first hit that exact
     * block. On success the deposit cooldown is reset so a deposit can start at once.
     */
    public boolean linkChest(Player owner, BlockPos pos) {
        if (!narra.isOwnedBy(owner) || pos == null || owner.distanceToSqr(Vec3.atCenterOf(pos)) > 36) return false;
        if (container(pos, owner) == null) return false;
        var hit = narra.level().clip(new ClipContext(owner.getEyePosition(), Vec3.atCenterOf(pos), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, owner));
        if (!hit.getBlockPos().equals(pos)) return false;
        chest = pos.immutable(); chestDimension = narra.level().dimension().location().toString(); depositCooldown = 0;
        narra.playSound(SoundEvents.NOTE_BLOCK_CHIME.value(), .4F, 1.2F); return true;
    }
    public boolean linkNearestChest(Player owner) {
        if (!narra.isOwnedBy(owner)) return false;
        ArrayList<BlockPos> positions = new ArrayList<>(); BlockPos origin = owner.blockPosition();
        // Scans a 13×7×13 box around the owner. Positions are copied with immutable() because
        // betweenClosed reuses one mutable position.
        for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-6, -3, -6), origin.offset(6, 3, 6))) {
            var state = narra.level().getBlockState(pos);
            if (state.getBlock() instanceof ChestBlock || state.is(net.minecraft.world.level.block.Blocks.BARREL)) positions.add(pos.immutable());
        }
        positions.sort(java.util.Comparator.comparingDouble(p -> p.distSqr(origin)));
        // Candidates are tried nearest first through linkChest, so any that fail its reach, sight
        // or permission checks are skipped.
        for (BlockPos pos : positions) if (linkChest(owner, pos)) return true;
        return false;
    }

    /**
     * Deposit trips happen only in the default command mode while idle, calm and not camping, with
     * no open menu, and with both companion and owner within 24 blocks (576 squared) of the chest.
     * The bag must be worth emptying and the chest still usable by the owner.
     */
    public boolean wantsDeposit() {
        LivingEntity owner = narra.getOwner();
        return chestPosition() instanceof BlockPos pos && owner instanceof Player player && owner.isAlive()
                && depositCooldown <= 0 && narra.getCommandMode() == 0 && narra.getTarget() == null
                && !narra.isDowned() && !narra.isRecovering() && !narra.isSleeping() && narra.getCampPose() == 0
                && !busyInventory()
                && narra.distanceToSqr(Vec3.atCenterOf(pos)) <= 576 && owner.distanceToSqr(Vec3.atCenterOf(pos)) <= 576
                && (bagWorthEmptying()) && container(pos, player) != null;
    }
    /** 只有背包的 27 格全满且至少有一格可存放时才需要去箱子。 */
    private boolean bagWorthEmptying() {
        // Any empty slot means the bag is not full, so no trip is needed yet.
        for (int i = 0; i < 27; i++) if (narra.getBag().getItem(i).isEmpty()) return false;
        for (int i = 0; i < 27; i++) if (acceptsDeposit(narra.getBag().getItem(i))) return true;
        return false;
    }
    public void pauseDeposit() { depositCooldown = 200; }
    /**
     * Runs only within 2.5 blocks (6.25 squared) of the chest and with a clear line from the
     * companion's eyes to it. It returns true only when at least one item moved.
     */
    public boolean deposit() {
        BlockPos pos = chestPosition(); LivingEntity owner = narra.getOwner();
        if (!(owner instanceof Player player) || pos == null || narra.distanceToSqr(Vec3.atCenterOf(pos)) > 6.25
                || narra.getCommandMode() != 0 || narra.usesLapSword() || narra.isRecovering()
                || narra.getTarget() != null || narra.isDowned() || narra.isSleeping() || busyInventory()) return false;
        Container destination = container(pos, player); if (destination == null) return false;
        var hit = narra.level().clip(new ClipContext(narra.getEyePosition(), Vec3.atCenterOf(pos), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, narra));
        if (!hit.getBlockPos().equals(pos)) return false;
        int total = 0;
        for (int i = 0; i < 27; i++) {
            ItemStack source = narra.getBag().getItem(i); if (!acceptsDeposit(source)) continue;
            // Pass 0 skips empty slots and tops up matching stacks; pass 1 skips filled slots and
            // uses empty ones. For example, 40 cobblestone and a chest slot holding 60 of it: pass
            // 0 moves 4 to reach 64, and pass 1 puts 36 in the first empty slot.
            for (int pass = 0; pass < 2 && !source.isEmpty(); pass++) for (int slot = 0; slot < destination.getContainerSize() && !source.isEmpty(); slot++) {
                ItemStack existing = destination.getItem(slot); if (!destination.canPlaceItem(slot, source) || (pass == 0 ? existing.isEmpty() : !existing.isEmpty())) continue;
                if (!existing.isEmpty() && !ItemStack.isSameItemSameComponents(existing, source)) continue;
                // The smaller of the item's own stack limit and the container's limit. For
                // example, ender pearls stop at 16.
                int limit = Math.min(source.getMaxStackSize(), destination.getMaxStackSize());
                int amount = Math.min(source.getCount(), limit - existing.getCount()); if (amount <= 0) continue;
                // An empty slot gets a new copy, while an existing stack is grown in place, so the
                // container is marked changed by hand.
                if (existing.isEmpty()) destination.setItem(slot, source.copyWithCount(amount)); else { existing.grow(amount); destination.setChanged(); }
                source.shrink(amount); total += amount;
            }
        }
        // The 200-tick pause starts after every attempt that got this far, even when nothing
        // moved.
        narra.getBag().setChanged(); pauseDeposit(); if (total > 0) { destination.setChanged(); narra.playSound(SoundEvents.ITEM_PICKUP, .4F, .8F); } return total > 0;
    }

    /**
     * Only these five item types can be held out as gifts.
     */
    private boolean valuable(ItemStack stack) {
        return stack.is(Items.DIAMOND) || stack.is(Items.EMERALD) || stack.is(Items.NETHERITE_INGOT)
                || stack.is(Items.GOLD_INGOT) || stack.is(Items.AMETHYST_SHARD);
    }

    public void collected(ItemStack stack) { if (valuable(stack)) collected = stack.copyWithCount(1); }
    /**
     * requested skips the offerItems switch, the cooldown, the collected-item requirement and the
     * open-menu check. Both kinds need the owner alive, within 3 blocks (9 squared) and in sight,
     * nothing already on display, and a calm, safe companion.
     */
    public boolean offerFromBag(boolean requested) {
        LivingEntity owner = narra.getOwner();
        if (!narra.isTame() || owner == null || !owner.isAlive() || narra.distanceToSqr(owner) > 9
                || !narra.hasLineOfSight(owner) || !offered().isEmpty() || narra.isDowned() || narra.isSleeping()
                || narra.usesLapSword() || narra.getTarget() != null || narra.isRecovering()
                || !narra.extras.safeToRest()
                || (!requested && (!offerItems || offerCooldown > 0 || collected.isEmpty() || busyInventory())))
            return false;
        for (int i = 0; i < 27; i++) {
            ItemStack stack = narra.getBag().getItem(i);
            // An unrequested offer takes only a stack matching the remembered item; a requested
            // one takes the first valuable stack in bag order.
            if (!stack.isEmpty() && valuable(stack) && (requested || ItemStack.isSameItemSameComponents(stack, collected))) {
                // One item is taken from the slot and placed in the synced offered slot.
                narra.getEntityData().set(NarraEntity.OFFERED_ITEM, narra.getBag().removeItem(i, 1));
                collected = ItemStack.EMPTY; offerCooldown = 200; narra.extras.stowForOffer();
                narra.extras.gesture(94, 25);
                if (owner instanceof net.minecraft.server.level.ServerPlayer player)
                    player.displayClientMessage(net.minecraft.network.chat.Component.translatable("narra.offer.ready", offered().getHoverName()), true);
                return true;
            }
        }
        // A failed unrequested attempt forgets the item, so the 10-tick loop does not keep
        // searching for it.
        if (!requested) collected = ItemStack.EMPTY;
        return false;
    }

    /**
     * Only the owner within 4 blocks (16 squared) can take the gift. If the inventory has no room,
     * the stack stays on display with a message and true is still returned.
     */
    public boolean receiveOffer(Player player) {
        if (!narra.isOwnedBy(player) || offered().isEmpty() || narra.isDowned() || player.distanceToSqr(narra) > 16)
            return false;
        ItemStack stack = offered().copy();
        if (!player.getInventory().add(stack)) { narra.getEntityData().set(NarraEntity.OFFERED_ITEM, stack); player.displayClientMessage(net.minecraft.network.chat.Component.translatable("narra.offer.full"), true); return true; }
        narra.getEntityData().set(NarraEntity.OFFERED_ITEM, ItemStack.EMPTY); narra.playSound(SoundEvents.ALLAY_ITEM_GIVEN, .6F, 1); return true;
    }

    /** 把展示中的礼物放回背包；放不下的部分留在展示位。 */
    public void returnOffer() {
        // The bag's addItem result is compared with the display. If nothing fit, the display is
        // left as is; otherwise it is set to what was left, which may be empty.
        if (offered().isEmpty()) return;
        ItemStack remainder = narra.getBag().addItem(offered().copy());
        if (remainder.getCount() != offered().getCount() || !ItemStack.isSameItemSameComponents(remainder, offered()))
            narra.getEntityData().set(NarraEntity.OFFERED_ITEM, remainder);
    }

    /**
     * Needs heal permission and a plain potion whose effects are all beneficial, with at least one
     * effect. Instant effects are applied at once with the player as source; lasting ones are
     * capped at 2400 ticks. In creative mode the potion is not used up; otherwise a glass bottle
     * goes to the inventory or is dropped.
     */
    public boolean feedPotion(Player player, ItemStack stack) {
        if (!canHeal(player) || narra.isDowned() || !stack.is(Items.POTION)) return false;
        PotionContents contents = stack.get(DataComponents.POTION_CONTENTS); if (contents == null) return false;
        ArrayList<MobEffectInstance> effects = new ArrayList<>(); contents.getAllEffects().forEach(effects::add);
        if (effects.isEmpty() || effects.stream().anyMatch(e -> !e.getEffect().value().isBeneficial())) return false;
        narra.moments.drink(stack);
        for (MobEffectInstance effect : effects) {
            if (effect.getEffect().value().isInstantenous()) effect.getEffect().value().applyInstantenousEffect(player, player, narra, effect.getAmplifier(), 1.0);
            else narra.addEffect(new MobEffectInstance(effect.getEffect(), Math.min(2400, effect.getDuration()), effect.getAmplifier()));
        }
        if (!player.getAbilities().instabuild) { stack.shrink(1); ItemStack bottle = new ItemStack(Items.GLASS_BOTTLE); if (!player.getInventory().add(bottle)) player.drop(bottle, false); }
        narra.playSound(SoundEvents.GENERIC_DRINK, .45F, 1); return true;
    }

    /**
     * Throws the displayed gift into the world as an item and clears the display.
     */
    public void dropOffer() { if (!offered().isEmpty()) { narra.spawnAtLocation(offered().copy()); narra.getEntityData().set(NarraEntity.OFFERED_ITEM, ItemStack.EMPTY); } }
    /**
     * Starts 200 ticks of aftercare and puts any gift back in the bag.
     */
    public void battleEnded() { aftercareTicks = 200; returnOffer(); }

    /**
     * Checks only a living, non-spectator server-player owner within 16 blocks (256 squared). A
     * 200-tick cooldown separates warnings.
     */
    public boolean warnOwner() {
        if (!warnings || warningCooldown > 0 || !narra.isTame() || narra.isDowned() || narra.isSleeping() || !(narra.getOwner() instanceof net.minecraft.server.level.ServerPlayer owner) || !owner.isAlive() || owner.isSpectator() || narra.distanceToSqr(owner) > 256) return false;
        // Candidates are living, non-allied monsters within 8 blocks of the owner's box that both
        // the owner and the companion can see.
        var threats = narra.level().getEntitiesOfClass(net.minecraft.world.entity.monster.Monster.class, owner.getBoundingBox().inflate(8), e -> e.isAlive() && !narra.isAlliedTo(e) && owner.hasLineOfSight(e) && narra.hasLineOfSight(e));
        // The nearest creeper within 8 blocks takes priority.
        Monster threat = threats.stream().filter(e -> e instanceof net.minecraft.world.entity.monster.Creeper && owner.distanceToSqr(e) <= 64).min(java.util.Comparator.comparingDouble(owner::distanceToSqr)).orElse(null);
        // Otherwise the nearest monster within 6 blocks whose direction from the owner has a dot
        // product below -0.25 with the look vector, that is, more than about 104° off the view
        // direction.
        boolean creeper = threat != null; if (threat == null) threat = threats.stream().filter(e -> owner.distanceToSqr(e) <= 36
                && owner.getLookAngle().dot(e.position().subtract(owner.position()).normalize()) < -.25)
                .min(java.util.Comparator.comparingDouble(owner::distanceToSqr)).orElse(null);
        if (threat == null) return false;
        warningCooldown = 200; owner.displayClientMessage(net.minecraft.network.chat.Component.translatable(creeper ? "narra.warning.creeper" : "narra.warning.behind", threat.getDisplayName()), true);
        narra.playSound(SoundEvents.NOTE_BLOCK_PLING.value(), .4F, creeper ? 1.4F : 1.1F);
        // Three particles are placed 0.3 above the threat's head.
        if (narra.level() instanceof net.minecraft.server.level.ServerLevel server) server.sendParticles(net.minecraft.core.particles.ParticleTypes.ANGRY_VILLAGER, threat.getX(), threat.getY() + threat.getBbHeight() + .3, threat.getZ(), 3, .15, .1, .15, 0);
        return true;
    }

    public void tick() {
        if (depositCooldown > 0) depositCooldown--;
        if (offerCooldown > 0) offerCooldown--;
        if (warningCooldown > 0) warningCooldown--;
        // A displayed gift goes back to the bag while the companion has a target, uses the lap
        // sword or sleeps.
        if (!offered().isEmpty() && (narra.getTarget() != null || narra.usesLapSword() || narra.isSleeping())) returnOffer();
        if (aftercareTicks > 0) {
            aftercareTicks--;
            // Any new target ends aftercare at once.
            if (narra.getTarget() != null) aftercareTicks = 0;
            else if (aftercareTicks % 40 == 0 && narra.care.autoFood && !narra.isDowned() && narra.extras.safeToRest()) { narra.care.eatFromBag(); narra.heal(1); }
        }
        // Offers and warnings are tried every 10 ticks, and each also has its own cooldown.
        if (narra.tickCount % 10 == 0) { offerFromBag(false); warnOwner(); }
    }
    public void save(CompoundTag tag) {
        tag.putInt("DepositMode", depositMode); tag.putBoolean("KeepFood", keepFood);
        net.minecraft.nbt.ListTag kept = new net.minecraft.nbt.ListTag();
        keepItems.forEach(id -> kept.add(net.minecraft.nbt.StringTag.valueOf(id.toString()))); tag.put("KeepItemTypes", kept);
        tag.putBoolean("ArmorVisible", armorVisible());
        tag.putBoolean("OfferItems", offerItems); tag.putBoolean("DangerWarnings", warnings);
        if (chest != null) { tag.putLong("LinkedChest", chest.asLong()); tag.putString("LinkedChestDimension", chestDimension); }
        if (!offered().isEmpty()) tag.put("OfferedItem", offered().save(narra.level().registryAccess()));
        if (!collected.isEmpty()) tag.put("CollectedGift", collected.save(narra.level().registryAccess()));
        // Cooldowns and the aftercare timer are saved so they resume after a reload.
        tag.putInt("DepositCooldown", depositCooldown); tag.putInt("OfferCooldown", offerCooldown); tag.putInt("WarningCooldown", warningCooldown); tag.putInt("AftercareTicks", aftercareTicks);
        net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag(); friends.forEach((id, f) -> { CompoundTag entry = new CompoundTag(); entry.putUUID("Player", id); entry.putString("Name", f.name()); entry.putInt("Permissions", f.permissions()); list.add(entry); }); tag.put("TrustedFriends", list);
    }
    public void load(CompoundTag tag) {
        // Missing boolean keys default to true, so older saves keep offers, warnings, food keeping
        // and armor display on.
        depositMode = Math.clamp(tag.getInt("DepositMode"), 0, 2); keepFood = !tag.contains("KeepFood") || tag.getBoolean("KeepFood");
        keepItems.clear(); net.minecraft.nbt.ListTag kept = tag.getList("KeepItemTypes", 8);
        // Only the first 128 ids are read, and unparsable strings are skipped.
        for (int i = 0; i < Math.min(128, kept.size()); i++) { ResourceLocation id = ResourceLocation.tryParse(kept.getString(i)); if (id != null) keepItems.add(id); }
        armorVisible(!tag.contains("ArmorVisible") || tag.getBoolean("ArmorVisible"));
        offerItems = !tag.contains("OfferItems") || tag.getBoolean("OfferItems");
        warnings = !tag.contains("DangerWarnings") || tag.getBoolean("DangerWarnings");
        // Without a saved dimension the string is empty and cannot match, so chestPosition() stays
        // null.
        chest = tag.contains("LinkedChest") ? BlockPos.of(tag.getLong("LinkedChest")) : null; chestDimension = tag.getString("LinkedChestDimension");
        // A missing compound parses to an empty stack, which clears the display.
        narra.getEntityData().set(NarraEntity.OFFERED_ITEM, ItemStack.parseOptional(narra.level().registryAccess(), tag.getCompound("OfferedItem")));
        collected = ItemStack.parseOptional(narra.level().registryAccess(), tag.getCompound("CollectedGift"));
        depositCooldown = Math.clamp(tag.getInt("DepositCooldown"), 0, 200); offerCooldown = Math.clamp(tag.getInt("OfferCooldown"), 0, 200); warningCooldown = Math.clamp(tag.getInt("WarningCooldown"), 0, 200); aftercareTicks = Math.clamp(tag.getInt("AftercareTicks"), 0, 200);
        friends.clear(); net.minecraft.nbt.ListTag list = tag.getList("TrustedFriends", 10);
        // At most 16 entries are read. Entries without a UUID, with zero permissions, or for the
        // owner are dropped, the same rules setFriend keeps.
        for (int i = 0; i < Math.min(16, list.size()); i++) { CompoundTag entry = list.getCompound(i); int bits = Math.clamp(entry.getInt("Permissions"), 0, 3); if (entry.hasUUID("Player") && bits != 0 && !entry.getUUID("Player").equals(narra.getOwnerUUID())) friends.put(entry.getUUID("Player"), new Friend(entry.getString("Name"), bits)); }
        // Rebuilds the synced string so clients see the loaded friends.
        syncFriends();
    }
}
