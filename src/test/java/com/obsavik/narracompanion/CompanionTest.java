/*
 * Checks Narra's rules outside combat in the shared running world: taming with bread, following,
 * running and teleporting to her owner, the sit, guard and home command modes, and being downed
 * and revived. Each test joins its own player at a separate x from 100 to 600. The helpers find
 * the last entity event she sent, teleport the player onto ground level, press menu buttons, and
 * add up dropped items in a box.
 */
package com.obsavik.narracompanion;

import static org.junit.jupiter.api.Assertions.*;

import com.obsavik.narracompanion.entity.NarraEntity;
import com.obsavik.narracompanion.menu.NarraMenu;
import com.obsavik.narracompanion.registry.ModEntities;
import com.obsavik.narracompanion.registry.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** Taming, following, command modes, downed and revive: Narra's own rules in the running world. */
class CompanionTest {
    private static byte lastEvent(NarraEntity narra) {
        Level level = narra.level();
        // Scans the recorded events from newest to oldest and returns her most recent id, or -1 if
        // she sent none.
        for (int i = level.entityEvents.size() - 1; i >= 0; i--)
            if (level.entityEvents.get(i).entity() == narra) return level.entityEvents.get(i).id();
        return -1;
    }

    private static void walkTo(ServerPlayer player, double x, double z) {
        // An empty set of relative flags places the player at x, 64, z, keeping his yaw and
        // resetting pitch to 0.
        player.teleportTo(TestWorld.level(), x, 64, z, java.util.Set.of(), player.getYRot(), 0);
    }

    /** The owner shift-clicks her to open her menu, then presses the button. */
    private static boolean press(ServerPlayer owner, NarraEntity narra, int button) {
        // The menu is opened only when it is not already open, so one opening can serve several
        // presses. The menu is left open and the result returned, so callers can assert a refusal
        // and must close the menu themselves.
        if (!(owner.containerMenu instanceof NarraMenu)) {
            owner.setShiftKeyDown(true);
            TestWorld.click(owner, narra, ItemStack.EMPTY);
            owner.setShiftKeyDown(false);
        }
        return owner.containerMenu.clickMenuButton(owner, button);
    }

    private static int count(AABB box, Item item) {
        // Stack counts are added up because one dropped item entity can carry several items.
        return TestWorld.level().getEntitiesOfClass(ItemEntity.class, box, e -> e.getItem().is(item)).stream()
                .mapToInt(e -> e.getItem().getCount()).sum();
    }

    @Test
    void breadTamesAWildNarraFourTimesInFive() {
        ServerPlayer player = TestWorld.join("Tamer", 100.5, 0.5);
        int tamed = 0;
        NarraEntity mine = null;
        for (int i = 0; i < 200; i++) {
            // 200 fresh wild ones each get one click with a stack of two bread.
            NarraEntity narra = TestWorld.spawn(ModEntities.NARRA.get(), 102.5, 0.5);
            ItemStack bread = new ItemStack(Items.BREAD, 2);
            assertTrue(TestWorld.click(player, narra, bread).consumesAction());
            assertEquals(1, bread.getCount());
            // Her last event must be 7 when she is tamed and 6 otherwise.
            assertEquals(narra.isTame() ? 7 : 6, lastEvent(narra));
            if (narra.isTame()) {
                assertTrue(narra.isOwnedBy(player));
                tamed++;
                // The first tamed one is kept for the follow check, since continue skips its
                // discard; every other one is discarded.
                if (mine == null) { mine = narra; continue; }
            }
            narra.discard();
        }
        // Four in five of 200 is 160, and the window from 136 to 184 leaves room for chance.
        assertTrue(tamed > 135 && tamed < 185, "tamed " + tamed + " of 200");
        player.setGameMode(GameType.CREATIVE);
        NarraEntity wild = TestWorld.spawn(ModEntities.NARRA.get(), 98.5, 0.5);
        ItemStack bread = new ItemStack(Items.BREAD, 2);
        TestWorld.click(player, wild, bread);
        // In creative the click leaves the stack at 2.
        assertEquals(2, bread.getCount());
        walkTo(player, 112.5, 0.5);
        TestWorld.tick(200);
        // The player has moved 10 blocks east of the spawn point, and after 200 ticks the kept one
        // must be within 3.5 blocks of him.
        assertTrue(mine.distanceTo(player) < 3.5, "the tamed one follows: " + mine.position());
    }

