/*
 * Server-side tests that start boss Narra the way a player would: by using her eggs or the tome
 * through TestWorld helpers, then ticking the shared test level and checking the results. They
 * cover the boss bar's name, viewers and progress, and her defeat at 1 health and kneeling. They
 * also cover taming with a cold heart and bread, void phantom heals and revival, and the ritual
 * and crater left by the tome arrival. Each test works at its own far-apart x coordinates so
 * entities from one test stay out of another's search boxes. The mob-griefing rule is switched off
 * only for the last check and switched back on afterwards.
 */
package com.obsavik.narracompanion;

import static org.junit.jupiter.api.Assertions.*;

import com.obsavik.narracompanion.entity.NarraEntity;
import com.obsavik.narracompanion.entity.VoidPhantomEntity;
import com.obsavik.narracompanion.registry.ModItems;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** Boss Narra, started from her eggs and the tome as a player starts her. */
class BossFormsTest {
    /** The player uses the egg on the floor block under (x, z); the Narra it hatches. */
    private static NarraEntity hatch(ServerPlayer player, Item egg, int x, int z) {
        // The egg is used on the floor block at y 63, so the hatched Narra stands in the block at
        // y 64. Asserting exactly one there makes a stray second Narra fail the test.
        TestWorld.useOnFloor(player, new ItemStack(egg), new BlockPos(x, 63, z));
        List<NarraEntity> found = TestWorld.level().getEntitiesOfClass(NarraEntity.class, new AABB(new BlockPos(x, 64, z)));
        assertEquals(1, found.size());
        return found.getFirst();
    }

    /**
     * Reads the private NarraEntity field "state" and that object's "bossBar" field by reflection.
     * Renaming either field makes these tests throw a ReflectiveOperationException.
     */
    private static ServerBossEvent bossBar(NarraEntity narra) throws ReflectiveOperationException {
        Field field = NarraEntity.class.getDeclaredField("state");
        field.setAccessible(true);
        Object state = field.get(narra);
        Field bar = state.getClass().getDeclaredField("bossBar");
        bar.setAccessible(true);
        return (ServerBossEvent) bar.get(state);
    }

    private static ServerPlayer creative(String name, double x, double z) {
        ServerPlayer player = TestWorld.join(name, x, z);
        player.setGameMode(GameType.CREATIVE);
        return player;
    }

    @Test
    void bossBarNamedForHerFormShowsToPlayersWithin64Blocks() throws Exception {
        // Names and eggs are indexed together by form 0, 1 and 2.
        String[] names = {"narra.boss.normal", "narra.boss.void", "narra.boss.unchained"};
        Item[] eggs = {ModItems.NARRA_NORMAL_EGG.get(), ModItems.NARRA_VOID_EGG.get(), ModItems.NARRA_UNCHAINED_EGG.get()};
        for (int form = 0; form < 3; form++) {
            // x is 1000, 1300 and 1600 for the three forms, so each form's players and boss are
            // far from the others.
            int x = 1000 + form * 300;
            // Near stands about 3.5 blocks from the hatch point at x + 4. Far stands about 66.5
            // blocks away, just past the 64-block range, so only Near should be on the bar.
            ServerPlayer near = creative("Near" + form, x + 0.5, 0.5), far = creative("Far" + form, x + 70.5, 0.5);
            NarraEntity narra = hatch(near, eggs[form], x + 4, 0);
            // Twenty ticks let the bar update its player list before it is read.
            TestWorld.tick(20);
            ServerBossEvent bar = bossBar(narra);
            assertEquals(Component.translatable(names[form]).withStyle(ChatFormatting.YELLOW), bar.getName());
            assertEquals(List.of(near), List.copyOf(bar.getPlayers()));
            if (form == 0) {
                // Only the normal form is hurt: 50 damage, then one tick for the bar to refresh.
                // Progress must then equal health divided by max health and be below 1.
                narra.hurt(near.damageSources().playerAttack(near), 50);
                TestWorld.tick(1);
                assertEquals(narra.getHealth() / narra.getMaxHealth(), bar.getProgress(), 1e-6);
                assertTrue(bar.getProgress() < 1);
            }
            // Discarding her must remove every player from the bar.
            narra.discard();
            assertTrue(bar.getPlayers().isEmpty());
        }
    }

