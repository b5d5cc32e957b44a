/*
 * Meets void phantoms and the crimson boss's minions on the shared TestWorld server, hatching them
 * from eggs used on a floor block. Each scene is set at its own x, from 5000 to 6700, so it stays
 * clear of the others and of earlier tests. The listeners added to the event bus are never
 * removed, so each one filters on its own player. The phantom test checks each kind's stats, the
 * bomber's blast, a captain calling bombers and a touch on the kneeling boss. The minion test
 * checks their targeting, their sparing of allies and their three ways of leaving.
 */
package com.obsavik.narracompanion;

import static org.junit.jupiter.api.Assertions.*;

import com.obsavik.narracompanion.entity.NarraEntity;
import com.obsavik.narracompanion.entity.VoidMinion;
import com.obsavik.narracompanion.entity.VoidPhantomEntity;
import com.obsavik.narracompanion.registry.ModItems;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import org.junit.jupiter.api.Test;

/** Void phantoms and the crimson boss's minions, met as a player meets them. */
class VoidCreaturesTest {
    /**
     * Floor 63 puts the egg on the block under y 64, the height TestWorld uses for players and
     * spawns.
     */
    private static VoidPhantomEntity phantom(ServerPlayer player, Item egg, int x, int z) {
        return phantom(player, egg, x, z, 63);
    }

    private static VoidPhantomEntity phantom(ServerPlayer player, Item egg, int x, int z, int floor) {
        // The phantom is looked up in the single block above the floor, and getFirst throws if
        // none hatched there.
        TestWorld.useOnFloor(player, new ItemStack(egg), new BlockPos(x, floor, z));
        return TestWorld.level().getEntitiesOfClass(VoidPhantomEntity.class, new AABB(new BlockPos(x, floor + 1, z))).getFirst();
    }

    private static ServerPlayer creative(String name, double x, double z) {
        ServerPlayer player = TestWorld.join(name, x, z);
        player.setGameMode(GameType.CREATIVE);
        return player;
    }

    private static List<VoidPhantomEntity> bombers(int x) {
        // Counts kind 2, the kind the bomber egg hatches, within 40 blocks of x on both horizontal
        // axes and from height 0 to 200.
        return TestWorld.level().getEntitiesOfClass(VoidPhantomEntity.class, new AABB(x - 40, 0, -40, x + 40, 200, 40), p -> p.kind() == 2);
    }

