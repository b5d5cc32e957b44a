/*
 * Drives the mod's items through the shared server test world the way a player would: spawn eggs,
 * the void tome, the companion storage icon and the story journal. Each test joins its own player
 * in a separate x band (100, 200 to 320, 400 to 412, 500, 600, 700), so entities and block edits
 * from one test stay out of another's way. The hatch and onlyAt helpers require exactly one
 * non-player entity in the block above the floor, so clearWorld must discard every non-player
 * entity after each test. Time, weather, blocks and game rules persist in the shared level, which
 * is why the mobGriefing test restores its rule in a finally block.
 */
package com.obsavik.narracompanion;

import static org.junit.jupiter.api.Assertions.*;

import com.obsavik.narracompanion.entity.BlackAllayEntity;
import com.obsavik.narracompanion.entity.NarraEntity;
import com.obsavik.narracompanion.entity.VoidPhantomEntity;
import com.obsavik.narracompanion.menu.NarraMenu;
import com.obsavik.narracompanion.registry.ModEntities;
import com.obsavik.narracompanion.registry.ModItems;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundOpenBookPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Issue 4: spawn eggs, the void tome, the storage icon and the story journal, used by a player. */
class ItemsTest {
    /**
     * One static level shared by every test in the class; nothing resets it between tests except
     * clearWorld's entity sweep.
     */
    static final ServerLevel level = TestWorld.level();

    /** Everything a test spawned leaves, so the next test's world is quiet. */
    @AfterEach
    void clearWorld() {
        // Players are kept; every other entity, spawned by any test, is discarded.
        for (Entity e : level.getAllEntities()) if (!(e instanceof Player)) e.discard();
        // One tick is run after the discards, before the next test starts.
        TestWorld.tick(1);
    }

    /** The one non-player entity standing on the block above the floor spot. */
    private static Entity onlyAt(int x, int z) {
        // The AABB of one BlockPos covers just the block at y 64, the space standing on the floor
        // whose top block is y 63.
        List<Entity> found = level.getEntities(null, new AABB(new BlockPos(x, 64, z)), e -> !(e instanceof Player));
        // The found list is the failure message, so a stray or missing entity shows up in the
        // report.
        assertEquals(1, found.size(), found.toString());
        return found.getFirst();
    }

    /** The player uses one of two eggs on the floor's top face; the new entity stands in that block. */
    private static Entity hatch(ServerPlayer player, Item egg, int x, int z) {
        // A stack of two makes the use visible as a count drop from 2 to 1, not as an emptied
        // stack.
        ItemStack stack = new ItemStack(egg, 2);
        // The egg is used on the floor block at y 63, so the new entity belongs in the block above
        // it.
        assertEquals(InteractionResult.CONSUME, TestWorld.useOnFloor(player, stack, new BlockPos(x, 63, z)));
        assertEquals(1, stack.getCount());
        Entity spawned = onlyAt(x, z);
        // The entity is centred in that block; for x = 102, z = 0 it stands at (102.5, 64, 0.5).
        assertEquals(new Vec3(x + 0.5, 64, z + 0.5), spawned.position());
        return spawned;
    }

    /**
     * Entities of the given class inside the centre entity's bounding box grown by radius on every
     * side.
     */
    private static <T extends Entity> List<T> near(Class<T> type, Entity centre, double radius) {
        return level.getEntitiesOfClass(type, centre.getBoundingBox().inflate(radius));
    }