    @Test
    void sheFollowsRunsAndTeleportsBehindHerOwner() {
        ServerPlayer owner = TestWorld.join("Leader", 200.5, 0.5);
        NarraEntity narra = TestWorld.companion(owner);
        walkTo(owner, 199.5, 0.5);
        TestWorld.tick(40);
        // The owner stands 3 blocks from her, inside 3.5, so her x must not change at all over 40
        // ticks.
        assertEquals(202.5, narra.getX(), 0.01, "within 3.5 blocks she stays");
        walkTo(owner, 190.5, 0.5);
        TestWorld.tick(100);
        // 12 blocks away she walks up and stops between 1 and 2.5 blocks from him, without
        // running.
        assertTrue(narra.distanceTo(owner) <= 2.5 && narra.distanceTo(owner) > 1.0, "stops near him: " + narra.distanceTo(owner));
        assertFalse(narra.isRunningToOwner());
        walkTo(owner, 150.5, 0.5);
        TestWorld.tick(4);
        // From around x 190 to 150 is about 40 blocks, past 30, so within 4 ticks she must be
        // running.
        assertTrue(narra.isRunningToOwner(), "past 30 blocks she runs");
        TestWorld.tick(200);
        assertTrue(narra.distanceTo(owner) <= 2.5);
        // 60 blocks away, facing east: behind him is a wall on a square of magma.
        walkTo(owner, 300.5, 0.5);
        // A yaw of -90 faces east, toward +x, so behind him means west.
        owner.setYRot(-90);
        // A 3 by 3 magma square at y 63 lies behind him, with a two-high stone column at its
        // middle, x 298.
        for (int x = 297; x <= 299; x++) for (int z = -1; z <= 1; z++)
            TestWorld.level().setBlockAndUpdate(new BlockPos(x, 63, z), Blocks.MAGMA_BLOCK.defaultBlockState());
        TestWorld.level().setBlockAndUpdate(new BlockPos(298, 64, 0), Blocks.STONE.defaultBlockState());
        TestWorld.level().setBlockAndUpdate(new BlockPos(298, 65, 0), Blocks.STONE.defaultBlockState());
        // She gets at most 4 ticks while more than 40 blocks away, so she has to close the gap by
        // teleporting.
        for (int i = 0; i < 4 && narra.distanceTo(owner) > 40; i++) TestWorld.tick(1);
        // She must be within 3 blocks of the walled spot, yet clear of blocks and not standing on
        // magma.
        assertTrue(narra.position().distanceTo(new Vec3(298.5, 64, 0.5)) < 3, "behind him: " + narra.position());
        assertTrue(TestWorld.level().noCollision(narra));
        assertFalse(TestWorld.level().getBlockState(narra.blockPosition().below()).is(Blocks.MAGMA_BLOCK));
        // The stand-in's navigation walks straight, so the wall goes before they walk on.
        TestWorld.level().removeBlock(new BlockPos(298, 64, 0), false);
        TestWorld.level().removeBlock(new BlockPos(298, 65, 0), false);
        // While he walks east, she keeps beside and behind him rather than on his heels
        // (her side changes every 400 ticks: the walk starts as a new side begins).
        while (narra.tickCount % 400 != 0) TestWorld.tick(1);
        double side = 0;
        for (int i = 0; i < 120; i++) {
            // His velocity is set again before every tick of the 120.
            owner.setDeltaMovement(0.2, 0, 0);
            TestWorld.tick(1);
            // Only the last 60 ticks count, and side averages her z offset from him over them.
            if (i >= 60) side += Math.abs(narra.getZ() - owner.getZ()) / 60;
            if (i >= 60) assertTrue(narra.getX() < owner.getX() && narra.distanceTo(owner) < 3.5, "behind: " + narra.position());
        }
        assertTrue(side > 0.9 && side < 2.3, "beside him, on average " + side);
    }