    @Test
    void phantomKindsBombersCaptainsAndTheirTouchOnAKneelingNarra() {
        // Day time 1000 puts the sun up, so the check that no phantom is burning runs in daylight.
        TestWorld.level().setDayTime(1000);
        ServerPlayer keeper = creative("Keeper", 5000.5, 0.5);
        List<Item> eggs = List.of(ModItems.VOID_PHANTOM_EGG.get(), ModItems.VOID_PHANTOM_GIANT_EGG.get(),
                ModItems.VOID_PHANTOM_BOMBER_EGG.get(), ModItems.VOID_PHANTOM_CAPTAIN_EGG.get());
        // Rows follow the egg order and hold width, max health and attack damage. For example, row
        // 1, the giant, is 1.8 wide with 100 health and 10 damage.
        double[][] kinds = {{0.9, 30, 3}, {1.8, 100, 10}, {1.4, 50, 5}, {1.1, 60, 6}};
        VoidPhantomEntity[] hatched = new VoidPhantomEntity[4];
        for (int k = 0; k < 4; k++) {
            // The eggs land 4 blocks apart, at 5004, 5008, 5012 and 5016, so each phantom is found
            // in its own block.
            hatched[k] = phantom(keeper, eggs.get(k), 5004 + 4 * k, 0);
            assertEquals(k, hatched[k].kind());
            assertEquals(kinds[k][0], hatched[k].getBbWidth(), 1e-6);
            assertEquals(kinds[k][1], hatched[k].getMaxHealth());
            assertEquals(kinds[k][2], hatched[k].getAttributeValue(Attributes.ATTACK_DAMAGE));
        }
        TestWorld.tick(40);
        for (VoidPhantomEntity p : hatched) assertFalse(p.isOnFire(), "no burning under the sun");
        // An attack by one phantom on another is refused: hurt returns false and the giant keeps
        // its full 100 health.
        assertFalse(hatched[1].hurt(hatched[0].damageSources().mobAttack(hatched[0]), 5));
        assertEquals(100, hatched[1].getHealth());
        for (VoidPhantomEntity p : hatched) p.discard();

        // A bomber near its target blows up without breaking blocks, and is gone.
        ServerPlayer target = TestWorld.join("Target", 5100.5, 0.5);
        VoidPhantomEntity bomber = phantom(target, ModItems.VOID_PHANTOM_BOMBER_EGG.get(), 5104, 0);
        List<DamageSource> hits = new java.util.ArrayList<>();
        // This listener stays on the bus after the test, so it records only hits on this test's
        // target.
        NeoForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, LivingDamageEvent.Post.class, e -> {
            if (e.getEntity() == target) hits.add(e.getSource());
        });
        // Ticks one at a time, up to 200 ticks, and stops as soon as the bomber is removed, so the
        // latest blast is its own.
        for (int t = 0; t < 200 && !bomber.isRemoved(); t++) TestWorld.tick(1);
        assertTrue(bomber.isRemoved());
        Level.Blast blast = TestWorld.level().explosions.getLast();
        assertEquals(bomber, blast.source());
        // ExplosionInteraction.NONE is the interaction that leaves blocks intact.
        assertEquals(Level.ExplosionInteraction.NONE, blast.interaction());
        assertEquals("explosion", hits.getLast().type().msgId(), "the blast hurt its target");
        assertEquals(bomber, hits.getLast().getEntity());
        target.discard();

        // A captain hunting a sitting companion in a covered pit calls bombers while fewer than four are near.
        ServerPlayer owner = creative("Owner", 5200.5, 0.5);
        NarraEntity narra = TestWorld.companion(owner);
        // An empty-handed right-click by her owner orders her to sit.
        TestWorld.click(owner, narra, ItemStack.EMPTY);
        assertTrue(narra.isOrderedToSit());
        // Air at y 63 and 62 digs the pit, and stone at 64 roofs it, so she sits at 62 under
        // cover.
        TestWorld.level().setBlockAndUpdate(new BlockPos(5202, 63, 0), Blocks.AIR.defaultBlockState());
        TestWorld.level().setBlockAndUpdate(new BlockPos(5202, 62, 0), Blocks.AIR.defaultBlockState());
        narra.moveTo(5202.5, 62, 0.5, 0, 0);
        TestWorld.level().setBlockAndUpdate(new BlockPos(5202, 64, 0), Blocks.STONE.defaultBlockState());
        VoidPhantomEntity captain = phantom(owner, ModItems.VOID_PHANTOM_CAPTAIN_EGG.get(), 5208, 0);
        // Two bombers are hatched up front at 5210 and 5212, so the count starts at two, inside
        // the 5160–5240 box.
        for (int i = 0; i < 2; i++) phantom(owner, ModItems.VOID_PHANTOM_BOMBER_EGG.get(), 5210 + 2 * i, 0);
        // Its call counts down only while it hunts, and it finds her at a random moment.
        for (int t = 0; t < 200 && captain.getTarget() == null; t++) TestWorld.tick(1);
        // From the moment the captain first has a target, 380 ticks bring no new bomber. A third
        // appears within the next 60, a fourth within another 400, and after that the count stays
        // at four.
        TestWorld.tick(380);
        assertEquals(2, bombers(5200).size());
        TestWorld.tick(60);
        assertEquals(3, bombers(5200).size());
        TestWorld.tick(400);
        assertEquals(4, bombers(5200).size());
        TestWorld.tick(400);
        assertEquals(4, bombers(5200).size());
        // She takes no damage through all of this.
        assertEquals(narra.getMaxHealth(), narra.getHealth());

