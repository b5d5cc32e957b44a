/*
 * Runs Narra's fights against vanilla mobs in one shared running world, with each test joining its
 * own owner at a separate x from 1000 to 9000 so the fights stay apart. Helpers open her menu with
 * a shift-click and press buttons, spawn zombies with a set health that either stand still or act,
 * tick one tick at a time while collecting her entity events, and look for sounds near her. The
 * tests then check whom she targets, when hits land, parries, dodges, summoned allays, her
 * reaction to damage and the end-of-fight summary.
 */
package com.obsavik.narracompanion;

import static org.junit.jupiter.api.Assertions.*;

import com.obsavik.narracompanion.entity.BlackAllayEntity;
import com.obsavik.narracompanion.entity.NarraEntity;
import com.obsavik.narracompanion.registry.ModSounds;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** Narra's fights, against real mobs in the running world; each test in its own corner of it. */
class CombatTest {

    /** The owner shift-clicks her and presses a button of the companion menu. */
    private static void press(ServerPlayer owner, NarraEntity narra, int... buttons) {
        // Shift is held only for the click, which opens her menu; a plain empty-hand click toggles
        // sit instead. A refused button fails the test with its number, and closing the menu means
        // every call opens a fresh one.
        owner.setShiftKeyDown(true);
        TestWorld.click(owner, narra, ItemStack.EMPTY);
        owner.setShiftKeyDown(false);
        for (int button : buttons) assertTrue(owner.containerMenu.clickMenuButton(owner, button), "button " + button);
        owner.closeContainer();
    }

    private static Zombie zombie(double x, double z, float health, boolean ai) {
        Zombie zombie = TestWorld.spawn(EntityType.ZOMBIE, x, z);
        // Max health is raised first because setHealth clamps to the current maximum, so a zombie
        // meant to have 200 health would otherwise stay at 20.
        zombie.getAttribute(Attributes.MAX_HEALTH).setBaseValue(health);
        zombie.setHealth(health);
        // With ai false the zombie neither moves nor attacks, which gives the still target that
        // several tests need.
        zombie.setNoAi(!ai);
        return zombie;
    }

    /** Ticks one at a time and returns the entity events she sent meanwhile, as tick * 1000 + id. */
    private static List<Integer> events(NarraEntity narra, int ticks) {
        List<Integer> seen = new ArrayList<>();
        for (int t = 0; t < ticks; t++) {
            // The index is read before the tick, so only events added during that tick are
            // collected, and the sublist is copied before the loop. Callers asking for one tick
            // get t 0, so each entry is the bare id, which is why they compare against 80 to 91
            // directly.
            int from = TestWorld.level().entityEvents.size();
            TestWorld.tick(1);
            for (Level.EntityEventSent e : List.copyOf(TestWorld.level().entityEvents.subList(from, TestWorld.level().entityEvents.size())))
                if (e.entity() == narra) seen.add(t * 1000 + e.id());
        }
        // For a run of several ticks, id 90 sent on tick 12 comes back as 12090: % 1000 gives the
        // id back and / 1000 gives the tick.
        return seen;
    }

    private static boolean heard(NarraEntity narra, net.minecraft.sounds.SoundEvent sound) {
        // Only the x distance is checked, within 8 blocks of her current x. Sounds from the other
        // tests are about 1000 blocks away in x and so never match.
        return TestWorld.level().sounds.stream().anyMatch(s -> s.sound() == sound && Math.abs(s.x() - narra.getX()) < 8);
    }

    private static void clear(LivingEntity... entities) {
        for (LivingEntity e : entities) e.discard();
    }