    @Test
    void spawnEggsHatchTheirKindAndForm() {
        ServerPlayer player = TestWorld.join("Hatcher", 100.5, 0.5);
        // The plain Narra egg gives an untamed, non-boss Narra holding a netherite sword.
        NarraEntity narra = (NarraEntity) hatch(player, ModItems.NARRA_SPAWN_EGG.get(), 102, 0);
        assertFalse(narra.isTame());
        assertFalse(narra.isBoss());
        assertTrue(narra.getMainHandItem().is(Items.NETHERITE_SWORD));
        // The Sharpness holder is looked up in the level's enchantment registry, because getLevel
        // takes a holder, not a key.
        var sharpness = level.registryAccess().registryOrThrow(Registries.ENCHANTMENT).getHolderOrThrow(Enchantments.SHARPNESS);
        assertEquals(5, narra.getMainHandItem().getEnchantments().getLevel(sharpness));
        assertInstanceOf(BlackAllayEntity.class, hatch(player, ModItems.BLACK_ALLAY_SPAWN_EGG.get(), 104, 0));
        List<Item> phantoms = List.of(ModItems.VOID_PHANTOM_EGG.get(), ModItems.VOID_PHANTOM_GIANT_EGG.get(),
                ModItems.VOID_PHANTOM_BOMBER_EGG.get(), ModItems.VOID_PHANTOM_CAPTAIN_EGG.get());
        List<?> phantomTypes = List.of(ModEntities.VOID_PHANTOM.get(), ModEntities.VOID_PHANTOM_GIANT.get(),
                ModEntities.VOID_PHANTOM_BOMBER.get(), ModEntities.VOID_PHANTOM_CAPTAIN.get());
        // Expected max health per phantom kind, in the same order as the egg list and the type
        // list.
        float[] health = {30, 100, 50, 60};
        for (int i = 0; i < 4; i++) {
            // Phantoms hatch at x 100, 102, 104 and 106 on row z 4, two blocks apart, so onlyAt's
            // one-block box finds just one each.
            VoidPhantomEntity phantom = (VoidPhantomEntity) hatch(player, phantoms.get(i), 100 + 2 * i, 4);
            assertEquals(phantomTypes.get(i), phantom.getType());
            assertEquals(health[i], phantom.getMaxHealth());
        }
        List<Item> forms = List.of(ModItems.NARRA_NORMAL_EGG.get(), ModItems.NARRA_VOID_EGG.get(), ModItems.NARRA_UNCHAINED_EGG.get());
        float[] bossHealth = {200, 300, 800};
        List<NarraEntity> bosses = new ArrayList<>();
        for (int form = 1; form <= 3; form++) {
            // Forms 1 to 3 hatch at x 102, 106 and 110 on row z 8; the form number is the list
            // index plus one.
            NarraEntity boss = (NarraEntity) hatch(player, forms.get(form - 1), 98 + 4 * form, 8);
            assertEquals(form, boss.getBossForm());
            assertEquals(bossHealth[form - 1], boss.getMaxHealth());
            // Current health equals max health, so each boss form starts at full health.
            assertEquals(bossHealth[form - 1], boss.getHealth());
            bosses.add(boss);
        }
        // Only the unchained one arrives, and only on her next tick.
        assertFalse(bosses.get(2).voidStory.busy());
        // No journal chapter is unlocked until her first tick.
        assertEquals(0, NarraJournal.chapters(player));
        // Integer division by 24000 gives the day index; a day time of 30000 gives day 1, whose
        // 18000 mark is 42000.
        long day = level.getDayTime() / 24000;
        TestWorld.tick(1);
        assertFalse(bosses.get(0).voidStory.busy());
        assertFalse(bosses.get(1).voidStory.busy());
        NarraEntity unchained = bosses.get(2);
        assertTrue(unchained.voidStory.crimsonEncounter());
        assertTrue(unchained.voidStory.crimsonArrival());
        // Moved to 18000 of the same day, then the tick itself went by.
        assertEquals(day * 24000 + 18001, level.getDayTime());
        assertTrue(level.isRaining());
        assertTrue(level.isThundering());
        // The chapter mask equals SUMMON alone, so no other chapter came with it.
        assertEquals(NarraJournal.SUMMON, NarraJournal.chapters(player));
        // The test world's players keep the messages sent to them, so the unlock notice can be
        // checked.
        assertTrue(player.messages.contains(Component.translatable("narra.journal.unlocked")));
    }