        // A phantom touching the kneeling boss from the tome corrupts her at once; otherwise the
        // kneeling rule does at 60 ticks, so she is downed again until a touch comes first.
        ServerPlayer reader = creative("Reader", 5400.5, 0.5);
        // Using the tome in the air brings out the boss, who is then looked up within 8 blocks of
        // the reader.
        TestWorld.use(reader, new ItemStack(ModItems.VOID_TOME.get()));
        NarraEntity boss = TestWorld.level().getEntitiesOfClass(NarraEntity.class, reader.getBoundingBox().inflate(8)).getFirst();
        TestWorld.tick(80);
        assertEquals(3, boss.getBossForm());
        boolean touched = false;
        // Up to eight rounds of downing her and hatching a scout, stopping at the first round in
        // which the touch came before the 60-tick rule.
        for (int tries = 0; tries < 8 && !touched; tries++) {
            // A 5000-damage player hit must leave her in phase 1 rather than dead.
            boss.hurt(reader.damageSources().playerAttack(reader), 5000);
            assertEquals(1, boss.getBossPhase());
            // Two blocks east and six up from her, then down until a non-air block, so the scout
            // hatches on the ground beside her.
            BlockPos ground = boss.blockPosition().offset(2, 6, 0);
            while (TestWorld.level().getBlockState(ground).isAir()) ground = ground.below();
            VoidPhantomEntity scout = phantom(reader, ModItems.VOID_PHANTOM_EGG.get(), ground.getX(), ground.getZ(), ground.getY());
            int t = 0;
            // Waits up to 80 ticks for her to leave phase 1; t counts how long she knelt.
            while (t < 80 && boss.getBossPhase() == 1) { TestWorld.tick(1); t++; }
            // Leaving phase 1 before tick 60 shows the touch came first. Either way she ends in
            // form 2 and phase 0, with form 2's configured health.
            touched = t < 60;
            assertEquals(2, boss.getBossForm());
            assertEquals(0, boss.getBossPhase());
            assertEquals(NarraConfig.bossHealth(2), boss.getHealth());
            // The scout is removed and one tick run before the next round, so the next round's
            // scout is the only phantom hatched beside her.
            scout.discard();
            TestWorld.tick(1);
        }
        assertTrue(touched);
    }

    private static List<Mob> minions(NarraEntity narra) {
        // Counts any mob within 100 blocks that is a VoidMinion bonded to this boss; minions of
        // another boss are left out.
        return TestWorld.level().getEntitiesOfClass(Mob.class, narra.getBoundingBox().inflate(100),
                m -> m instanceof VoidMinion minion && minion.bond().belongsTo(narra));
    }

    /** The unchained egg used on the floor; her minions once her crimson arrival calls them. */
    private static NarraEntity crimsonBoss(ServerPlayer player, int x) {
        // The egg on the floor block at y 63 puts her at y 64, where she is then looked up.
        TestWorld.useOnFloor(player, new ItemStack(ModItems.NARRA_UNCHAINED_EGG.get()), new BlockPos(x, 63, 0));
        NarraEntity narra = TestWorld.level().getEntitiesOfClass(NarraEntity.class, new AABB(new BlockPos(x, 64, 0))).getFirst();
        // Ticks until four minions exist or 80 ticks pass; the callers check the count themselves.
        for (int t = 0; t < 80 && minions(narra).size() < 4; t++) TestWorld.tick(1);
        return narra;
    }

    @Test
    void crimsonMinionsHuntHerTargetSpareHerAlliesAndLeave() {
        // On this server mob griefing is off, so her arrival leaves the ground flat.
        TestWorld.level().getGameRules().getRule(GameRules.RULE_MOBGRIEFING).set(false, TestWorld.SERVER);
        ServerPlayer prey = TestWorld.join("Prey", 6000.5, 0.5);
        // A 1024 maximum at full health keeps him alive through all the boss's and minions' hits
        // in this test.
        prey.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1024);
        prey.setHealth(1024);
        // Heavy armour: her blows do not throw him into the air, out of the small minions' reach.
        prey.getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(1);
        // He stands by her while she lands: she cannot strike before her arrival ends, the minions can.
        NarraEntity narra = crimsonBoss(prey, 6002);
        List<Mob> minions = minions(narra);
        // Her arrival calls exactly two wraiths and two sentinels.
        assertEquals(2, minions.stream().filter(m -> m instanceof com.obsavik.narracompanion.entity.VoidWraithEntity).count());
        assertEquals(2, minions.stream().filter(m -> m instanceof com.obsavik.narracompanion.entity.VoidSentinelEntity).count());
        // He first shoots down the phantoms of her arrival.
        for (VoidPhantomEntity p : TestWorld.level().getEntitiesOfClass(VoidPhantomEntity.class, narra.getBoundingBox().inflate(32)))
            p.hurt(prey.damageSources().playerAttack(prey), 1000);
        List<Entity> hitters = new java.util.ArrayList<>();
        // Records only hits on the prey that come from a minion; this listener also stays
        // registered after the test.
        NeoForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, LivingDamageEvent.Post.class, e -> {
            if (e.getEntity() == prey && e.getSource().getEntity() instanceof VoidMinion) hitters.add(e.getSource().getEntity());
        });
        for (int t = 0; t < 300 && hitters.isEmpty(); t++) TestWorld.tick(1);
        assertFalse(hitters.isEmpty(), "a minion hit her target");
        // Every minion has taken her target as its own.
        for (Mob m : minions) assertEquals(prey, m.getTarget());
        float health = narra.getHealth(), allyHealth = minions.get(1).getHealth();
        assertFalse(minions.get(0).doHurtTarget(narra));
        // doHurtTarget returns false against her and between the two minions, and no health
        // changes, so minions spare their boss and each other.
        assertFalse(minions.get(1).doHurtTarget(minions.get(0)) || minions.get(0).doHurtTarget(minions.get(1)));
        assertEquals(health, narra.getHealth());
        assertEquals(allyHealth, minions.get(1).getHealth());

        // The prey runs far off; the minions stay until their 600 ticks are up.
        prey.teleportTo(TestWorld.level(), 6400.5, 64, 0.5, java.util.Set.of(), 0, 0);
        // Minions leave at 600 ticks of their own age. If the first has lived 150, ticking 440
        // brings it to 590 with all four still there, and 20 more carry it past 600.
        int lived = minions.getFirst().tickCount;
        TestWorld.tick(590 - lived);
        assertEquals(4, minions(narra).size());
        TestWorld.tick(20);
        assertEquals(0, minions(narra).size());
        assertTrue(narra.isAlive());

        // A minion taken more than 64 blocks from her leaves; the rest leave when she is gone.
        ServerPlayer watcher = creative("Watcher", 6600.5, 0.5);
        NarraEntity second = crimsonBoss(watcher, 6604);
        minions = minions(second);
        // 6700.5 is about 96 blocks from the boss at 6604, beyond 64, so the next tick removes
        // this minion and leaves three.
        minions.getFirst().teleportTo(6700.5, 64, 0.5);
        TestWorld.tick(1);
        assertTrue(minions.getFirst().isRemoved());
        assertEquals(3, minions(second).size());
        // Discarding the boss makes the remaining minions leave within one tick.
        second.discard();
        TestWorld.tick(1);
        assertTrue(minions.stream().allMatch(Mob::isRemoved));
        // The server is shared, so mob griefing is switched back on for later tests.
        TestWorld.level().getGameRules().getRule(GameRules.RULE_MOBGRIEFING).set(true, TestWorld.SERVER);
    }
}