    @Test
    void choosesTargetsByCombatModeAndRange() {
        ServerPlayer owner = TestWorld.join("Targets", 1000.5, 0.5);
        NarraEntity narra = TestWorld.companion(owner);
        // Any, at a range of 6 and then 12: a still zombie 7 blocks from her.
        press(owner, narra, 8, 8, 14, 14, 14);
        // A zombie without AI never moves or targets anyone, so only her range decides whether she
        // takes it.
        Zombie idle = zombie(1002.5, 7.5, 200, false);
        TestWorld.tick(40);
        // At range 6 the zombie, 7 blocks away, is out of reach, so after 40 ticks she still has
        // no target.
        assertNull(narra.getTarget());
        press(owner, narra, 14);
        TestWorld.tick(40);
        assertSame(idle, narra.getTarget());
        // Marked only: the idle zombie is not hers until her owner strikes it.
        press(owner, narra, 4);
        TestWorld.tick(40);
        assertNull(narra.getTarget());
        // The owner's own hit marks the idle zombie, and 20 ticks later she has taken it as her
        // target.
        idle.hurt(owner.damageSources().playerAttack(owner), 1);
        TestWorld.tick(20);
        assertSame(idle, narra.getTarget());
        clear(idle);
        // Passive: the zombie hunting her owner is left alone; any takes it on, passive drops it.
        press(owner, narra, 5);
        // This zombie has AI and stands 6 blocks east of the owner, so it goes after him.
        Zombie hunter = zombie(1006.5, 0.5, 200, true);
        TestWorld.tick(30);
        assertNull(narra.getTarget());
        press(owner, narra, 3);
        TestWorld.tick(20);
        assertSame(hunter, narra.getTarget());
        press(owner, narra, 5);
        // No tick runs between the press and the check, so the mode change drops her target at
        // once.
        assertNull(narra.getTarget());
        clear(hunter);
        // Her owner, his friend and his pet may strike her; she turns on none of them.
        ServerPlayer friend = TestWorld.join("Friend", narra.getX() + 1, narra.getZ() + 2);
        press(owner, narra, 23, 24, 3);
        var cat = TestWorld.spawn(EntityType.CAT, narra.getX() - 1, narra.getZ() - 2);
        cat.tame(owner);
        // Each attacker hurts her for 1 and then 25 ticks pass. The players hit through a
        // player-attack source of their own and the tamed cat through a mob-attack source, and
        // none of them may become her target.
        for (LivingEntity attacker : List.of(owner, friend, cat)) {
            narra.hurt(attacker instanceof ServerPlayer p ? owner.damageSources().playerAttack(p) : owner.damageSources().mobAttack(attacker), 1);
            TestWorld.tick(25);
            assertNull(narra.getTarget(), attacker.toString());
        }
    }

    @Test
    void swordStrikesLandUntilTheTargetDiesWithASweepingFinisher() {
        ServerPlayer owner = TestWorld.join("Strikes", 2000.5, 0.5);
        NarraEntity narra = TestWorld.companion(owner);
        press(owner, narra, 8, 8);
        // The target has 50 health and the bystander 200, 1.5 blocks from it along z; neither
        // moves, so only a sweep can reach the bystander.
        Zombie target = zombie(2004.5, 0.5, 50, false);
        Zombie bystander = zombie(2004.5, 2.0, 200, false);
        List<Float> hits = new ArrayList<>();
        List<Integer> swings = new ArrayList<>(), landed = new ArrayList<>();
        int sweptAt = -1;
        // Each pass runs one tick through events and records swing ids 80 to 87 with the tick in
        // the thousands. A drop in the target's health counts as a landed hit, and the hit count
        // is noted on the first tick the bystander is hurt.
        for (int t = 0; t < 200 && target.isAlive(); t++) {
            float before = target.getHealth();
            for (int e : events(narra, 1)) if (e >= 80 && e <= 87) swings.add(t * 1000 + e);
            if (target.getHealth() < before) { hits.add(before - target.getHealth()); landed.add(t); }
            if (bystander.getHealth() < 200 && sweptAt < 0) sweptAt = hits.size();
        }
        assertFalse(target.isAlive());
        // Exactly three hits kill the 50 health. The first two take more than 15 each, over 30
        // together, and the third finishes it.
        assertEquals(3, hits.size(), hits.toString());
        for (float hit : hits.subList(0, 2)) assertTrue(hit > 15, hits.toString());
        assertEquals(List.of(80, 81), List.of(swings.get(0) % 1000, swings.get(1) % 1000));
        assertTrue(List.of(83, 84, 85, 87).contains(swings.get(2) % 1000), "finisher " + swings);
        // The delay is the tick of the first landed hit minus the tick of the first swing. For
        // example, a swing on tick 10 and a hit on tick 17 give 7, inside the allowed 5 to 12.
        int delay = landed.getFirst() - swings.getFirst() / 1000;
        assertTrue(delay >= 5 && delay <= 12, "lands a few ticks after the swing: " + delay);
        // sweptAt is 3 when the bystander was first hurt on the same tick as the third hit, and it
        // may lose at most 20 of its 200 health.
        assertEquals(3, sweptAt, "the third hit sweeps");
        assertTrue(bystander.getHealth() > 180, "sweep " + bystander.getHealth());
        assertTrue(heard(narra, ModSounds.SWING_RIGHT.get()) && heard(narra, ModSounds.SWING_LEFT.get()));
        clear(bystander);
    }

