// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.slf4j.Logger;

public abstract class Player extends LivingEntity {
    private static final Logger LOGGER = LogUtils.getLogger();
    // Host-internal: the players' entity type (0.6 x 1.8); players are never spawned from it.
    public static final EntityType<Player> TYPE = EntityType.Builder.<Player>of((type, level) -> null, MobCategory.MISC).sized(0.6F, 1.8F).build("player");
    static {
        DefaultAttributes.put(TYPE, LivingEntity.createLivingAttributes().add(Attributes.ATTACK_DAMAGE, 1.0).add(Attributes.MOVEMENT_SPEED, 0.1).build());
    }

    private final GameProfile profile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private Optional<GlobalPos> lastDeathLocation = Optional.empty();
    public final InventoryMenu inventoryMenu = new InventoryMenu(inventory);
    public AbstractContainerMenu containerMenu = inventoryMenu;
    public FishingHook fishing;
    // Host-internal: every message shown to this player, oldest first.
    public final List<Component> messages = new ArrayList<>();

    protected Player(Level level, GameProfile profile) {
        super(TYPE, level);
        this.profile = profile;
        setUUID(profile.getId());
    }

    public GameProfile getGameProfile() { return profile; }
    @Override public Component getName() { return Component.literal(profile.getName()); }
    public Inventory getInventory() { return inventory; }
    public Abilities getAbilities() { return abilities; }
    public FoodData getFoodData() { return foodData; }
    public ItemCooldowns getCooldowns() { return cooldowns; }
    public Optional<GlobalPos> getLastDeathLocation() { return lastDeathLocation; }

    public abstract boolean isCreative();

    public abstract boolean isSpectator();

    public void onUpdateAbilities() { }

    // Chat or action-bar text: recorded and logged instead of drawn.
    public void displayClientMessage(Component message, boolean actionBar) {
        messages.add(message);
        LOGGER.info("[{}{}] {}", profile.getName(), actionBar ? " action bar" : "", message.getString());
    }

    // Hands and armor live in the inventory. (Fields are unset while the entity constructor runs.)
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        int index = inventoryIndex(slot);
        return inventory == null || index < 0 ? ItemStack.EMPTY : inventory.getItem(index);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        int index = inventoryIndex(slot);
        if (inventory != null && index >= 0) inventory.setItem(index, stack);
    }

    private int inventoryIndex(EquipmentSlot slot) {
        if (inventory == null) return -1;
        return switch (slot) {
            case MAINHAND -> inventory.selected;
            case OFFHAND -> Inventory.OFFHAND;
            case FEET -> Inventory.ARMOR_START;
            case LEGS -> Inventory.ARMOR_START + 1;
            case CHEST -> Inventory.ARMOR_START + 2;
            case HEAD -> Inventory.ARMOR_START + 3;
            default -> -1;
        };
    }

    public ItemStack getItemInHand(InteractionHand hand) { return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack); }
    public ItemStack getMainHandItem() { return getItemInHand(InteractionHand.MAIN_HAND); }
    public ItemStack getOffhandItem() { return getItemInHand(InteractionHand.OFF_HAND); }

    // Creative players take no damage except what bypasses invulnerability.
    public boolean isInvulnerableTo(DamageSource source) {
        return super.isInvulnerableTo(source) || abilities.invulnerable && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    // Mobs do not take a creative player for an enemy.
    @Override public boolean canBeSeenAsEnemy() { return !abilities.invulnerable && super.canBeSeenAsEnemy(); }

    // A flying player does not fall.
    public boolean isNoGravity() { return super.isNoGravity() || abilities != null && abilities.flying; }

    // The entity is asked first; if it does not take the click, the held item may act on a
    // living target. A creative player keeps the items used.
    public InteractionResult interactOn(Entity target, InteractionHand hand) {
        if (isSpectator()) return InteractionResult.PASS;
        ItemStack stack = getItemInHand(hand), before = stack.copy();
        InteractionResult result = target.interact(this, hand);
        if (result.consumesAction()) {
            if (abilities.instabuild && stack == getItemInHand(hand) && stack.getCount() < before.getCount()) stack.setCount(before.getCount());
            return result;
        }
        if (!stack.isEmpty() && target instanceof LivingEntity living) {
            if (abilities.instabuild) stack = before;
            result = stack.interactLivingEntity(this, living, hand);
            if (result.consumesAction()) {
                if (stack.isEmpty() && !abilities.instabuild) setItemInHand(hand, ItemStack.EMPTY);
                return result;
            }
        }
        return InteractionResult.PASS;
    }

    // Throws the stack from the player's position; the item entity joins the level.
    public ItemEntity drop(ItemStack stack, boolean throwRandomly) { return drop(stack, throwRandomly, false); }

    // With the thrower's name (as the drop key throws), the player is the item's thrower.
    public ItemEntity drop(ItemStack stack, boolean throwRandomly, boolean includeThrowerName) {
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        // Always along the look, with no pickup delay; the real player throws randomly when asked
        // and sets a 40-tick delay.
        item.setDeltaMovement(getLookAngle().scale(0.3));
        if (includeThrowerName) item.setThrower(this);
        level().addFreshEntity(item);
        return item;
    }

    // Shared flag 7 is the elytra-gliding flag.
    public void startFallFlying() { setSharedFlag(7, true); }
    public void stopFallFlying() { setSharedFlag(7, false); }

    public void closeContainer() { containerMenu = inventoryMenu; }

    public void die(DamageSource source) {
        super.die(source);
        lastDeathLocation = Optional.of(new GlobalPos(level().dimension(), blockPosition()));
    }
}
