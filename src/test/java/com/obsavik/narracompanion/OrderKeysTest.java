/*
 * Drives the order keys through a booted client: the player faces a spot, presses G or H, and the
 * test checks the chat message sent back and each companion's target, command mode and combat
 * mode. Companions and zombies are spawned with AI off at fixed offsets from the player, so only
 * the orders change them. One client is shared by every test, and clear removes every living
 * entity but the player after each one.
 */
package com.obsavik.narracompanion;

import static org.junit.jupiter.api.Assertions.*;

import com.obsavik.narracompanion.client.NarraScreen;
import com.obsavik.narracompanion.entity.NarraEntity;
import com.obsavik.narracompanion.network.NarraCommands;
import com.obsavik.narracompanion.registry.ModEntities;
import java.nio.file.Path;
import java.util.Set;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** Orders by key on the client: G marks what the player looks at, H stops the fight. */
class OrderKeysTest {
    @TempDir static Path gameDir;
    static Minecraft mc;

    @BeforeAll
    static void boot() {
        // The client boots once for the whole class, with its world in the JUnit temporary
        // directory.
        mc = Main.boot(gameDir);
    }

    @AfterEach
    void clear() {
        // An inflate of 100 covers every spawn here, including the companion moved 33 blocks east;
        // the three ticks let the removals reach the client before the next test.
        for (var e : mc.level.getEntitiesOfClass(net.minecraft.world.entity.LivingEntity.class,
                mc.player.getBoundingBox().inflate(100), e -> e != mc.player)) e.discard();
        ticks(3);
    }

    @Test
    void gMarksTheLookedAtZombieForTheNearestCompanionAndHStopsHer() {
        look(0);
        // Both are tamed to the player, 2 and 5 blocks east; the one 2 blocks away is the nearest
        // and must be the only one to react.
        NarraEntity narra = companion(2), farther = companion(5);
        Zombie zombie = zombie(6);
        // Command mode 1 and combat mode 2 are set first to show that G overrides both: the
        // assertions expect command mode 0 and combat mode 1 afterwards.
        narra.setCommandMode(1);
        narra.setCombatMode(2);
        farther.setCombatMode(2);

        // press waits three ticks so the key's packet reaches the server and the reply message
        // reaches the client.
        press(GLFW.GLFW_KEY_G);
        assertEquals(Component.translatable("narra.order.marked"), mc.player.messages.getLast());
        assertSame(zombie, narra.getTarget());
        assertEquals(0, narra.getCommandMode(), "follow mode");
        assertEquals(1, narra.getCombatMode(), "marked-only combat");
        assertNull(farther.getTarget(), "only the nearest companion takes the order");
        assertEquals(2, farther.getCombatMode());

        press(GLFW.GLFW_KEY_H);
        assertEquals(Component.translatable("narra.order.stopped"), mc.player.messages.getLast());
        assertEquals(2, narra.getCombatMode(), "passive");
        assertNull(narra.getTarget());
    }

    @Test
    void gFindsNoTargetBehindAWallOrInTheAirAndNoCompanionWhenNoneQualifies() {
        look(0);
        NarraEntity narra = companion(2);
        Zombie near = zombie(6);
        // A block at y 65, z 4 sits between the eye of the player (standing at y 64, z 0.5) and
        // the zombie at z 6.5, so the look ray hits stone first.
        BlockPos wall = BlockPos.containing(mc.player.getX(), 65, 4);
        mc.level.setBlockAndUpdate(wall, Blocks.STONE.defaultBlockState());
        press(GLFW.GLFW_KEY_G);
        assertEquals(Component.translatable("narra.order.no_target"), mc.player.messages.getLast(), "the wall stops the ray");
        assertNull(narra.getTarget());
        // Without removing the stone, the later looks south would still hit it.
        mc.level.removeBlock(wall, false);

        // Yaw 180 faces north, away from the zombie, where nothing was spawned.
        look(180);
        press(GLFW.GLFW_KEY_G);
        assertEquals(Component.translatable("narra.order.no_target"), mc.player.messages.getLast(), "he looks at nothing");

        look(0);
        // Each of the three companions fails one condition: narra is downed, far stands 33 blocks
        // east and stranger belongs to a random owner. G must then report no companion and leave
        // the zombie as nobody's target.
        narra.getEntityData().set(NarraEntity.DOWNED, true);
        NarraEntity far = companion(0);
        far.moveTo(mc.player.getX() + 33, 64, mc.player.getZ(), 0, 0);
        NarraEntity stranger = companion(3);
        stranger.setOwnerUUID(java.util.UUID.randomUUID());
        press(GLFW.GLFW_KEY_G);
        assertEquals(Component.translatable("narra.order.no_companion"), mc.player.messages.getLast());
        for (NarraEntity n : new NarraEntity[] {narra, far, stranger}) assertNotSame(near, n.getTarget());
    }

