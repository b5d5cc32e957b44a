/*
 * Drives the crimson boss fight from summoning to final phase on one server, far from other tests
 * at x 7000. A damage listener records each hit where Narra is both the source and the direct
 * cause and the victim is a player. Each hit is tagged with the scene she was in and how many
 * scenes had been seen so far. The fight then moves through four stages. The opening rites run
 * until rites, a blink warning and a void well have all appeared. Then come the frenzy below half
 * health, the lightning, the dash and her reinforcements. Last is the final phase below a fifth.
 * Between stages the hero is moved back into range and healed every tick, so only her behaviour
 * decides the outcome.
 */
package com.obsavik.narracompanion;

import static org.junit.jupiter.api.Assertions.*;

import com.obsavik.narracompanion.entity.NarraEntity;
import com.obsavik.narracompanion.entity.VoidMinion;
import com.obsavik.narracompanion.entity.VoidPhantomEntity;
import com.obsavik.narracompanion.registry.ModItems;
import com.obsavik.narracompanion.registry.ModSounds;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import org.junit.jupiter.api.Test;

/** The crimson encounter: the unchained egg used on the floor, then the fight. */
class CrimsonEncounterTest {
    /**
     * sceneIndex is the size of the scene list at the moment of the hit. Two runs of the same
     * scene number therefore get different indexes, which the once-per-rite check relies on.
     */
    record Hit(LivingEntity victim, int scene, int sceneIndex, float amount) {}