    @Test
    void commandModesSitGuardAndHome() {
        ServerPlayer owner = TestWorld.join("Commander", 400.5, 0.5);
        NarraEntity narra = TestWorld.companion(owner);
        // An empty-hand click toggles follow and sit.
        TestWorld.click(owner, narra, ItemStack.EMPTY);
        // Mode 1 is sit and mode 0 is follow.
        assertEquals(1, narra.getCommandMode());
        TestWorld.click(owner, narra, ItemStack.EMPTY);
        assertEquals(0, narra.getCommandMode());
        // Sit from the menu: she stays put in the sitting pose.
        assertTrue(press(owner, narra, 1));
        assertTrue(narra.isInSittingPose());
        walkTo(owner, 410.5, 0.5);
        TestWorld.tick(60);
        // 60 ticks later, with the owner 10 blocks away, she is still at 402.5.
        assertEquals(402.5, narra.getX(), 0.01);
        // Guard: the block she was on is her post, and she walks back to it.
        walkTo(owner, 403.5, 0.5);
        assertTrue(press(owner, narra, 2));
        // Her post is the block at her feet, y 64, taken from where she stood when guard was
        // pressed.
        assertEquals(new BlockPos(402, 64, 0), narra.getGuardPosition());
        assertFalse(narra.isInSittingPose());
        // She is moved 6 blocks along z and must walk back within 100 ticks.
        narra.moveTo(402.5, 64, 6.5, 0, 0);
        walkTo(owner, 415.5, 0.5);
        TestWorld.tick(100);
        assertTrue(narra.position().distanceTo(new Vec3(402.5, 64, 0.5)) <= 2.5, "back at her post: " + narra.position());
        // Home is refused until one is saved; saving records the nearest bed head.
        BlockPos home = narra.blockPosition();
        walkTo(owner, home.getX() + 2.5, home.getZ() + 0.5);
        // Button 10 is refused while no home is saved, and the mode stays 2.
        assertFalse(press(owner, narra, 10));
        assertEquals(2, narra.getCommandMode());
        BedBlock bed = new BedBlock(BlockBehaviour.Properties.of());
        TestWorld.level().setBlockAndUpdate(home.offset(-2, 0, -2), bed.defaultBlockState().setValue(BedBlock.PART, BedPart.HEAD));
        // The bed heads are about 2.8 and 5 blocks from home, and the nearer one is the one
        // recorded.
        TestWorld.level().setBlockAndUpdate(home.offset(-4, 0, -3), bed.defaultBlockState().setValue(BedBlock.PART, BedPart.HEAD));
        assertTrue(press(owner, narra, 9));
        assertEquals(home, narra.getHomePosition());
        assertEquals(home.offset(-2, 0, -2), narra.extras.bed());
        // A changed mode clears her target and moments.
        Zombie zombie = TestWorld.spawn(net.minecraft.world.entity.EntityType.ZOMBIE, home.getX() + 3.5, home.getZ() + 0.5);
        narra.setTarget(zombie);
        assertSame(zombie, narra.getTarget());
        narra.moments.start(12, 100);
        assertTrue(press(owner, narra, 10));
        assertEquals(3, narra.getCommandMode());
        // Switching to mode 3 cleared both the target set above and the moment started above.
        assertNull(narra.getTarget());
        assertEquals(0, narra.moments.current());
        zombie.discard();
        narra.moveTo(home.getX() + 10.5, 64, home.getZ() + 0.5, 0, 0);
        TestWorld.tick(100);
        // 10 blocks away, she walks home to within 1 block in 100 ticks.
        assertTrue(narra.position().distanceTo(Vec3.atBottomCenterOf(home)) < 1, "walked home " + home + ": " + narra.position());
        narra.moveTo(home.getX() + 70.5, 64, home.getZ() + 0.5, 0, 0);
        TestWorld.tick(3);
        // 70 blocks away, she is back within 3 blocks in 3 ticks, too fast to have walked.
        assertTrue(narra.position().distanceTo(Vec3.atBottomCenterOf(home)) < 3, "teleported home: " + narra.position());
    }