    @Test
    void repeatsWithinTwoTicksBadActionsAndPressesInAScreenSendNothing() {
        companion(2);
        int before = mc.player.messages.size();
        // Both presses land before any tick, and only one stopped message is expected.
        mc.pressKey(GLFW.GLFW_KEY_H);
        mc.pressKey(GLFW.GLFW_KEY_H);
        ticks(3);
        assertEquals(before + 1, mc.player.messages.size(), "the repeat in the same tick is ignored");

        // Three packets are sent in one batch, and the assertion expects a single new message, the
        // stopped one. So the invalid actions yield nothing and do not hold back the order after
        // them.
        PacketDistributor.sendToServer(new NarraCommands.Order(2), new NarraCommands.Order(-1), new NarraCommands.Order(1));
        ticks(2);
        assertEquals(before + 2, mc.player.messages.size(), "bad actions are dropped and do not hold back the next order");
        assertEquals(Component.translatable("narra.order.stopped"), mc.player.messages.getLast());

        NarraEntity narra = companion(1);
        // A sneaking use on the companion opens NarraScreen after one tick; shift is released at
        // once so later ticks do not run sneaking.
        mc.player.setShiftKeyDown(true);
        mc.player.interactOn(narra, InteractionHand.MAIN_HAND);
        mc.player.setShiftKeyDown(false);
        ticks(1);
        assertInstanceOf(NarraScreen.class, mc.screen);
        int open = mc.player.messages.size();
        // With the menu open, key presses must not send orders; the message count taken before
        // stays the same after Escape closes the menu.
        mc.pressKey(GLFW.GLFW_KEY_G);
        mc.pressKey(GLFW.GLFW_KEY_H);
        ticks(3);
        mc.pressKey(GLFW.GLFW_KEY_ESCAPE);
        ticks(3);
        assertNull(mc.screen);
        assertEquals(open, mc.player.messages.size(), "no order was sent from the menu");
    }

    private static void press(int key) {
        mc.pressKey(key);
        ticks(3);
    }

    private static void ticks(int n) {
        for (int i = 0; i < n; i++) mc.runTick();
    }

    private static void look(float yaw) {
        mc.player.teleportTo(mc.level, 0.5, 64, 0.5, Set.of(), yaw, 0);
    }

    /**
     * Spawns a companion tamed to the player, the given number of blocks east and level with him
     * at y 64; with AI off it stays put and keeps only the target an order gives it.
     */
    private static NarraEntity companion(double east) {
        NarraEntity narra = ModEntities.NARRA.get().create(mc.level);
        narra.moveTo(mc.player.getX() + east, 64, mc.player.getZ(), 0, 0);
        narra.tame(mc.player);
        narra.setNoAi(true);
        mc.level.addFreshEntity(narra);
        return narra;
    }

    /** A zombie that stands still the given blocks south of the player, where yaw 0 looks. */
    private static Zombie zombie(double south) {
        Zombie zombie = EntityType.ZOMBIE.create(mc.level);
        zombie.moveTo(mc.player.getX(), 64, mc.player.getZ() + south, 0, 0);
        zombie.setNoAi(true);
        mc.level.addFreshEntity(zombie);
        return zombie;
    }
}