    /**
     * The large health pool and full knockback resistance keep a test player alive and in place
     * through many hits.
     */
    private static ServerPlayer fighter(String name, double x, double z) {
        ServerPlayer player = TestWorld.join(name, x, z);
        player.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1024);
        player.setHealth(1024);
        player.getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(1);
        return player;
    }

    /**
     * Counts only mobs within 64 blocks that implement VoidMinion and whose bond belongs to this
     * Narra, so other mobs in the world are ignored.
     */
    private static List<Mob> minions(NarraEntity narra) {
        return TestWorld.level().getEntitiesOfClass(Mob.class, narra.getBoundingBox().inflate(64),
                m -> m instanceof VoidMinion minion && minion.bond().belongsTo(narra));
    }

    /**
     * Matches only messages equal to a bare translatable key, so a message that carries arguments
     * is not counted.
     */
    private static long count(ServerPlayer player, String key) {
        return player.messages.stream().filter(Component.translatable(key)::equals).count();
    }

    @Test
    void crimsonBossRitesBlinkFrenzyReinforcementsFinalPhaseAndWell() {
        // Mob griefing is turned off for the fight and turned back on as the test's last step.
        TestWorld.level().getGameRules().getRule(GameRules.RULE_MOBGRIEFING).set(false, TestWorld.SERVER);
        ServerPlayer hero = fighter("Hero", 7000.5, 0.5);
        // The egg is used on the floor block at y 63, so Narra appears on the block above it,
        // which the next line searches.
        TestWorld.useOnFloor(hero, new ItemStack(ModItems.NARRA_UNCHAINED_EGG.get()), new BlockPos(7006, 63, 0));
        NarraEntity narra = TestWorld.level().getEntitiesOfClass(NarraEntity.class, new AABB(new BlockPos(7006, 64, 0))).getFirst();
        // After 75 ticks the encounter must have begun.
        TestWorld.tick(75);
        assertTrue(narra.voidStory.crimsonEncounter());
        // The hero first shoots down her phantoms and her first minions.
        for (VoidPhantomEntity p : TestWorld.level().getEntitiesOfClass(VoidPhantomEntity.class, narra.getBoundingBox().inflate(32)))
            p.hurt(hero.damageSources().playerAttack(hero), 1000);
        // Clearing her opening escort leaves her alone with the hero, so later minion counts only
        // see reinforcements.
        for (Mob m : minions(narra)) m.hurt(hero.damageSources().playerAttack(hero), 1000);
        List<Hit> magic = new ArrayList<>();
        List<Integer> scenes = new ArrayList<>();
        // The listener is registered after the opening kills, so those hits are not recorded.
        NeoForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, LivingDamageEvent.Post.class, e -> {
            if (e.getSource().getEntity() == narra && e.getSource().getDirectEntity() == narra && e.getEntity() instanceof ServerPlayer)
                magic.add(new Hit(e.getEntity(), narra.voidStory.scene(), scenes.size(), e.getNewDamage()));
        });

        // Ring waves and sun rites alternate, and each hits the hero once; now and then he backs
        // off, and she blinks behind him or opens a void well.
        ServerPlayer bystander = null;
        // The loop stops early once it has at least three scenes, a blink warning and a void well
        // (scene 2). Otherwise it gives up after 2400 ticks and the asserts below report what was
        // seen.
        for (int t = 0; t < 2400 && (scenes.size() < 3 || count(hero, "narra.blink.warning") == 0 || !scenes.contains(2)); t++) {
            int scene = narra.voidStory.scene();
            // A scene is recorded only when it differs from the last one recorded. Idle ticks
            // (scene 0) are skipped, so 4, 0, 4 records a single 4, while 4, 2, 4 records three
            // entries.
            if (scene != 0 && (scenes.isEmpty() || scenes.getLast() != scene)) scenes.add(scene);
            // Every 100 ticks, and only while she is idle, the hero is moved 8 blocks west of her.
            // That lets her blink behind him or open a well.
            if (t % 100 == 99 && scene == 0) {
                hero.teleportTo(TestWorld.level(), narra.getX() - 8, 64, narra.getZ(), java.util.Set.of(), 0, 0);
                if (bystander != null) bystander.discard();
                // A new bystander is placed 3 blocks east of the hero, between him and Narra. The
                // tick in its name keeps each name unique after the previous one is discarded.
                bystander = fighter("Bystander" + t, hero.getX() + 3, hero.getZ());
            }
            // Her blows add up over the long fight, so the hero is kept alive to the end.
            hero.setHealth(1024);
            TestWorld.tick(1);
        }
        // Sixty more ticks let the last scene finish and land its hits.
        TestWorld.tick(60);
        List<Integer> rites = scenes.stream().filter(s -> s == 4 || s == 5).toList();
        assertTrue(rites.size() >= 2, scenes.toString());
        // The rites must alternate starting with 4. For example, scenes [4, 2, 5, 4] give rites
        // [4, 5, 4] and pass, while [5, 4] fails at index 0.
        for (int i = 0; i < rites.size(); i++) assertEquals(i % 2 == 0 ? 4 : 5, rites.get(i), scenes.toString());
        // Each rite hurts the players in its area, each of them once.
        assertTrue(magic.stream().anyMatch(h -> h.scene() == 4), magic.toString());
        assertTrue(magic.stream().anyMatch(h -> h.scene() == 5), magic.toString());
        List<Hit> rite = magic.stream().filter(h -> h.scene() == 4 || h.scene() == 5).toList();
        // Pairing scene index with victim id, a second hit on the same player in the same run of a
        // rite creates a duplicate pair. The distinct count then falls below the list size and the
        // test fails.
        assertEquals(rite.size(), rite.stream().map(h -> h.sceneIndex() + " " + h.victim().getId()).distinct().count(), magic.toString());
        assertTrue(count(hero, "narra.blink.warning") > 0);
        // The pling sound sent to the hero counts as part of the blink warning.
        assertTrue(hero.notifySounds.contains(SoundEvents.NOTE_BLOCK_PLING.value()));
        assertTrue(scenes.contains(2), "a void well: " + scenes);
        // The bystander stood three blocks off: the well pulled him in before it hit him.
        assertTrue(magic.stream().anyMatch(h -> h.victim() != hero && h.scene() == 2 && h.amount() == 4), magic.toString());

        bystander.discard();
        // Below half health: frenzy, laughter, lightning, the dash and her reinforcements, once.
        double speed = narra.getAttributeValue(Attributes.MOVEMENT_SPEED);
        // Blows of 60 are spaced 11 ticks apart. Vanilla ignores a new hit while more than 10
        // ticks of invulnerability remain, so each blow lands in full.
        while (narra.getHealth() >= narra.getMaxHealth() * 0.5F) {
            hero.setHealth(1024);
            narra.hurt(hero.damageSources().playerAttack(hero), 60);
            TestWorld.tick(11);
        }
        // Two extra ticks let the frenzy take effect after the last blow.
        TestWorld.tick(2);
        assertTrue(narra.voidStory.frenzied());
        // Frenzy multiplies her movement speed by 1.45 against the value read just before the
        // blows.
        assertEquals(speed * 1.45, narra.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-6);
        assertTrue(TestWorld.level().sounds.stream().anyMatch(s -> ModSounds.isUnchainedLaugh(s.sound())));
        boolean lightning = false, dash = false;
        // The hero is moved 6 blocks west every 40 ticks while she is idle, until a lightning bolt
        // within 10 blocks and scene 7 have both been seen, or 1200 ticks pass.
        for (int t = 0; t < 1200 && !(lightning && dash); t++) {
            if (t % 40 == 39 && narra.voidStory.scene() == 0)
                hero.teleportTo(TestWorld.level(), narra.getX() - 6, 64, narra.getZ(), java.util.Set.of(), 0, 0);
            hero.setHealth(1024);
            TestWorld.tick(1);
            lightning |= !TestWorld.level().getEntitiesOfClass(LightningBolt.class, narra.getBoundingBox().inflate(10)).isEmpty();
            dash |= narra.voidStory.scene() == 7;
        }
        assertTrue(lightning && dash, lightning + " " + dash);
        // Exactly four reinforcements must have come.
        assertEquals(4, minions(narra).size());
        for (Mob m : minions(narra)) m.hurt(hero.damageSources().playerAttack(hero), 1000);
        // Forty ticks let the killed minions finish dying and leave the world before the count.
        TestWorld.tick(40);
        assertEquals(0, minions(narra).size());

        // Below a fifth of her health her final phase warns the hero once.
        while (narra.getHealth() >= narra.getMaxHealth() * 0.2F) {
            hero.setHealth(1024);
            narra.hurt(hero.damageSources().playerAttack(hero), 60);
            TestWorld.tick(11);
        }
        // The hero is pulled back to 5 blocks west only when he is more than 10 blocks away and
        // she is idle, until the final warning arrives.
        for (int t = 0; t < 1200 && count(hero, "narra.final.warning") == 0; t++) {
            if (narra.distanceTo(hero) > 10 && narra.voidStory.scene() == 0)
                hero.teleportTo(TestWorld.level(), narra.getX() - 5, 64, narra.getZ(), java.util.Set.of(), 0, 0);
            hero.setHealth(1024);
            TestWorld.tick(1);
        }
        // The state is captured before the extra ticks so the failure message shows where she
        // stood when the loop ended.
        String state = narra.voidStory.frenzied() + " " + narra.getTarget() + " " + narra.getHealth() / narra.getMaxHealth() + " " + narra.distanceTo(hero) + " " + narra.getBossPhase();
        // Another 200 ticks would show a repeat warning, which the next assert rules out.
        TestWorld.tick(200);
        assertEquals(1, count(hero, "narra.final.warning"), state);
        TestWorld.level().getGameRules().getRule(GameRules.RULE_MOBGRIEFING).set(true, TestWorld.SERVER);
    }
}