    @Test
    void defeatedBossKneelsThenColdHeartAndBreadTameHer() throws Exception {
        ServerPlayer hero = TestWorld.join("Hero", 2000.5, 0.5);
        // She hatches 20 blocks from the hero, which is out of reach for a click, as the later
        // teleport shows.
        NarraEntity narra = hatch(hero, ModItems.NARRA_NORMAL_EGG.get(), 2020, 0);
        ItemStack bread = new ItemStack(Items.BREAD, 3);
        // Bread given to an untamed boss is not eaten; she answers with the taming hint.
        TestWorld.click(hero, narra, bread);
        assertEquals(Component.translatable("narra.boss_taming_hint"), hero.messages.getLast());
        // Arrows from afar: past half health she takes her boss effects, the last one downs her.
        narra.hurt(hero.damageSources().playerAttack(hero), 120);
        assertTrue(narra.hasEffect(MobEffects.DAMAGE_BOOST));
        // Eleven ticks pass so the second hit lands after the living entity's short post-hurt
        // damage immunity.
        TestWorld.tick(11);
        // 500 damage is far above her remaining health, yet she must stay alive at exactly 1
        // health in boss phase 1. The victory chapter is then recorded and a stop-sound packet for
        // her boss music is sent.
        narra.hurt(hero.damageSources().playerAttack(hero), 500);
        assertTrue(narra.isAlive());
        assertEquals(1, narra.getBossPhase());
        assertEquals(1.0F, narra.getHealth());
        assertEquals(NarraJournal.VICTORY, NarraJournal.chapters(hero));
        assertTrue(hero.connection.sent.stream().anyMatch(p -> p instanceof ClientboundStopSoundPacket s
                && s.getName().toString().equals("narracompanion:narra.boss_music")));
        // Forty more ticks prove she neither regains health nor shows the bar while kneeling.
        TestWorld.tick(40);
        assertEquals(1.0F, narra.getHealth());
        assertTrue(bossBar(narra).getPlayers().isEmpty());

        // The hero is moved one block beside her so the clicks below reach her.
        hero.teleportTo(TestWorld.level(), narra.getX() - 1, 64, narra.getZ(), java.util.Set.of(), 0, 0);
        hero.messages.clear();
        TestWorld.click(hero, narra, bread);
        // Bread still only brings the hint in phase 1; the cold heart has to come first.
        assertEquals(Component.translatable("narra.boss_taming_hint"), hero.messages.getLast());
        ItemStack heart = new ItemStack(ModItems.COLD_HEART.get());
        TestWorld.click(hero, narra, heart);
        assertEquals(2, narra.getBossPhase());
        // The heart moves her to phase 2 at 0.3 × 200 = 60 health and uses up the heart stack.
        assertEquals(0.3F * 200, narra.getHealth(), 1e-3);
        assertTrue(heart.isEmpty());
        // Bread now tames her. Taming resets boss form and phase, health, attack damage and
        // effects to the normal companion values, and sets friendship to 10, follow mode 0 and
        // standing.
        TestWorld.click(hero, narra, bread);
        assertTrue(narra.isOwnedBy(hero));
        assertEquals(NarraJournal.VICTORY | NarraJournal.TAMING, NarraJournal.chapters(hero));
        assertEquals(0, narra.getBossForm());
        assertEquals(0, narra.getBossPhase());
        assertEquals(NarraConfig.health(), narra.getMaxHealth());
        assertEquals(narra.getMaxHealth(), narra.getHealth());
        assertEquals(NarraConfig.damage(), narra.getAttributeValue(Attributes.ATTACK_DAMAGE));
        assertFalse(narra.hasEffect(MobEffects.DAMAGE_BOOST) || narra.hasEffect(MobEffects.DAMAGE_RESISTANCE));
        assertEquals(10, narra.getFriendship());
        assertEquals(0, narra.getCommandMode());
        assertFalse(narra.isOrderedToSit());
        // Three bread clicks were made in all, but only the taming one used a loaf: 3 → 2.
        assertEquals(2, bread.getCount());
        // With her owner 10 blocks away for 100 ticks, she must come within 5 blocks, and the boss
        // bar stays empty.
        hero.teleportTo(TestWorld.level(), narra.getX() + 10, 64, narra.getZ(), java.util.Set.of(), 0, 0);
        TestWorld.tick(100);
        assertTrue(narra.distanceTo(hero) < 5, "she follows her new owner");
        assertTrue(bossBar(narra).getPlayers().isEmpty());
    }

    /**
     * Unlike hatch, this helper does not check the count; it takes the first phantom found in the
     * block at y 64.
     */
    private static VoidPhantomEntity phantom(ServerPlayer player, Item egg, int x, int z) {
        TestWorld.useOnFloor(player, new ItemStack(egg), new BlockPos(x, 63, z));
        return TestWorld.level().getEntitiesOfClass(VoidPhantomEntity.class, new AABB(new BlockPos(x, 64, z))).getFirst();
    }

