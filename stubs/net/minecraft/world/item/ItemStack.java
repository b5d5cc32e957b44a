// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.ItemAbility;

// An item, a count and the stack's own data components (the item's defaults plus changes).
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);
    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components;

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
        components = this.item == null ? new HashMap<>() : new HashMap<>(this.item.components);
    }

    private ItemStack(Item item, int count, Map<DataComponentType<?>, Object> components) {
        this.item = item;
        this.count = count;
        this.components = new HashMap<>(components);
    }

    public boolean isEmpty() { return item == null || item == Items.AIR || count <= 0; }
    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int count) { if (this != EMPTY) this.count = count; }
    public void grow(int amount) { setCount(count + amount); }
    public void shrink(int amount) { grow(-amount); }
    public void limitSize(int max) { if (count > max) setCount(max); }

    public int getMaxStackSize() { return getOrDefault(DataComponents.MAX_STACK_SIZE, 1); }

    public boolean is(Item other) { return getItem() == other; }

    public boolean is(TagKey<Item> tag) { return tag.contains(BuiltInRegistries.ITEM.getKey(getItem())); }

    // An empty stack has no components.
    public boolean has(DataComponentType<?> type) { return !isEmpty() && components.containsKey(type); }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) { return isEmpty() ? null : (T) components.get(type); }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value == null ? fallback : value;
    }

    // Returns the value it replaced. The shared EMPTY stack never changes.
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        if (this == EMPTY) return null;
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    public ItemStack copy() { return isEmpty() ? EMPTY : new ItemStack(item, count, components); }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = copy();
        copy.setCount(count);
        return copy;
    }

    // Takes up to amount off this stack into a new one.
    public ItemStack split(int amount) {
        ItemStack part = copyWithCount(Math.min(amount, getCount()));
        shrink(part.getCount());
        return part;
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem() && (a.isEmpty() && b.isEmpty() || a.components.equals(b.components));
    }

    /**
     * Always the item's translated name: this stub ignores a custom name (such as one from an
     * anvil or a name tag), which the game shows in its place.
     */
    public Component getHoverName() { return Component.translatable(getItem().getDescriptionId()); }

    public boolean isDamageableItem() { return has(DataComponents.MAX_DAMAGE) && has(DataComponents.DAMAGE); }
    public int getMaxDamage() { return getOrDefault(DataComponents.MAX_DAMAGE, 0); }
    public int getDamageValue() { return Math.clamp(getOrDefault(DataComponents.DAMAGE, 0), 0, getMaxDamage()); }
    public void setDamageValue(int damage) { set(DataComponents.DAMAGE, Math.clamp(damage, 0, getMaxDamage())); }

    // Damages a damageable stack (not a creative player's); at full damage one item breaks.
    public void hurtAndBreak(int amount, ServerLevel level, ServerPlayer player, Consumer<Item> onBreak) {
        // Unlike the game, this stub takes the full amount, with no enchantment such as Unbreaking
        // reducing it.
        if (!isDamageableItem() || amount <= 0 || player != null && player.getAbilities().instabuild) return;
        int damage = getDamageValue() + amount;
        setDamageValue(damage);
        if (damage >= getMaxDamage()) {
            Item broken = getItem();
            shrink(1);
            // This stub resets damage to 0 after a break; the game leaves the damage value as it
            // is.
            setDamageValue(0);
            onBreak.accept(broken);
        }
    }

    public ItemEnchantments getEnchantments() { return getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY); }

    /**
     * The game first checks the enchantment glint override component, which this stub ignores.
     */
    public boolean hasFoil() { return !getEnchantments().isEmpty() || is(Items.ENCHANTED_BOOK); }

    public void forEachModifier(EquipmentSlot slot, BiConsumer<Holder<Attribute>, AttributeModifier> action) {
        for (ItemAttributeModifiers.Entry e : getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY).modifiers())
            if (e.slot() == slot) action.accept(e.attribute(), e.modifier());
    }

    public boolean canPerformAction(ItemAbility ability) { return !isEmpty() && item.canPerformAction(this, ability); }
    public boolean canElytraFly(LivingEntity entity) { return !isEmpty() && item.canElytraFly(this, entity); }

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) { return getItem().use(level, player, hand); }
    public InteractionResult useOn(UseOnContext context) { return getItem().useOn(context); }
    public InteractionResult interactLivingEntity(Player player, LivingEntity target, InteractionHand hand) {
        return getItem().interactLivingEntity(this, player, target, hand);
    }
    public ItemStack finishUsingItem(Level level, LivingEntity entity) { return getItem().finishUsingItem(this, level, entity); }

    // NBT: id, count and the components that carry saved data (custom and entity data, damage,
    // enchantments by id).
    public Tag save(HolderLookup.Provider registries) {
        // An empty stack is written here as air with count 0, whereas the game throws when asked
        // to encode an empty stack.
        CompoundTag tag = new CompoundTag();
        tag.putString("id", String.valueOf(BuiltInRegistries.ITEM.getKey(getItem())));
        tag.putInt("count", getCount());
        CompoundTag saved = new CompoundTag();
        CustomData custom = get(DataComponents.CUSTOM_DATA), entity = get(DataComponents.ENTITY_DATA);
        if (custom != null) saved.put("minecraft:custom_data", custom.copyTag());
        if (entity != null) saved.put("minecraft:entity_data", entity.copyTag());
        if (getDamageValue() > 0) saved.putInt("minecraft:damage", getDamageValue());
        ItemAttributeModifiers modifiers = get(DataComponents.ATTRIBUTE_MODIFIERS);
        // Only changed modifiers are saved; the item's own come back with the item.
        if (modifiers != null && !modifiers.equals(item.components.get(DataComponents.ATTRIBUTE_MODIFIERS))) {
            ListTag list = new ListTag();
            for (ItemAttributeModifiers.Entry e : modifiers.modifiers()) {
                CompoundTag m = new CompoundTag();
                m.putString("type", e.attribute().value().getDescriptionId());
                m.putString("id", e.modifier().id().toString());
                m.putDouble("amount", e.modifier().amount());
                m.putString("operation", e.modifier().operation().name());
                m.putString("slot", e.slot().name());
                list.add(m);
            }
            saved.put("minecraft:attribute_modifiers", list);
        }
        if (!getEnchantments().isEmpty()) {
            CompoundTag levels = new CompoundTag();
            for (var e : getEnchantments().entrySet())
                e.getKey().unwrapKey().ifPresent(key -> levels.putInt(key.location().toString(), e.getIntValue()));
            saved.put("minecraft:enchantments", levels);
        }
        if (!saved.isEmpty()) tag.put("components", saved);
        return tag;
    }

    // An unknown id or an empty tag gives EMPTY.
    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
        if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) return EMPTY;
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(id), tag.contains("count") ? tag.getInt("count") : 1);
        CompoundTag saved = tag.getCompound("components");
        if (saved.contains("minecraft:custom_data")) stack.set(DataComponents.CUSTOM_DATA, CustomData.of(saved.getCompound("minecraft:custom_data")));
        if (saved.contains("minecraft:entity_data")) stack.set(DataComponents.ENTITY_DATA, CustomData.of(saved.getCompound("minecraft:entity_data")));
        if (saved.contains("minecraft:damage")) stack.setDamageValue(saved.getInt("minecraft:damage"));
        if (saved.contains("minecraft:attribute_modifiers")) {
            List<ItemAttributeModifiers.Entry> entries = new ArrayList<>();
            ListTag list = saved.getList("minecraft:attribute_modifiers", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag m = list.getCompound(i);
                // An unknown operation or slot name makes valueOf throw here, and a malformed id
                // makes parse throw; the game's parseOptional logs a failed read and returns EMPTY
                // instead.
                entries.add(new ItemAttributeModifiers.Entry(Attributes.byId(m.getString("type")), new AttributeModifier(
                        ResourceLocation.parse(m.getString("id")), m.getDouble("amount"), AttributeModifier.Operation.valueOf(m.getString("operation"))),
                        EquipmentSlot.valueOf(m.getString("slot"))));
            }
            stack.set(DataComponents.ATTRIBUTE_MODIFIERS, new ItemAttributeModifiers(entries));
        }
        CompoundTag levels = saved.getCompound("minecraft:enchantments");
        // Saved enchantments come back only when the provider is a RegistryAccess; with any other
        // provider this stub drops them, while the game resolves them through whatever provider it
        // is given.
        if (!levels.isEmpty() && registries instanceof RegistryAccess access) {
            var registry = access.registryOrThrow(Registries.ENCHANTMENT);
            ItemEnchantments.Mutable enchantments = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
            for (String key : levels.getAllKeys()) {
                ResourceKey<Enchantment> k = ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.parse(key));
                registry.getHolder(k).ifPresent(h -> enchantments.set(h, levels.getInt(key)));
            }
            stack.set(DataComponents.ENCHANTMENTS, enchantments.toImmutable());
        }
        return stack;
    }

    @Override public String toString() { return getCount() + " " + getItem(); }
}
