/*
 * Server-side tests of the companion's care behaviour, driven through TestWorld: each test joins a
 * player at its own coordinates and gets a tamed companion. It then acts through item clicks, menu
 * buttons, direct bag edits or NBT save-and-load, and ticks the shared level before checking
 * health, bag contents, chat messages and her state. Shared helpers open and close her menu, build
 * potions, drop still items, inspect or fill the player inventory, and tick until a condition
 * holds. A creeper entity type is built and given default attributes once, when the class loads,
 * for the warning test.
 */
package com.obsavik.narracompanion;

import static org.junit.jupiter.api.Assertions.*;

import com.obsavik.narracompanion.entity.NarraEntity;
import com.obsavik.narracompanion.menu.NarraMenu;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** Her care: feeding, her bag, pickup, gifts, warnings, chest deposit, friends and her owner's death. */
class CareTest {
    /**
     * A creeper entity type built here, 0.6 by 1.7 in size, used when the tests spawn creepers.
     */
    static final EntityType<Creeper> CREEPER = EntityType.Builder.<Creeper>of(Creeper::new, MobCategory.MONSTER).sized(0.6F, 1.7F).build("creeper");

    static {
        // A living entity needs its default attributes registered before it can be spawned; this
        // static block does it once, before any test runs.
        DefaultAttributes.put(CREEPER, Monster.createMonsterAttributes().build());
    }

    /** The owner shift-clicks her with an empty hand, presses the menu buttons, then closes the menu. */
    private static void menu(ServerPlayer owner, NarraEntity narra, int... buttons) {
        ItemStack held = owner.getMainHandItem();
        owner.setShiftKeyDown(true);
        TestWorld.click(owner, narra, held);
        owner.setShiftKeyDown(false);
        NarraMenu menu = assertInstanceOf(NarraMenu.class, owner.containerMenu);
        for (int button : buttons) menu.clickMenuButton(owner, button);
        owner.closeContainer();
    }

    /**
     * With no arguments this gives a potion with an empty effect list, which the brewing test
     * expects to be refused.
     */
    private static ItemStack potion(MobEffectInstance... effects) {
        ItemStack stack = new ItemStack(Items.POTION);
        stack.set(DataComponents.POTION_CONTENTS, new PotionContents(List.of(effects)));
        return stack;
    }

    /**
     * Velocity is zeroed so the item stays where it was placed.
     */
    private static ItemEntity drop(Item item, double x, double z) {
        ItemEntity entity = new ItemEntity(TestWorld.level(), x, 64, z, new ItemStack(item));
        entity.setDeltaMovement(Vec3.ZERO);
        TestWorld.level().addFreshEntity(entity);
        return entity;
    }