    @Test
    void voidTomeSummonsTheUnchainedBossAheadAndHerArrivalRuns() {
        ServerPlayer player = TestWorld.join("Reader", 200.5, 0.5);
        ItemStack tome = new ItemStack(ModItems.VOID_TOME.get());
        // The reader holds the tome and uses it; the join puts him at (200.5, 0.5) facing south.
        assertEquals(InteractionResult.SUCCESS, TestWorld.use(player, tome));
        // Looking south (+z): she stands 4 blocks ahead, facing back north to him.
        NarraEntity narra = (NarraEntity) onlyAt(200, 4);
        assertEquals(new Vec3(200.5, 64, 4.5), narra.position());
        // A yaw of 180 faces north, back at the reader.
        assertEquals(180F, narra.getYRot());
        assertEquals(3, narra.getBossForm());
        // The reader is her target from the moment she arrives.
        assertSame(player, narra.getTarget());
        assertTrue(narra.voidStory.arriving());
        assertFalse(narra.voidStory.crimsonArrival());
        // The level records each particle emission; the last one is a 60-count portal burst.
        var portal = level.particles.getLast();
        assertEquals(ParticleTypes.PORTAL, portal.type());
        assertEquals(60, portal.count());
        // A survival reader's tome is used up, leaving his hand empty.
        assertTrue(player.getMainHandItem().isEmpty());
        assertTrue(player.getCooldowns().isOnCooldown(ModItems.VOID_TOME.get()));
        // Spared the fight while the scene is watched.
        player.setGameMode(GameType.CREATIVE);
        // Summoned phantoms appear on a schedule: none after 3 ticks, the first on tick 4, four by
        // tick 16.
        TestWorld.tick(3);
        assertEquals(0, near(VoidPhantomEntity.class, narra, 16).size());
        TestWorld.tick(1);
        assertEquals(1, near(VoidPhantomEntity.class, narra, 16).size());
        TestWorld.tick(12);
        assertEquals(4, near(VoidPhantomEntity.class, narra, 16).size());
        // The block she stands in is the centre the crater offsets are measured from.
        BlockPos centre = narra.blockPosition();
        // The crater ring (x = 3, z = 1 is dug 2 deep) is still plain floor before the impact.
        assertTrue(level.getBlockState(centre.offset(3, -1, 1)).is(Blocks.STONE));
        // After 43 ticks in total the ring block is still stone; it turns to air on tick 44.
        TestWorld.tick(27);
        assertTrue(level.getBlockState(centre.offset(3, -1, 1)).is(Blocks.STONE));
        TestWorld.tick(1);
        assertTrue(level.getBlockState(centre.offset(3, -1, 1)).isAir());
        // At 71 ticks the arrival is still running; it ends on tick 72, which the mobGriefing test
        // also waits for.
        TestWorld.tick(27);
        assertTrue(narra.voidStory.arriving());
        TestWorld.tick(1);
        assertFalse(narra.voidStory.busy());

        // A creative reader keeps the tome, and it cools down for 100 ticks.
        ServerPlayer creative = TestWorld.join("Collector", 300.5, 0.5);
        creative.setGameMode(GameType.CREATIVE);
        ItemStack kept = new ItemStack(ModItems.VOID_TOME.get());
        assertEquals(InteractionResult.SUCCESS, TestWorld.use(creative, kept));
        // A creative reader keeps the very same stack, not a replacement, with its count
        // unchanged.
        assertSame(kept, creative.getMainHandItem());
        assertEquals(1, kept.getCount());
        // Moving 20 blocks east makes the next summon land at (320, 4), away from the one summoned
        // here.
        creative.teleportTo(level, 320.5, 64, 0.5, java.util.Set.of(), 0, 0);
        // After 99 ticks the cooldown still holds and the use passes; one more tick makes 100 and
        // the tome works again.
        TestWorld.tick(99);
        assertEquals(InteractionResult.PASS, TestWorld.use(creative, kept));
        TestWorld.tick(1);
        assertEquals(InteractionResult.SUCCESS, TestWorld.use(creative, kept));
        assertInstanceOf(NarraEntity.class, onlyAt(320, 4));
    }