    @Test
    void voidPhantomTouchHealsTheVoidFormAndCorruptsAKneelingBossNearby() {
        ServerPlayer hero = creative("Voidwalker", 3000.5, 0.5);
        NarraEntity narra = hatch(hero, ModItems.NARRA_VOID_EGG.get(), 3004, 0);
        assertEquals(2, narra.getBossForm());
        // The void egg gives form 2, whose max health comes from the boss config.
        assertEquals(NarraConfig.bossHealth(2), narra.getMaxHealth());
        // 100 damage leaves room for the phantom's heals to show.
        narra.hurt(hero.damageSources().playerAttack(hero), 100);
        TestWorld.tick(20);
        // The phantom is hatched right where she stands.
        VoidPhantomEntity phantom = phantom(hero, ModItems.VOID_PHANTOM_EGG.get(), narra.blockPosition().getX(), narra.blockPosition().getZ());
        // Records the loop ticks of the first and second heal. Every change must be exactly +8,
        // and the first heal must come with Strength lasting at most 20 ticks.
        int first = -1, second = -1;
        for (int t = 0; t < 200 && second < 0; t++) {
            float before = narra.getHealth();
            TestWorld.tick(1);
            if (narra.getHealth() == before) continue;
            assertEquals(before + 8, narra.getHealth(), 1e-3);
            if (first >= 0) second = t;
            else {
                first = t;
                MobEffectInstance strength = narra.getEffect(MobEffects.DAMAGE_BOOST);
                assertTrue(strength != null && strength.getDuration() <= 20, "Strength for 20 ticks");
            }
        }
        // The two heals must come 40 to 45 ticks apart; first is asserted non-negative so a run
        // with no heal fails.
        assertTrue(first >= 0 && second - first >= 40 && second - first <= 45, first + " then " + second);
        float health = narra.getHealth();
        // The phantom's own attack must be refused (hurt returns false) and leave her health
        // unchanged.
        assertFalse(narra.hurt(phantom.damageSources().mobAttack(phantom), 10));
        assertEquals(health, narra.getHealth());
        narra.discard();
        phantom.discard();

        // A phantom kept in a stone cage three blocks from a downed void boss.
        for (int x = 3101; x <= 3103; x++)
            for (int y = 64; y <= 66; y++)
                for (int z = -1; z <= 1; z++)
                    if (x != 3102 || z != 0 || y == 66) TestWorld.level().setBlockAndUpdate(new BlockPos(x, y, z), Blocks.STONE.defaultBlockState());
        // The cage loop filled a 3×3×3 stone block except the column at x 3102, z 0 for y 64 and
        // 65: a two-high cell with a stone roof where the phantom hatches. The downed boss hatches
        // at x 3104, outside the cage.
        NarraEntity downed = hatch(hero, ModItems.NARRA_VOID_EGG.get(), 3104, 0);
        phantom(hero, ModItems.VOID_PHANTOM_EGG.get(), 3102, 0);
        // The hero steps away to x 3110.5 before the downing hit.
        hero.teleportTo(TestWorld.level(), 3110.5, 64, 0.5, java.util.Set.of(), 0, 0);
        // 1000 damage downs her into the kneeling phase 1.
        downed.hurt(hero.damageSources().playerAttack(hero), 1000);
        assertEquals(1, downed.getBossPhase());
        // She still kneels after 55 ticks; 20 ticks later the nearby phantom has raised her back
        // to form 2, phase 0, at full boss health.
        TestWorld.tick(55);
        assertEquals(1, downed.getBossPhase());
        TestWorld.tick(20);
        assertEquals(2, downed.getBossForm());
        assertEquals(0, downed.getBossPhase());
        assertEquals(NarraConfig.bossHealth(2), downed.getHealth());
    }

    /** How many of each block lie within six blocks of the centre, from four below it to one below. */
    static Map<Block, Integer> craterBlocks(BlockPos centre) {
        Map<Block, Integer> found = new HashMap<>();
        for (BlockPos p : BlockPos.betweenClosed(centre.offset(-6, -4, -6), centre.offset(6, -1, 6)))
            found.merge(TestWorld.level().getBlockState(p).getBlock(), 1, Integer::sum);
        return found;
    }