    /**
     * Scans every inventory slot, including armour and offhand.
     */
    private static boolean holds(ServerPlayer player, Item item) {
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) if (player.getInventory().getItem(i).is(item)) return true;
        return false;
    }

    /**
     * Fills the 36 main slots with full iron block stacks, leaving no free main slot.
     */
    private static void fill(ServerPlayer player) {
        for (int i = 0; i < 36; i++) player.getInventory().setItem(i, new ItemStack(Items.IRON_BLOCK, 64));
    }

    /**
     * Stops as soon as the condition holds or after limit ticks; it never fails by itself, so
     * callers assert afterwards.
     */
    private static void tickUntil(java.util.function.BooleanSupplier done, int limit) {
        for (int i = 0; i < limit && !done.getAsBoolean(); i++) TestWorld.tick(1);
    }

    @Test
    void feedingHealsBefriendsAndWaitsOutTheCooldown() {
        ServerPlayer owner = TestWorld.join("Feeder", 0.5, 100.5);
        NarraEntity narra = TestWorld.companion(owner);
        narra.setHealth(100);
        ItemStack beef = new ItemStack(Items.COOKED_BEEF, 3);
        // Cooked beef has nutrition 8, so she heals 8 × 2 = 16 (100 → 116), gains 3 friendship and
        // uses one piece.
        assertTrue(TestWorld.click(owner, narra, beef).consumesAction());
        assertEquals(116, narra.getHealth(), 0.01);
        assertEquals(3, narra.getFriendship());
        assertEquals(2, beef.getCount());
        // A second feed within the cooldown takes nothing.
        TestWorld.click(owner, narra, beef);
        assertEquals(2, beef.getCount(), "she is still full");
        TestWorld.tick(100);
        Item favourite = narra.personality.favorite();
        float before = narra.getHealth();
        ItemStack treat = new ItemStack(favourite);
        int nutrition = treat.get(DataComponents.FOOD).nutrition();
        TestWorld.click(owner, narra, treat);
        assertTrue(treat.isEmpty());
        // Healing is max(2, nutrition × 2). Friendship goes 3 → 7: the usual 3 plus 1 for her
        // favourite.
        assertEquals(before + Math.max(2, nutrition * 2), narra.getHealth(), 0.01);
        assertEquals(7, narra.getFriendship(), "her favourite adds one more");
    }

    @Test
    void beneficialPotionsAreDrunkAndOthersRefused() {
        ServerPlayer owner = TestWorld.join("Brewer", 0.5, 150.5);
        NarraEntity narra = TestWorld.companion(owner);
        narra.setHealth(100);
        // Instant health at level 0 heals her 4 here (100 → 104), and the 9600-tick regeneration
        // is kept at 2400 ticks, a quarter.
        ItemStack healing = potion(new MobEffectInstance(MobEffects.HEAL, 1, 0), new MobEffectInstance(MobEffects.REGENERATION, 9600, 0));
        TestWorld.click(owner, narra, healing);
        assertTrue(healing.isEmpty());
        assertEquals(104, narra.getHealth(), 0.01);
        assertEquals(2400, narra.getEffect(MobEffects.REGENERATION).getDuration());
        // The empty bottle goes back to the owner.
        assertTrue(holds(owner, Items.GLASS_BOTTLE));
        // An unregistered harmful effect, held directly, marks the second potion as harmful.
        Holder<MobEffect> harm = Holder.direct(new MobEffect(MobEffectCategory.HARMFUL));
        // Both an empty potion and a mix of fire resistance with a harmful effect must be refused:
        // the stack stays at 1 and no fire resistance appears.
        for (ItemStack refused : List.of(potion(), potion(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 600), new MobEffectInstance(harm, 600)))) {
            TestWorld.click(owner, narra, refused);
            assertEquals(1, refused.getCount());
            assertFalse(narra.hasEffect(MobEffects.FIRE_RESISTANCE));
        }
    }

    @Test
    void friendsFeedAndCommandOnlyByTheirPermissions() {
        ServerPlayer owner = TestWorld.join("Host", 0.5, 200.5), friend = TestWorld.join("Guest", 0.5, 202.5);
        NarraEntity narra = TestWorld.companion(owner);
        narra.setHealth(100);
        ItemStack bread = new ItemStack(Items.BREAD, 2);
        // A player with no permission gets PASS and keeps the bread.
        assertEquals(InteractionResult.PASS, TestWorld.click(friend, narra, bread));
        assertEquals(2, bread.getCount());
        // After buttons 23 and 24 the guest is selected and can feed her. With 23 and 25 his
        // empty-hand click makes her sit, and with 23 and 26 his feeding returns PASS again.
        menu(owner, narra, 23, 24);
        assertEquals("Guest", narra.services.selectedName());
        TestWorld.click(friend, narra, bread);
        assertEquals(1, bread.getCount());
        assertEquals(110, narra.getHealth(), 0.01);
        // With only the feeding permission, an empty-hand click gives no sit order.
        TestWorld.click(friend, narra, ItemStack.EMPTY);
        assertFalse(narra.isOrderedToSit(), "healing gives no command");
        menu(owner, narra, 23, 25);
        TestWorld.click(friend, narra, ItemStack.EMPTY);
        assertTrue(narra.isOrderedToSit());
        menu(owner, narra, 23, 26);
        assertEquals(InteractionResult.PASS, TestWorld.click(friend, narra, bread));
    }

    @Test
    void sheEatsAndDrinksFromHerBagWhenHurt() {
        ServerPlayer owner = TestWorld.join("Camper", 0.5, 300.5);
        NarraEntity narra = TestWorld.companion(owner);
        // By the test's own message, 350 health is above 85% of her max and 300 is below it.
        narra.setHealth(350);
        narra.getBag().setItem(1, new ItemStack(Items.BEEF));
        narra.getBag().setItem(2, new ItemStack(Items.ROTTEN_FLESH));
        narra.getBag().setItem(3, new ItemStack(Items.BREAD));
        narra.getBag().setItem(4, new ItemStack(Items.COOKIE));
        TestWorld.tick(60);
        assertEquals(1, narra.getBag().countItem(Items.BREAD), "above 85% she keeps her food");
        narra.setHealth(300);
        // Waits for the cookie in slot 4 to be eaten. Bread (nutrition 5) heals 10 and the cookie
        // (nutrition 2) heals 4: 300 + 14 = 314.
        tickUntil(() -> narra.getBag().getItem(4).isEmpty(), 400);
        assertEquals(314, narra.getHealth(), 0.01, "the bread, then the next food stack");
        assertEquals(1, narra.getBag().countItem(Items.BEEF), "raw food waits for the campfire");
        assertEquals(1, narra.getBag().countItem(Items.ROTTEN_FLESH), "harmful food is skipped");
        narra.setHealth(200);
        // The potion in slot 0 is drunk once she is hurt; the bottle is left in that slot and she
        // heals 4 (200 → 204).
        narra.getBag().setItem(0, potion(new MobEffectInstance(MobEffects.HEAL, 1, 0)));
        tickUntil(() -> narra.getBag().getItem(0).is(Items.GLASS_BOTTLE), 200);
        assertEquals(204, narra.getHealth(), 0.01);
    }

    @Test
    void pickupFollowsTheModeAndBetterArmourIsWorn() {
        ServerPlayer owner = TestWorld.join("Collector", 0.5, 400.5), stranger = TestWorld.join("Passer", 4.5, 396.5);
        NarraEntity narra = TestWorld.companion(owner);
        ItemEntity iron = drop(Items.IRON_INGOT, 4.5, 402.5), bread = drop(Items.BREAD, 4.5, 398.5);
        // Each throws from his hand: she leaves the stranger's bread, and wears her owner's armour whatever the mode.
        stranger.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BREAD));
        // drop(false) throws the whole stack held in the main hand.
        stranger.drop(false);
        owner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.LEATHER_CHESTPLATE));
        owner.drop(false);
        TestWorld.tick(100);
        // In mode 0 she picks up nothing lying on the ground, yet still puts on the chestplate her
        // owner threw.
        assertTrue(iron.isAlive() && bread.isAlive(), "mode 0 takes nothing");
        tickUntil(() -> narra.getItemBySlot(EquipmentSlot.CHEST).is(Items.LEATHER_CHESTPLATE), 300);
        assertTrue(narra.getItemBySlot(EquipmentSlot.CHEST).is(Items.LEATHER_CHESTPLATE));
        // Two presses of button 13 give food-only pickup, and one more lets her take the iron.
        menu(owner, narra, 13, 13);
        tickUntil(() -> !bread.isAlive(), 400);
        assertEquals(1, narra.getBag().countItem(Items.BREAD));
        assertTrue(iron.isAlive(), "mode 2 takes food only");
        menu(owner, narra, 13);
        tickUntil(() -> !iron.isAlive(), 400);
        assertEquals(1, narra.getBag().countItem(Items.IRON_INGOT));
        // The test expects mode 4 after nine presses of button 13 in all; a better chestplate is
        // worn in place of the leather one, not bagged.
        menu(owner, narra, 13, 13, 13);
        drop(Items.DIAMOND_CHESTPLATE, 4.5, 400.5);
        tickUntil(() -> narra.getItemBySlot(EquipmentSlot.CHEST).is(Items.DIAMOND_CHESTPLATE), 400);
        assertTrue(narra.getItemBySlot(EquipmentSlot.CHEST).is(Items.DIAMOND_CHESTPLATE));
        assertEquals(0, narra.getBag().countItem(Items.DIAMOND_CHESTPLATE));
        menu(owner, narra, 13, 13, 13);
        ItemEntity more = drop(Items.IRON_INGOT, 4.5, 402.5), gold = drop(Items.GOLD_INGOT, 4.5, 398.5);
        // Mode 4 takes another iron ingot because her bag already holds iron, and leaves the gold.
        tickUntil(() -> !more.isAlive(), 400);
        TestWorld.tick(100);
        assertEquals(2, narra.getBag().countItem(Items.IRON_INGOT));
        assertTrue(gold.isAlive(), "mode 4 takes only what her bag holds");
        assertEquals(1, narra.getBag().countItem(Items.BREAD), "the stranger's bread is left");
        // Killed by no player, she drops in full the armour she put on.
        narra.hurt(TestWorld.KILL, 1000);
        assertFalse(TestWorld.level().getEntitiesOfClass(ItemEntity.class, narra.getBoundingBox().inflate(2),
                e -> e.getItem().is(Items.DIAMOND_CHESTPLATE)).isEmpty());
    }

    @Test
    void aValuablePickupIsOfferedAndTakenFromHerHand() {
        ServerPlayer owner = TestWorld.join("Jeweller", 0.5, 500.5);
        NarraEntity narra = TestWorld.companion(owner);
        menu(owner, narra, 13);
        // A diamond is offered from her hand instead of going into her bag, and the owner is told
        // it is ready.
        drop(Items.DIAMOND, 3.5, 501.5);
        TestWorld.tick(40);
        assertTrue(narra.services.offered().is(Items.DIAMOND));
        assertEquals(0, narra.getBag().countItem(Items.DIAMOND));
        assertEquals(Component.translatable("narra.offer.ready", Component.translatable("item.minecraft.diamond")), owner.messages.getLast());
        // With a full inventory both hands' interactions leave the offer standing and bring the
        // "full" message.
        fill(owner);
        owner.interactOn(narra, InteractionHand.MAIN_HAND);
        owner.interactOn(narra, InteractionHand.OFF_HAND);
        assertEquals(Component.translatable("narra.offer.full"), owner.messages.getLast());
        assertTrue(narra.services.offered().is(Items.DIAMOND));
        // Once slot 0 is free, an empty-hand click moves the diamond there and clears the offer.
        owner.getInventory().setItem(0, ItemStack.EMPTY);
        TestWorld.click(owner, narra, ItemStack.EMPTY);
        assertTrue(narra.services.offered().isEmpty());
        assertTrue(owner.getInventory().getItem(0).is(Items.DIAMOND));
        assertFalse(narra.isOrderedToSit(), "taking the gift is not a sit order");
    }

    @Test
    void smallGiftsGoIntoHisInventoryOrAtHisFeet() {
        List<Item> gifts = List.of(Items.POPPY, Items.DANDELION, Items.AMETHYST_SHARD, Items.GLOW_BERRIES);
        ServerPlayer owner = TestWorld.join("Beloved", 0.5, 800.5);
        NarraEntity narra = TestWorld.companion(owner);
        // Her state is set directly by saving her to NBT, editing Friendship and GiftCooldown, and
        // loading it back.
        CompoundTag saved = new CompoundTag();
        narra.saveWithoutId(saved);
        saved.putInt("Friendship", 39);
        saved.putInt("GiftCooldown", 0);
        narra.load(saved);
        TestWorld.tick(100);
        // At friendship 39 no gift comes within 100 ticks; at 40 a listed gift lands in the first
        // free slot, slot 0.
        assertTrue(owner.getInventory().getItem(0).isEmpty(), "no gift below friendship 40");
        saved.putInt("Friendship", 40);
        narra.load(saved);
        TestWorld.tick(100);
        assertTrue(gifts.contains(owner.getInventory().getItem(0).getItem()), owner.getInventory().getItem(0).toString());
        fill(owner);
        // A fresh save keeps her current state and resets only the cooldown. With the inventory
        // full, exactly one gift must lie within 3 blocks of him.
        saved = new CompoundTag();
        narra.saveWithoutId(saved);
        saved.putInt("GiftCooldown", 0);
        narra.load(saved);
        TestWorld.tick(100);
        assertTrue(TestWorld.level().getEntitiesOfClass(ItemEntity.class, owner.getBoundingBox().inflate(3), e -> gifts.contains(e.getItem().getItem())).size() == 1);
    }

    @Test
    void sheWarnsOfCreepersAndMonstersBehindHim() {
        ServerPlayer owner = TestWorld.join("Watched", 0.5, 1000.5);
        NarraEntity narra = TestWorld.companion(owner);
        // The creeper spawns 6 blocks south of him and must trigger the creeper warning within 10
        // ticks.
        Creeper creeper = TestWorld.spawn(CREEPER, 0.5, 1006.5);
        TestWorld.tick(10);
        assertEquals(Component.translatable("narra.warning.creeper", creeper.getDisplayName()), owner.messages.getLast());
        creeper.discard();
        TestWorld.tick(200);
        // Yaw 0 faces south (+z), so the zombie spawned at z 996.5 stands behind him.
        owner.moveTo(0.5, 64, 1000.5, 0, 0);
        Zombie zombie = TestWorld.spawn(EntityType.ZOMBIE, 0.5, 996.5);
        TestWorld.tick(10);
        assertEquals(Component.translatable("narra.warning.behind", zombie.getDisplayName()), owner.messages.getLast());
        zombie.discard();
        // Button 22 turns the warnings off: no creeper warning may appear among the messages sent
        // after this point.
        menu(owner, narra, 22);
        TestWorld.tick(200);
        int said = owner.messages.size();
        Creeper quiet = TestWorld.spawn(CREEPER, 0.5, 1006.5);
        TestWorld.tick(20);
        quiet.discard();
        assertFalse(owner.messages.subList(said, owner.messages.size()).stream().anyMatch(m -> m.equals(Component.translatable("narra.warning.creeper", quiet.getDisplayName()))));
    }

    @Test
    void sheEmptiesHerFullBagIntoTheLinkedDoubleChest() {
        ServerPlayer owner = TestWorld.join("Keeper", 0.5, 600.5);
        NarraEntity narra = TestWorld.companion(owner);
        BlockPos chest = new BlockPos(5, 64, 603);
        // Using a chest item on the floor below each of two side-by-side blocks makes a double
        // chest at x 5 and 6. The half at x 5 is then filled with 27 full stacks.
        for (BlockPos half : List.of(chest, chest.offset(1, 0, 0))) TestWorld.useOnFloor(owner, new ItemStack(Items.CHEST), half.below());
        Container linked = (Container) TestWorld.level().getBlockEntity(chest), other = (Container) TestWorld.level().getBlockEntity(chest.offset(1, 0, 0));
        for (int i = 0; i < 27; i++) linked.setItem(i, new ItemStack(Items.IRON_BLOCK, 64));
        owner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.TORCH));
        // The torch is held while buttons 19, 34, 32 and 32 are pressed. The results below show
        // blocks-only deposit (mode 2) and torches kept.
        menu(owner, narra, 19, 34, 32, 32);
        owner.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        narra.getBag().setItem(0, new ItemStack(Items.BREAD, 5));
        narra.getBag().setItem(1, new ItemStack(Items.TORCH, 10));
        // Slots 2 to 14 hold 13 coal block stacks of 2 (26 coal blocks) and slots 15 to 26 hold 12
        // diamond stacks of 2 (24 diamonds), so every bag slot is taken.
        for (int i = 2; i < 27; i++) narra.getBag().setItem(i, new ItemStack(i < 15 ? Items.COAL_BLOCK : Items.DIAMOND, 2));
        TestWorld.tick(200);
        int stored = 0;
        for (int i = 0; i < other.getContainerSize(); i++) stored += other.getItem(i).is(Items.COAL_BLOCK) ? other.getItem(i).getCount() : 0;
        assertEquals(26, stored, "the linked half is full: the double chest's other half takes them");
        assertEquals(0, narra.getBag().countItem(Items.COAL_BLOCK));
        assertEquals(24, narra.getBag().countItem(Items.DIAMOND), "deposit mode 2 stores blocks only");
        assertEquals(5, narra.getBag().countItem(Items.BREAD), "food is kept");
        assertEquals(10, narra.getBag().countItem(Items.TORCH), "a kept type stays");
    }

    @Test
    void aWalledInChestMakesHerPause() {
        ServerPlayer owner = TestWorld.join("Walled", 0.5, 650.5);
        NarraEntity narra = TestWorld.companion(owner);
        BlockPos chest = new BlockPos(-4, 64, 650);
        // A barrel with both horizontal neighbours on each side walled in stone two blocks high,
        // so no side is open.
        TestWorld.level().setBlock(chest, Blocks.BARREL.defaultBlockState(), 3);
        menu(owner, narra, 19);
        for (Direction side : Direction.Plane.HORIZONTAL)
            for (int up = 0; up < 2; up++) TestWorld.level().setBlock(chest.relative(side).above(up), Blocks.STONE.defaultBlockState(), 3);
        // 27 slots × 2 coal blocks = 54. She wants to deposit at first, pauses within 40 ticks,
        // and keeps all 54.
        for (int i = 0; i < 27; i++) narra.getBag().setItem(i, new ItemStack(Items.COAL_BLOCK, 2));
        assertTrue(narra.services.wantsDeposit());
        TestWorld.tick(40);
        assertFalse(narra.services.wantsDeposit(), "paused");
        assertEquals(54, narra.getBag().countItem(Items.COAL_BLOCK));
    }

    @Test
    void afterHisDeathSheWaitsThenGuidesHimBack() {
        ServerPlayer owner = TestWorld.join("Fallen", 40.5, 0.5);
        NarraEntity narra = TestWorld.companion(owner);
        owner.hurt(owner.damageSources().generic(), 1000);
        // Fifteen ticks after his death she sits and records the block where he died.
        TestWorld.tick(15);
        assertTrue(narra.isOrderedToSit());
        assertEquals(new BlockPos(40, 64, 0), narra.adventure.death().pos());
        ServerPlayer back = TestWorld.SERVER.getPlayerList().respawn(owner);
        // Two ticks after respawn she stands and announces the guide with the death coordinates as
        // text.
        TestWorld.tick(2);
        assertFalse(narra.isOrderedToSit());
        assertTrue(back.messages.contains(Component.translatable("narra.guide.started", "40, 64, 0")));
        Vec3 spot = Vec3.atCenterOf(new BlockPos(40, 64, 0));
        boolean told = false;
        // Each tick he steps 0.15 blocks east only while she is within 5 blocks. The loop ends
        // within 4 blocks of the spot (distance squared 16). Every distance message must give the
        // whole-block distance, and the last message must be the arrival.
        for (int i = 0; i < 1000 && back.distanceToSqr(spot) > 16; i++) {
            if (narra.distanceTo(back) < 5) back.moveTo(back.getX() + 0.15, 64, 0.5, -90, 0);
            int said = back.messages.size();
            TestWorld.tick(1);
            if (back.messages.size() > said && !back.messages.getLast().equals(Component.translatable("narra.guide.arrived"))) {
                assertEquals(Component.translatable("narra.guide.distance", "40, 64, 0", (int) Math.sqrt(back.distanceToSqr(spot))), back.messages.getLast());
                told = true;
            }
        }
        assertTrue(told);
        assertEquals(Component.translatable("narra.guide.arrived"), back.messages.getLast());
        assertFalse(narra.adventure.guiding());
    }

    @Test
    void theMenuGuideButtonNeedsADeathAndStartsTheGuide() {
        ServerPlayer owner = TestWorld.join("Lost", -40.5, 0.5);
        NarraEntity narra = TestWorld.companion(owner);
        // Without a recorded death, button 30 only brings the "unavailable" message.
        menu(owner, narra, 30);
        assertEquals(Component.translatable("narra.guide.unavailable"), owner.messages.getLast());
        // After buttons 9 and 29 she waits at home (mode 3) and does not start guiding on her own
        // after his death.
        menu(owner, narra, 9, 29);
        owner.hurt(owner.damageSources().generic(), 1000);
        TestWorld.tick(1);
        assertEquals(3, narra.getCommandMode(), "she waits at home");
        ServerPlayer back = TestWorld.SERVER.getPlayerList().respawn(owner);
        TestWorld.tick(20);
        assertFalse(narra.adventure.guiding(), "auto guide is off");
        back.moveTo(narra.getX() - 2, 64, narra.getZ(), 0, 0);
        menu(back, narra, 30);
        assertTrue(narra.adventure.guiding());
        // Death at x -40.5 lies in block x -41, so the guide names -41, 64, 0.
        assertEquals(Component.translatable("narra.guide.started", "-41, 64, 0"), back.messages.getLast());
    }
}