    @Test
    void voidTomeNeedsRoomAndFloorAndTheCraterNeedsMobGriefing() {
        ServerPlayer player = TestWorld.join("Cramped", 400.5, 0.5);
        // Removing the floor at (400, 63, 4) leaves no ground four blocks ahead of a player at x
        // 400.5 facing south.
        level.setBlockAndUpdate(new BlockPos(400, 63, 4), Blocks.AIR.defaultBlockState());
        // Stone at (404, 64, 4) fills the spot four blocks ahead of a player at x 404.5.
        level.setBlockAndUpdate(new BlockPos(404, 64, 4), Blocks.STONE.defaultBlockState());
        // Both a missing floor and a filled spot must be refused in the same way.
        for (double x : new double[] {400.5, 404.5}) {
            player.teleportTo(level, x, 64, 0.5, java.util.Set.of(), 0, 0);
            ItemStack tome = new ItemStack(ModItems.VOID_TOME.get());
            assertEquals(InteractionResult.FAIL, TestWorld.use(player, tome));
            assertEquals(Component.translatable("narra.need_space"), player.messages.getLast());
            // A refused use leaves the same stack in hand, count 1, and summons no Narra within 8
            // blocks.
            assertSame(tome, player.getMainHandItem());
            assertEquals(1, tome.getCount());
            assertTrue(near(NarraEntity.class, player, 8).isEmpty());
        }
        // With mobGriefing off she still comes, but no beacon and no crater are made.
        level.getGameRules().getRule(GameRules.RULE_MOBGRIEFING).set(false, TestWorld.SERVER);
        // The finally block puts mobGriefing back on, because the rule lives in the shared level
        // and later tests expect it on.
        try {
            // Turned east by the teleport, he finds her four blocks east.
            player.teleportTo(level, 408.5, 64, 0.5, java.util.Set.of(), -90, 0);
            player.setGameMode(GameType.CREATIVE);
            assertEquals(InteractionResult.SUCCESS, TestWorld.use(player, new ItemStack(ModItems.VOID_TOME.get())));
            // Yaw -90 faces +x, so from x 408.5 she appears at (412, 0).
            NarraEntity narra = (NarraEntity) onlyAt(412, 0);
            // 72 ticks cover the whole arrival scene.
            TestWorld.tick(72);
            assertFalse(narra.voidStory.busy());
            // Every block of the 13 by 5 by 13 box under her spot, 845 in all, is still stone, so
            // no crater was dug.
            for (int x = -6; x <= 6; x++)
                for (int y = -5; y <= -1; y++)
                    for (int z = -6; z <= 6; z++)
                        assertTrue(level.getBlockState(new BlockPos(412 + x, 64 + y, z)).is(Blocks.STONE));
        } finally {
            level.getGameRules().getRule(GameRules.RULE_MOBGRIEFING).set(true, TestWorld.SERVER);
        }
    }