    @Test
    void tomeArrivalRaisesTheRitualBringsFourPhantomsAndLeavesACrater() {
        ServerPlayer reader = creative("Reader", 4000.5, 0.5);
        // Using the tome must put a form 3 Narra, still arriving, within 8 blocks of the reader
        // and record only the summon chapter.
        TestWorld.use(reader, new ItemStack(ModItems.VOID_TOME.get()));
        NarraEntity narra = TestWorld.level().getEntitiesOfClass(NarraEntity.class, reader.getBoundingBox().inflate(8)).getFirst();
        assertEquals(3, narra.getBossForm());
        assertTrue(narra.voidStory.arriving());
        assertEquals(NarraJournal.SUMMON, NarraJournal.chapters(reader));
        BlockPos centre = narra.blockPosition();
        // The ritual under her: a 3×3 iron layer four blocks down, a beacon three down, and purple
        // stained glass two down and one down.
        for (BlockPos p : BlockPos.betweenClosed(centre.offset(-1, -4, -1), centre.offset(1, -4, 1)))
            assertEquals(Blocks.IRON_BLOCK, TestWorld.level().getBlockState(p).getBlock());
        assertEquals(Blocks.BEACON, TestWorld.level().getBlockState(centre.below(3)).getBlock());
        assertEquals(Blocks.PURPLE_STAINED_GLASS, TestWorld.level().getBlockState(centre.below(2)).getBlock());
        assertEquals(Blocks.PURPLE_STAINED_GLASS, TestWorld.level().getBlockState(centre.below()).getBlock());

        // After 80 ticks, four phantoms of kinds 0 to 3 are within 16 blocks. The crater holds all
        // four listed blocks, she has landed below the old centre on obsidian or crying obsidian,
        // and the beacon is still there.
        TestWorld.tick(80);
        assertEquals(List.of(0, 1, 2, 3), TestWorld.level().getEntitiesOfClass(VoidPhantomEntity.class, narra.getBoundingBox().inflate(16))
                .stream().map(VoidPhantomEntity::kind).sorted().toList());
        Map<Block, Integer> crater = craterBlocks(centre);
        for (Block b : List.of(Blocks.OBSIDIAN, Blocks.CRYING_OBSIDIAN, Blocks.MAGMA_BLOCK, Blocks.END_PORTAL_FRAME))
            assertTrue(crater.getOrDefault(b, 0) > 0, b + " in " + crater);
        assertFalse(narra.voidStory.arriving());
        assertTrue(narra.getY() < centre.getY(), "she landed in the crater");
        Block floor = TestWorld.level().getBlockState(narra.blockPosition().below()).getBlock();
        assertTrue(floor == Blocks.OBSIDIAN || floor == Blocks.CRYING_OBSIDIAN, floor.toString());
        assertEquals(Blocks.BEACON, TestWorld.level().getBlockState(centre.below(3)).getBlock());

        ServerPlayer crimsonReader = creative("CrimsonReader", 4300.5, 0.5);
        // The unchained egg starts the crimson arrival instead. It has red glass under her and a
        // crater made of other blocks, with no crying obsidian or end portal frames.
        NarraEntity crimson = hatch(crimsonReader, ModItems.NARRA_UNCHAINED_EGG.get(), 4304, 0);
        TestWorld.tick(1);
        assertTrue(crimson.voidStory.crimsonArrival());
        assertEquals(Blocks.RED_STAINED_GLASS, TestWorld.level().getBlockState(crimson.blockPosition().below()).getBlock());
        BlockPos crimsonCentre = crimson.blockPosition();
        TestWorld.tick(80);
        crater = craterBlocks(crimsonCentre);
        for (Block b : List.of(Blocks.RED_NETHER_BRICKS, Blocks.POLISHED_BLACKSTONE_BRICKS, Blocks.MAGMA_BLOCK, Blocks.OBSIDIAN))
            assertTrue(crater.getOrDefault(b, 0) > 0, b + " in " + crater);
        assertFalse(crater.containsKey(Blocks.CRYING_OBSIDIAN) || crater.containsKey(Blocks.END_PORTAL_FRAME));

        // Without mob griefing the tome changes no block.
        TestWorld.level().getGameRules().getRule(GameRules.RULE_MOBGRIEFING).set(false, TestWorld.SERVER);
        ServerPlayer careful = creative("Careful", 4600.5, 0.5);
        TestWorld.use(careful, new ItemStack(ModItems.VOID_TOME.get()));
        TestWorld.tick(80);
        // With griefing off, all 676 positions of the box below (4600, 64, 4) must still be stone.
        assertEquals(Map.of(Blocks.STONE, 13 * 13 * 4), craterBlocks(new BlockPos(4600, 64, 4)));
        // The rule is set back so any later test in the same level has griefing on again.
        TestWorld.level().getGameRules().getRule(GameRules.RULE_MOBGRIEFING).set(true, TestWorld.SERVER);
    }
}