    @Test
    void lethalDamageDownsHerAndHerHealerRevivesHer() {
        ServerPlayer owner = TestWorld.join("Healer", 600.5, 0.5);
        NarraEntity narra = TestWorld.companion(owner);
        Zombie zombie = TestWorld.spawn(net.minecraft.world.entity.EntityType.ZOMBIE, 605.5, 0.5);
        narra.setTarget(zombie);
        narra.setCampPose(1);
        // The lethal hit returns true, yet she stays alive, downed at exactly 1 health, with her
        // target cleared and her camp pose reset to 0.
        assertTrue(narra.hurt(narra.damageSources().mobAttack(zombie), 1000));
        assertTrue(narra.isAlive());
        assertTrue(narra.isDowned());
        assertEquals(1.0F, narra.getHealth());
        assertNull(narra.getTarget());
        assertEquals(0, narra.getCampPose());
        // While she is downed, further damage is refused and her health stays at 1.
        assertFalse(narra.hurt(narra.damageSources().mobAttack(zombie), 5));
        assertEquals(1.0F, narra.getHealth());
        zombie.discard();
        // Commands are refused while she is down; an empty hand or any other item only gets the hint.
        assertFalse(press(owner, narra, 1));
        // press leaves the menu open, so it is closed before the clicks below.
        owner.closeContainer();
        narra.setCommandMode(1);
        // A direct setCommandMode call is ignored while she is downed.
        assertEquals(0, narra.getCommandMode());
        TestWorld.click(owner, narra, ItemStack.EMPTY);
        TestWorld.click(owner, narra, new ItemStack(Items.BREAD));
        assertTrue(narra.isDowned());
        assertEquals(Component.translatable("narra.revive_hint"), owner.messages.getLast());
        // Only her healer can revive her: a stranger's Cold Heart does nothing.
        ServerPlayer stranger = TestWorld.join("Stranger", 601.5, 1.5);
        ItemStack strangerHeart = new ItemStack(ModItems.COLD_HEART.get());
        assertFalse(TestWorld.click(stranger, narra, strangerHeart).consumesAction());
        // The stranger's click does not consume the action, and the heart stays at 1.
        assertEquals(1, strangerHeart.getCount());
        assertTrue(narra.isDowned());
        // A Cold Heart brings her back at half health, friendlier, following.
        int friendship = narra.getFriendship();
        ItemStack heart = new ItemStack(ModItems.COLD_HEART.get(), 2);
        assertTrue(TestWorld.click(owner, narra, heart).consumesAction());
        // One of the two hearts is used up; she returns at half her maximum health, with
        // friendship up 5 and in mode 0.
        assertEquals(1, heart.getCount());
        assertFalse(narra.isDowned());
        assertEquals(narra.getMaxHealth() * 0.5F, narra.getHealth());
        assertEquals(friendship + 5, narra.getFriendship());
        assertEquals(0, narra.getCommandMode());
        // So does a Totem of Undying.
        TestWorld.tick(20);
        narra.hurt(narra.damageSources().generic(), 1000);
        assertTrue(narra.isDowned());
        TestWorld.click(owner, narra, new ItemStack(Items.TOTEM_OF_UNDYING));
        assertFalse(narra.isDowned());
        // Damage that bypasses invulnerability kills her, downed or not; her bag and offer drop.
        narra.getBag().setItem(0, new ItemStack(Items.IRON_INGOT, 3));
        narra.getBag().setItem(5, new ItemStack(Items.DIAMOND, 2));
        assertTrue(press(owner, narra, 27));
        owner.closeContainer();
        TestWorld.tick(20);
        narra.hurt(narra.damageSources().generic(), 1000);
        assertTrue(narra.isDowned());
        // Unlike the hits above, this one returns true and she dies.
        assertTrue(narra.hurt(TestWorld.KILL, Float.MAX_VALUE));
        assertFalse(narra.isAlive());
        AABB around = narra.getBoundingBox().inflate(3);
        // Exact counts within 3 blocks: 3 iron from slot 0 and 2 diamonds from slot 5, no more and
        // no fewer.
        assertEquals(3, count(around, Items.IRON_INGOT));
        assertEquals(2, count(around, Items.DIAMOND));
    }
}