    @Test
    void storageIconCarriesTheCompanionAwayAndBack() {
        ServerPlayer owner = TestWorld.join("Keeper", 500.5, 0.5);
        // A Narra tamed to the owner, given a skin, friendship, a bag item, a chestplate and a
        // bound clone below, so the round trip has state to check.
        NarraEntity narra = TestWorld.companion(owner);
        narra.setCustomSkin("nyx.png");
        narra.addFriendship(30);
        // Friendship is read back after the add, not assumed to be 30.
        int friendship = narra.getFriendship();
        narra.getBag().setItem(3, new ItemStack(Items.DIAMOND, 5));
        narra.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.DIAMOND_CHESTPLATE));
        // The black allay is bound to her, and the test expects it to be removed along with her
        // when she is stored.
        BlackAllayEntity clone = TestWorld.spawn(ModEntities.BLACK_ALLAY.get(), 503.5, 0.5);
        clone.bindTo(narra);
        // Shift-clicking her with an empty hand opens her menu, so the test can check that storing
        // her closes it.
        owner.setShiftKeyDown(true);
        TestWorld.click(owner, narra, ItemStack.EMPTY);
        owner.setShiftKeyDown(false);
        assertInstanceOf(NarraMenu.class, owner.containerMenu);

        // Clicking her with the empty icon swaps it for the full icon in the owner's hand.
        assertEquals(InteractionResult.SUCCESS, TestWorld.click(owner, narra, new ItemStack(ModItems.NARRA_ICON_EMPTY.get())));
        ItemStack full = owner.getMainHandItem();
        assertTrue(full.is(ModItems.NARRA_ICON_FULL.get()));
        // The full icon's custom data holds the owner's UUID under Owner and her saved data, with
        // her UUID, under Narra.
        CompoundTag data = full.get(DataComponents.CUSTOM_DATA).copyTag();
        assertEquals(owner.getUUID(), data.getUUID("Owner"));
        assertEquals(narra.getUUID(), data.getCompound("Narra").getUUID("UUID"));
        // The container menu is back to the owner's own inventory menu, so her menu was closed.
        assertSame(owner.inventoryMenu, owner.containerMenu);
        assertTrue(narra.isRemoved());
        assertTrue(clone.isRemoved());
        // A tick later the level holds no entity with her UUID.
        TestWorld.tick(1);
        assertNull(level.getEntity(narra.getUUID()));

        assertEquals(InteractionResult.SUCCESS, TestWorld.use(owner, full));
        // She comes back two blocks south of the owner at (500.5, 64, 2.5), under the same UUID
        // and owner.
        NarraEntity back = (NarraEntity) onlyAt(500, 2);
        assertEquals(new Vec3(500.5, 64, 2.5), back.position());
        assertEquals(narra.getUUID(), back.getUUID());
        assertTrue(back.isOwnedBy(owner));
        assertEquals("nyx.png", back.getCustomSkin());
        assertEquals(friendship, back.getFriendship());
        // isSameItemSameComponents ignores the count, so the count of 5 is checked on its own.
        assertTrue(ItemStack.isSameItemSameComponents(new ItemStack(Items.DIAMOND, 5), back.getBag().getItem(3)));
        assertEquals(5, back.getBag().getItem(3).getCount());
        assertTrue(back.getItemBySlot(EquipmentSlot.CHEST).is(Items.DIAMOND_CHESTPLATE));
        // Releasing her turns the icon in hand back into the empty icon.
        assertTrue(owner.getMainHandItem().is(ModItems.NARRA_ICON_EMPTY.get()));

        // The hover text of both icons is gathered into one list, empty icon first, and each adds
        // one line.
        List<Component> tips = new ArrayList<>();
        for (Item icon : List.of(ModItems.NARRA_ICON_EMPTY.get(), ModItems.NARRA_ICON_FULL.get()))
            icon.appendHoverText(new ItemStack(icon), Item.TooltipContext.EMPTY, tips, TooltipFlag.NORMAL);
        assertEquals(List.of(Component.translatable("narra.storage.empty_hint"), Component.translatable("narra.storage.full_hint")), tips);
    }

    @Test
    void storageIconRefusesFightsStrangersCopiesAndWalls() {
        // The stranger joins three blocks south of the owner.
        ServerPlayer owner = TestWorld.join("Warden", 600.5, 0.5), stranger = TestWorld.join("Stranger", 600.5, 3.5);
        NarraEntity narra = TestWorld.companion(owner);
        // Giving her a target puts her in combat, and the icon must then refuse to store her.
        narra.setTarget(TestWorld.spawn(ModEntities.VOID_WRAITH.get(), 606.5, 0.5));
        ItemStack empty = new ItemStack(ModItems.NARRA_ICON_EMPTY.get());
        TestWorld.click(owner, narra, empty);
        assertEquals(Component.translatable("narra.storage_in_combat"), owner.messages.getLast());
        assertSame(empty, owner.getMainHandItem());
        assertFalse(narra.isRemoved());
        narra.setTarget(null);
        // A stranger's click with the empty icon neither stores her nor changes his stack.
        TestWorld.click(stranger, narra, empty);
        assertSame(empty, stranger.getMainHandItem());
        assertFalse(narra.isRemoved());

        TestWorld.click(owner, narra, empty);
        // The copy is taken while she is stored, so it carries the same saved Narra as the
        // original.
        ItemStack full = owner.getMainHandItem(), copy = full.copy();
        // The stranger cannot release someone else's Narra: FAIL, and the stack stays in his hand.
        assertEquals(InteractionResult.FAIL, TestWorld.use(stranger, full));
        assertSame(full, stranger.getMainHandItem());
        // A stone block right ahead of the owner leaves no room.
        level.setBlockAndUpdate(new BlockPos(600, 64, 2), Blocks.STONE.defaultBlockState());
        assertEquals(InteractionResult.FAIL, TestWorld.use(owner, full));
        assertEquals(Component.translatable("narra.need_space"), owner.messages.getLast());
        assertSame(full, owner.getMainHandItem());
        assertTrue(near(NarraEntity.class, owner, 8).isEmpty());
        level.removeBlock(new BlockPos(600, 64, 2), false);
        // Once the block is gone, the owner's release works.
        assertEquals(InteractionResult.SUCCESS, TestWorld.use(owner, full));
        // The copy's Narra is back in the world: no second one comes out of it.
        assertEquals(InteractionResult.FAIL, TestWorld.use(owner, copy));
        assertSame(copy, owner.getMainHandItem());
        // Exactly one Narra is near the owner after the copy was refused.
        assertEquals(1, near(NarraEntity.class, owner, 8).size());
    }

    @Test
    void journalShowsUnlockedChaptersEachTimeItIsRead() {
        ServerPlayer reader = TestWorld.join("Scholar", 700.5, 0.5);
        ItemStack journal = new ItemStack(ModItems.STORY_JOURNAL.get());
        // Using the journal returns CONSUME, keeps the stack, and sends an open-book packet for
        // the main hand as the last packet.
        assertEquals(InteractionResult.CONSUME, TestWorld.use(reader, journal));
        assertSame(journal, reader.getMainHandItem());
        assertEquals(InteractionHand.MAIN_HAND, ((ClientboundOpenBookPacket) reader.connection.sent.getLast()).getHand());
        // The pages are written into the stack's WRITTEN_BOOK_CONTENT when it is used, built from
        // the reader's chapters.
        assertEquals(pages(0), journal.get(DataComponents.WRITTEN_BOOK_CONTENT).pages());
        NarraJournal.unlock(reader, NarraJournal.VICTORY | NarraJournal.TRUST);
        TestWorld.use(reader, journal);
        // Using the same stack again rewrites its pages from the chapters unlocked since.
        assertEquals(pages(NarraJournal.VICTORY | NarraJournal.TRUST), journal.get(DataComponents.WRITTEN_BOOK_CONTENT).pages());
    }

    /** The five pages expected for a reader with these chapter bits. */
    private static List<Filterable<Component>> pages(int chapters) {
        // An intro page, then one page per chapter 0 to 3; bit i of the mask picks the chapter
        // text or the locked text. For chapters = 5, bits 0 and 2 are set, so pages 2 and 4 show
        // chapter.0 and chapter.2 while pages 3 and 5 show locked.1 and locked.3.
        List<Filterable<Component>> pages = new ArrayList<>();
        pages.add(Filterable.passThrough(Component.translatable("narra.journal.intro")));
        for (int i = 0; i < 4; i++)
            pages.add(Filterable.passThrough(Component.translatable("narra.journal.chapter." + i + ".title").append("\n\n")
                    .append(Component.translatable(((chapters >> i) & 1) != 0 ? "narra.journal.chapter." + i : "narra.journal.locked." + i))));
        return pages;
    }
}