    @Test
    void parriesBlowsAndArrowsThrowsTheAttackerBackAndCounters() {
        ServerPlayer owner = TestWorld.join("Parry", 3000.5, 0.5);
        // In creative the owner takes no damage, and the skeleton and zombie do not target him.
        owner.setGameMode(GameType.CREATIVE);
        NarraEntity narra = TestWorld.companion(owner);
        // A skeleton's arrows, met from her support stance at a range of 24: a parried one does her
        // no harm and is gone.
        press(owner, narra, 8, 8, 7, 7, 14, 14);
        // The skeleton stands 9 blocks east with 1000 health, enough to outlast her pulses for up
        // to 1600 ticks.
        Skeleton archer = TestWorld.spawn(EntityType.SKELETON, 3009.5, 0.5);
        archer.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000);
        archer.setHealth(1000);
        // Her pulses would knock it back, step by step, out of her owner's range before she parries.
        archer.getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(1);
        boolean parried = false;
        for (int t = 0; t < 1600 && !parried; t++) {
            float health = narra.getHealth();
            // The nearby arrows and her health are read before the tick. After a tick with id 91,
            // read as a parry, one of those arrows must be gone and her health unchanged.
            List<Arrow> flying = TestWorld.level().getEntitiesOfClass(Arrow.class, narra.getBoundingBox().inflate(16));
            parried = events(narra, 1).stream().anyMatch(e -> e % 1000 == 91);
            if (parried) {
                assertEquals(health, narra.getHealth(), "no damage from a parried arrow");
                assertTrue(flying.stream().anyMatch(Arrow::isRemoved));
            }
        }
        assertTrue(parried);
        clear(archer);
        // A zombie's blows, sword in hand, once she is back at her owner's side.
        for (int t = 0; t < 200 && narra.distanceTo(owner) > 4; t++) TestWorld.tick(1);
        press(owner, narra, 7);
        // With 5000 health and AI, the brute spawns 2 blocks east of her and keeps attacking for
        // the whole loop, up to 2400 ticks.
        Zombie brute = zombie(narra.getX() + 2, narra.getZ(), 5000, true);
        List<Integer> parries = new ArrayList<>();
        boolean countered = false, thrown = false;
        for (int t = 0; t < 2400 && (parries.size() < 3 || !countered); t++) {
            float health = narra.getHealth();
            for (int e : events(narra, 1)) {
                if (e % 1000 == 91) {
                    parries.add(t);
                    assertEquals(health, narra.getHealth(), "no damage from a parried blow");
                    // The product is positive when the brute moves away from her along x. At 2
                    // blocks east of her with an x velocity of +0.4 it is 0.8; moving back toward
                    // her makes it negative.
                    thrown |= (brute.getX() - narra.getX()) * brute.getDeltaMovement().x > 0;
                }
                // A counter is id 86 sent within 12 ticks of the latest parry.
                if (e % 1000 == 86 && !parries.isEmpty() && t - parries.getLast() <= 12) countered = true;
            }
        }
        assertTrue(parries.size() >= 3, "parried " + parries);
        // Any two successive parries must be at least 40 ticks apart.
        for (int i = 1; i < parries.size(); i++) assertTrue(parries.get(i) - parries.get(i - 1) >= 40, "cooldown " + parries);
        assertTrue(thrown, "the attacker thrown back");
        assertTrue(countered, "a parry followed by a counter");
        assertTrue(heard(narra, SoundEvents.TRIDENT_HIT));
        clear(brute);
    }

    @Test
    void dodgesAwayFromALitCreeper() {
        ServerPlayer owner = TestWorld.join("Dodge", 4000.5, 0.5);
        NarraEntity narra = TestWorld.companion(owner);
        press(owner, narra, 5);
        // The creeper stands about 2.8 blocks from the owner, inside the 3 blocks at which a
        // targeting creeper starts to swell.
        Creeper creeper = TestWorld.spawn(EntityType.CREEPER, 4002.5, 2.5);
        creeper.setTarget(owner);
        TestWorld.tick(20); // it blows at 30, a blast that would kill her owner
        assertTrue(creeper.getSwellDir() > 0);
        assertEquals(1, narra.adventure.dodges());
        // One dodge within 20 ticks, and canDodge being false shows that her cooldown has started.
        assertFalse(narra.adventure.canDodge());
        assertTrue(narra.distanceTo(creeper) > 4, "she got away: " + narra.distanceTo(creeper));
        clear(creeper);
        // A skeleton drawing at her owner, once the dodge cooldown has run out.
        TestWorld.tick(80);
        // 100 ticks have passed in all since the creeper spawned, so her dodge cooldown is shorter
        // than that.
        assertTrue(narra.adventure.canDodge());
        Skeleton archer = TestWorld.spawn(EntityType.SKELETON, narra.getX() + 4, narra.getZ() + 3);
        var before = narra.position();
        for (int t = 0; t < 200 && narra.adventure.canDodge(); t++) {
            // before is read just ahead of each tick, so when the loop stops on the dodge it holds
            // her position from the tick before.
            before = narra.position();
            TestWorld.tick(1);
        }
        assertTrue(archer.isUsingItem());
        assertFalse(narra.adventure.canDodge(), "dodged the drawn bow");
        double dash = 0;
        // Over the next 14 ticks the largest distance from that position is kept, and it must
        // exceed 1.5 blocks.
        for (int t = 0; t < 14; t++) {
            TestWorld.tick(1);
            dash = Math.max(dash, narra.position().distanceTo(before));
        }
        // The count is still 1 after this second dodge, so it started over after the creeper
        // fight.
        assertEquals(1, narra.adventure.dodges());
        assertTrue(dash > 1.5, "dashed aside " + dash);
        clear(archer);
    }

    @Test
    void supportStyleKeepsDistanceAndFiresVoidPulses() {
        ServerPlayer owner = TestWorld.join("Support", 5000.5, 0.5);
        NarraEntity narra = TestWorld.companion(owner);
        press(owner, narra, 8, 8, 7, 7);
        // A still zombie 5 blocks east with 200 health, more than 260 ticks of 6-point pulses can
        // take.
        Zombie target = zombie(5005.5, 0.5, 200, false);
        List<Integer> pulses = new ArrayList<>();
        for (int t = 0; t < 260; t++) {
            float before = target.getHealth();
            List<Integer> sent = events(narra, 1);
            if (target.getHealth() < before) {
                // Each drop in health must be exactly one 6-point pulse, on a tick when she also
                // sent id 85.
                assertEquals(6.0f, before - target.getHealth(), 1e-4f);
                assertTrue(sent.contains(85), sent.toString());
                pulses.add(t);
            }
            assertTrue(sent.stream().noneMatch(e -> e >= 80 && e <= 87 && e != 85), "no sword strike " + sent);
            double d = narra.distanceTo(target);
            // The first 60 ticks are not checked; from then on her distance to the zombie must
            // stay between 4 and 8 blocks.
            if (t >= 60) assertTrue(d >= 4 && d <= 8, "keeps 4-8 blocks: " + d);
        }
        assertSame(target, narra.getTarget());
        assertTrue(pulses.size() >= 3, pulses.toString());
        // Pulses must land exactly 40 ticks apart, for example on ticks 20, 60 and 100.
        for (int i = 1; i < pulses.size(); i++) assertEquals(40, pulses.get(i) - pulses.get(i - 1), pulses.toString());
        clear(target);
    }

    @Test
    void joinsHerOwnersStrikeWithinThreeBlocks() {
        ServerPlayer owner = TestWorld.join("Team", 6000.5, 0.5);
        NarraEntity narra = TestWorld.companion(owner);
        press(owner, narra, 8, 8);
        Zombie far = zombie(6000.5, 6.5, 200, false);
        // With her two blocks east of the owner, near is 2 blocks from her and far about 6.3
        // blocks (2 along x, 6 along z).
        Zombie near = zombie(6004.5, 0.5, 200, false);
        far.hurt(owner.damageSources().playerAttack(owner), 1);
        // No tick runs between the hit and the check, so a team strike would show up as her id 87
        // being the level's very last event.
        assertNotEquals(new Level.EntityEventSent(narra, (byte) 87), TestWorld.level().entityEvents.getLast(), "too far for a team strike");
        near.hurt(owner.damageSources().playerAttack(owner), 1);
        assertEquals(new Level.EntityEventSent(narra, (byte) 87), TestWorld.level().entityEvents.getLast());
        assertSame(near, narra.getTarget());
        float struck = near.getHealth();
        // Within 12 ticks her strike must take more than 15 of the zombie's 200 health.
        TestWorld.tick(12);
        assertTrue(near.getHealth() < struck - 15, "her strike landed: " + near.getHealth());
        clear(near, far);
    }

    @Test
    void blackAlliesStrikeHerTargetAndLeave() {
        ServerPlayer owner = TestWorld.join("Allays", 7000.5, 0.5);
        NarraEntity narra = TestWorld.companion(owner);
        // The zombie stands on a pillar, out of her sword's reach.
        for (int y = 64; y < 67; y++) TestWorld.level().setBlockAndUpdate(new BlockPos(7004, y, 0), Blocks.STONE.defaultBlockState());
        Zombie target = TestWorld.spawn(EntityType.ZOMBIE, 7004.5, 0.5);
        // Stone fills y 64 to 66 at x 7004, so the zombie placed at y 67 stands on top, three
        // blocks up.
        target.moveTo(7004.5, 67, 0.5, 0, 0);
        target.setNoAi(true);
        target.setHealth(7);
        TestWorld.tick(20);
        // After 20 ticks there must be exactly two allays summoned by her within 24 blocks.
        List<BlackAllayEntity> allays = TestWorld.level().getEntitiesOfClass(BlackAllayEntity.class,
                narra.getBoundingBox().inflate(24), a -> a.isSummonedBy(narra));
        assertEquals(2, allays.size());
        for (int t = 0; t < 200 && target.isAlive(); t++) TestWorld.tick(1);
        assertFalse(target.isAlive());
        // The kill and at least the zombie's 7 health in damage are counted for her, although her
        // sword could not reach it.
        assertEquals(1, narra.adventure.kills());
        assertTrue(narra.adventure.damage() >= 7, "allay damage " + narra.adventure.damage());
        TestWorld.tick(25);
        assertTrue(allays.stream().allMatch(a -> a.isRemoved()), "gone with the target");
        // A new target brings them back after the cooldown; sitting sends them away.
        Zombie next = zombie(7003.5, 4.5, 1000, false);
        // 200 ticks with a new 1000-health zombie on the ground cover the summon cooldown and
        // bring two allays back.
        TestWorld.tick(200);
        allays = TestWorld.level().getEntitiesOfClass(BlackAllayEntity.class, narra.getBoundingBox().inflate(24), a -> a.isSummonedBy(narra));
        assertEquals(2, allays.size());
        // A plain empty-hand click without shift sits her, and within 2 ticks the allays are
        // removed.
        TestWorld.click(owner, narra, ItemStack.EMPTY);
        TestWorld.tick(2);
        assertTrue(allays.stream().allMatch(a -> a.isRemoved()), "gone when she sits");
        clear(next);
    }

    @Test
    void underPressureSheHardensAndRescuesHerOwner() {
        ServerPlayer owner = TestWorld.join("Pressure", 8000.5, 0.5);
        NarraEntity narra = TestWorld.companion(owner);
        narra.setHealth(210);
        narra.hurt(narra.damageSources().generic(), 20);
        // setHealth clamps to max health, so 190 after the hit shows that her maximum is at least
        // 210 and that the first 20-point hit landed in full.
        assertEquals(190, narra.getHealth(), 1e-3);
        assertEquals(2400, narra.getEffect(MobEffects.DAMAGE_RESISTANCE).getDuration());
        assertEquals(2400, narra.getEffect(MobEffects.DAMAGE_BOOST).getDuration());
        // 25 ticks let the vanilla hurt-invulnerability window run out, so the next hit counts in
        // full.
        TestWorld.tick(25);
        float before = narra.getHealth();
        narra.hurt(narra.damageSources().generic(), 10);
        // Two multiplicative reductions now apply: 10 × 0.6 × 0.8 = 4.8 health lost.
        assertEquals(10 * 0.6f * 0.8f, before - narra.getHealth(), 1e-3);
        // Her owner at 30% with a zombie at his side.
        Zombie zombie = zombie(8001.5, -2.5, 200, false);
        // The zombie stands 1 block east and 3 blocks north of the owner, and 6 health is 30% of a
        // player's 20.
        owner.setHealth(6);
        TestWorld.tick(2);
        assertTrue(owner.hasEffect(MobEffects.DAMAGE_RESISTANCE) && owner.hasEffect(MobEffects.ABSORPTION));
        // A negative z velocity takes the zombie away from the owner, who is south of it.
        assertTrue(zombie.getDeltaMovement().z < 0, "knocked back");
        assertTrue(owner.messages.stream().anyMatch(line -> List.of(0, 1).stream().anyMatch(i -> line.equals(Component.translatable(
                "narra.dialogue.prefix", narra.getDisplayName(), Component.translatable("narra.dialogue.rescue." + i))))), owner.messages.toString());
        owner.removeEffect(MobEffects.DAMAGE_RESISTANCE);
        TestWorld.tick(40);
        // With resistance removed and the owner still at 6 health, 40 ticks without it coming back
        // show that the rescue did not fire again.
        assertFalse(owner.hasEffect(MobEffects.DAMAGE_RESISTANCE), "once per cooldown");
        clear(zombie);
    }

    @Test
    void battleSummaryGoesToHerOwnerWhenTheFightEnds() {
        ServerPlayer owner = TestWorld.join("Summary", 9000.5, 0.5);
        NarraEntity narra = TestWorld.companion(owner);
        press(owner, narra, 8, 8);
        int friendship = narra.getFriendship();
        // A still 20-health zombie 4 blocks east of the owner, which she must kill within 100
        // ticks.
        Zombie zombie = zombie(9004.5, 0.5, 20, false);
        for (int t = 0; t < 100 && zombie.isAlive(); t++) TestWorld.tick(1);
        assertFalse(zombie.isAlive());
        int before = owner.messages.size();
        List<Integer> sent = events(narra, 40);
        assertTrue(narra.adventure.damage() > 15);
        // Locale.ROOT formats the damage with a dot, such as 20.0, whatever the default locale, so
        // this component matches one built the same way.
        Component summary = Component.translatable("narra.battle.summary", 1, String.format(Locale.ROOT, "%.1f", narra.adventure.damage()), 0, 0);
        assertTrue(owner.messages.subList(before, owner.messages.size()).contains(summary), owner.messages.toString());
        assertEquals(friendship + 2, narra.getFriendship());
        // After the fight she is recovering and has sent id 90, which the test reads as recovery.
        assertTrue(narra.isRecovering() && sent.stream().anyMatch(e -> e % 1000 == 90), "she recovers");
        press(owner, narra, 36);
        // Button 36 sends the same summary again as the newest message.
        assertEquals(summary, owner.messages.getLast());
        // With dialogues off the next summary waits for the button.
        press(owner, narra, 15);
        zombie = zombie(narra.getX() + 2, narra.getZ(), 20, false);
        for (int t = 0; t < 100 && zombie.isAlive(); t++) TestWorld.tick(1);
        before = owner.messages.size();
        TestWorld.tick(40);
        // None of the messages from these 40 ticks may carry the summary key.
        assertTrue(owner.messages.subList(before, owner.messages.size()).stream().noneMatch(m -> m.toString().contains("battle.summary")));
        press(owner, narra, 36);
        // Pressing 36 then delivers the summary, built from her damage total as it reads after
        // this second fight.
        assertEquals(Component.translatable("narra.battle.summary", 1, String.format(Locale.ROOT, "%.1f", narra.adventure.damage()), 0, 0),
                owner.messages.getLast());
    }
}
