/*
 * Exercises the companion's everyday behaviours in a running world, one scenario per test. Each
 * scenario gets a fresh owner and companion from meet, each pair placed 200 blocks further east.
 * The test then shapes the world around them with blocks, weather, time of day, biome and items,
 * and polls with await until the expected behaviour shows or a tick budget runs out. Moments are
 * checked by the number in narra.moments. Dialogue is checked by comparing the owner's messages
 * with the translated line for an occasion. Between tests, and between the scenarios inside
 * livesSmallMomentsOfTheDay, clear removes every entity except players and resets weather and
 * time. Because players stay, the growing offset keeps the old owners away from the new pair.
 */
package com.obsavik.narracompanion;

import static org.junit.jupiter.api.Assertions.*;

import com.obsavik.narracompanion.entity.NarraEntity;
import com.obsavik.narracompanion.entity.NarraHabits;
import com.obsavik.narracompanion.entity.NarraLeisure;
import com.obsavik.narracompanion.entity.NarraMoments;
import com.obsavik.narracompanion.entity.NarraPersonality;
import com.obsavik.narracompanion.entity.NarraRest;
import com.obsavik.narracompanion.registry.ModBlocks;
import com.obsavik.narracompanion.registry.ModParticles;
import java.util.Set;
import java.util.function.BooleanSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.entity.CampfireBlockEntity;
import net.minecraft.world.level.block.entity.JukeboxBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Issue 11: daily life at camp and on outings, each job driven in the running world. */
class DailyLifeTest {
    /**
     * One server level is shared by every test in the class.
     */
    private static final ServerLevel L = TestWorld.level();
    /**
     * Static, so the offset keeps growing across all tests and every scenario. The calls give x =
     * 200, 400, 600 and so on.
     */
    private static int area;
    private ServerPlayer owner;
    private NarraEntity narra;

    /** A fresh owner with his companion two blocks east, 200 blocks from the last pair. */
    private void meet(String name) {
        area += 200;
        // Adding the offset to the name keeps player names unique even if a name were reused.
        owner = TestWorld.join(name + area, area + 0.5, 0.5);
        narra = TestWorld.companion(owner);
    }

    @AfterEach
    void clear() {
        // Players are kept because they are the joined owners. Everything else, including her and
        // any spawned mobs, items or boats, is removed.
        for (Entity e : L.getAllEntities()) if (!(e instanceof Player)) e.discard();
        L.setRainLevel(0);
        L.setThunderLevel(0);
        // Day time 1000 is morning, so a night or dusk set by one test does not carry over.
        L.setDayTime(1000);
        // One tick lets the discards and weather changes take effect before the next test.
        TestWorld.tick(1);
    }

    /**
     * Ticks one at a time until the condition holds or the budget is spent, then checks once more.
     * An already true condition returns at once without ticking. With a budget of 200 and a
     * condition that turns true at tick 37, it stops after 37 ticks.
     */
    private static boolean await(BooleanSupplier done, int ticks) {
        for (int i = 0; i < ticks && !done.getAsBoolean(); i++) TestWorld.tick(1);
        return done.getAsBoolean();
    }

    private boolean inMoment(int moment, int ticks) {
        return await(() -> narra.moments.current() == moment, ticks);
    }

    private static void fill(BlockPos a, BlockPos b, BlockState state) {
        for (BlockPos p : BlockPos.betweenClosed(a, b)) L.setBlockAndUpdate(p, state);
    }

    private static BlockState litFire() {
        return Blocks.CAMPFIRE.defaultBlockState().setValue(CampfireBlock.LIT, true);
    }

    private void snow() {
        // The biome is replaced in a box 61 by 16 by 61 blocks centred near the owner, so both of
        // them stand in snowy plains.
        L.fillBiome(owner.blockPosition().offset(-30, -5, -30), owner.blockPosition().offset(30, 10, 30),
                Biome.byName(ResourceLocation.withDefaultNamespace("snowy_plains")));
    }

    private boolean said(String occasion) {
        // Only variants 0 and 1 of an occasion are recognised. Each is wrapped in the dialogue
        // prefix with her display name, as she sends it.
        return owner.messages.stream().anyMatch(m -> m.equals(line(occasion, 0)) || m.equals(line(occasion, 1)));
    }

    private Component line(String occasion, int variant) {
        return Component.translatable("narra.dialogue.prefix", narra.getDisplayName(),
                Component.translatable("narra.dialogue." + occasion + "." + variant));
    }

    /**
     * Counts the item both in her bag and lying within 16 blocks, so the check holds whether she
     * has picked up a drop yet or not.
     */
    private int onGroundOrInBag(Item item) {
        int count = narra.getBag().countItem(item);
        for (ItemEntity e : L.getEntitiesOfClass(ItemEntity.class, narra.getBoundingBox().inflate(16)))
            if (e.getItem().is(item)) count += e.getItem().getCount();
        return count;
    }

    private int carried(Item item) {
        int count = 0;
        // Sums every slot of the owner's inventory, so the result does not depend on which slot
        // the item lands in.
        for (int i = 0; i < owner.getInventory().getContainerSize(); i++)
            if (owner.getInventory().getItem(i).is(item)) count += owner.getInventory().getItem(i).getCount();
        return count;
    }

    private void openMenuAndPress(int button) {
        // Sneaking while clicking her opens her menu. The sneak is released at once so later
        // clicks count as plain ones.
        owner.setShiftKeyDown(true);
        TestWorld.click(owner, narra, ItemStack.EMPTY);
        owner.setShiftKeyDown(false);
        // clickMenuButton returns whether the menu accepted the button id, so an id the menu
        // rejects fails the test here.
        assertTrue(owner.containerMenu.clickMenuButton(owner, button));
    }

    @Test
    void cooksRawFoodFromHerBagOnALitCampfire() {
        meet("Cook");
        BlockPos fire = narra.blockPosition().offset(1, 0, 0);
        L.setBlockAndUpdate(fire, litFire());
        narra.getBag().setItem(0, new ItemStack(Items.BEEF, 5));
        CampfireBlockEntity campfire = (CampfireBlockEntity) L.getBlockEntity(fire);
        // Vanilla campfires hold four items, so all four slots filled means she placed four beef.
        assertTrue(await(() -> campfire.getItems().stream().noneMatch(ItemStack::isEmpty), 100));
        // Five beef minus the four on the fire leaves one in her bag.
        assertEquals(1, narra.getBag().countItem(Items.BEEF));
        assertTrue(said("cook"));
        // All four cooked beef must reach the ground or her bag within 1000 ticks.
        assertTrue(await(() -> onGroundOrInBag(Items.COOKED_BEEF) == 4, 1000));
    }

    @Test
    void warmsHerHandsAtACampfireInTheSnowThenRests() {
        meet("Warm");
        snow();
        L.setBlockAndUpdate(narra.blockPosition().offset(0, 0, 3), litFire());
        // A lit campfire 3 blocks south in the snow must draw her into the warm moment.
        assertTrue(inMoment(NarraMoments.WARM, 200));
        assertTrue(await(() -> narra.moments.current() != NarraMoments.WARM, 200));
        // After the moment ends she must not warm up again for 1150 ticks, yet she must do so
        // within the 600 ticks after that.
        assertFalse(inMoment(NarraMoments.WARM, 1150));
        assertTrue(inMoment(NarraMoments.WARM, 600));
    }

    @Test
    void takesShelterFromRainAndRunsToHerOwnerAtLightning() {
        meet("Shelter");
        BlockPos dry = narra.blockPosition().offset(0, 0, 3);
        // Stone two blocks above the spot 3 south gives the only cover nearby, and rain must send
        // her there.
        L.setBlockAndUpdate(dry.above(2), Blocks.STONE.defaultBlockState());
        L.setRainLevel(1);
        assertTrue(await(() -> narra.blockPosition().equals(dry), 200));
        assertTrue(said("shelter"));
        L.setRainLevel(0);
        LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(L);
        // The bolt strikes 8 blocks east of the owner. The startle must bring her to within 1.6
        // blocks of him.
        bolt.moveTo(owner.getX() + 8, 64, owner.getZ(), 0, 0);
        L.addFreshEntity(bolt);
        assertTrue(inMoment(NarraHabits.STARTLE, 100));
        assertTrue(narra.distanceTo(owner) <= 1.6);
    }

    @Test
    void restsWhenTiredCampsOnABedAtNightAndSleepsWhenHurt() {
        meet("Camper");
        // A companion saved after a long day awake (60,000 ticks) loads tired and rests in place.
        CompoundTag saved = new CompoundTag();
        narra.saveWithoutId(saved);
        // Setting her awake ticks to the tired threshold before loading makes her load tired.
        saved.putInt("NarraAwakeTicks", NarraRest.TIRED_AFTER);
        narra.load(saved);
        BlockPos here = narra.blockPosition();
        // Pose 1 is her camp pose. She must take it within 60 ticks on the same block and leave it
        // again within 300.
        assertTrue(await(() -> narra.getCampPose() == 1, 60));
        assertEquals(here, narra.blockPosition());
        assertTrue(await(() -> narra.getCampPose() == 0, 300));

        BlockPos foot = here.offset(0, 0, 2), head = foot.offset(0, 0, 1);
        // The bed faces south from the foot at 2 blocks south to the head at 3, matching how
        // vanilla places the two halves.
        BlockState bed = Blocks.RED_BED.defaultBlockState().setValue(BedBlock.FACING, Direction.SOUTH);
        L.setBlockAndUpdate(foot, bed);
        L.setBlockAndUpdate(head, bed.setValue(BedBlock.PART, BedPart.HEAD));
        L.setDayTime(14000);
        // At night she must go to the foot of the bed and take her camp pose without sleeping
        // until the owner sleeps.
        assertTrue(await(() -> narra.getCampPose() == 1 && narra.blockPosition().equals(foot), 200));
        assertFalse(narra.isSleeping());
        owner.startSleeping(owner.blockPosition());
        assertTrue(await(narra::isSleeping, 40));
        // She sleeps with her head on the head half of the bed.
        assertEquals(head, narra.getSleepingPos().orElseThrow());

        owner.stopSleeping();
        L.setDayTime(1000);
        assertTrue(await(() -> !narra.isSleeping(), 40));
        owner.startSleeping(head);
        // At 30% health she is hurt. She must not take the bed while the owner sleeps in it, and
        // must take it once he gets up.
        narra.setHealth(narra.getMaxHealth() * 0.3F);
        assertFalse(await(narra::isSleeping, 100), "not in the bed her owner sleeps in");
        owner.stopSleeping();
        assertTrue(await(narra::isSleeping, 200));
    }

    @Test
    void carriesALightInTheDarkThatFollowsHerAndGoesOutWhenTurnedOff() {
        meet("Dark");
        // Day time 18000 is midnight, the darkest point.
        L.setDayTime(18000);
        BlockPos head = narra.blockPosition().above();
        assertTrue(await(() -> L.getBlockState(head).is(ModBlocks.COMPANION_LIGHT.get()), 20));
        // Block light 14 is read at the light block itself, above her head.
        assertEquals(14, L.getBrightness(LightLayer.BLOCK, head));
        owner.teleportTo(L, owner.getX() + 6, 64, owner.getZ(), Set.of(), 0, 0);
        // After the owner moves 6 blocks east she must follow to within 3 blocks. She must also
        // still hold the torch and have the light above her new position.
        assertTrue(await(() -> narra.distanceTo(owner) < 3 && narra.holdingTorch()
                && L.getBlockState(narra.blockPosition().above()).is(ModBlocks.COMPANION_LIGHT.get()), 100));
        assertTrue(L.getBlockState(head).isAir());
        BlockPos lit = narra.lantern.position();
        // Button 38 must remove the placed light at once. Thirty ticks later she must no longer
        // hold the torch or have a light above her.
        openMenuAndPress(38);
        assertTrue(L.getBlockState(lit).isAir());
        TestWorld.tick(30);
        assertFalse(narra.holdingTorch());
        assertTrue(L.getBlockState(narra.blockPosition().above()).isAir());
    }

    @Test
    void fishesWithHerOwnRodBesideHerFishingOwner() {
        meet("Angler");
        // A 7 by 7 sheet of water one block down, from 1 to 7 blocks south of the owner, gives
        // both of them somewhere to cast.
        fill(owner.blockPosition().offset(-3, -1, 1), owner.blockPosition().offset(3, -1, 7), Blocks.WATER.defaultBlockState());
        narra.getBag().setItem(0, new ItemStack(Items.FISHING_ROD));
        TestWorld.use(owner, new ItemStack(Items.FISHING_ROD));
        // Moment 25 is checked by its raw number.
        assertTrue(inMoment(25, 100));
        assertTrue(said("fishing"));
        assertTrue(await(() -> narra.getBag().getItem(1).is(ItemTags.FISHES), 800));
        // Catching the fish, which lands in bag slot 1, must cost her rod exactly one point of
        // durability.
        assertEquals(1, narra.getBag().getItem(0).getDamageValue());
    }

    @Test
    void sharesHerOwnersBoatAndSwimsAshore() {
        meet("Sailor");
        Boat boat = new Boat(L, owner.getX(), 64, owner.getZ() + 3);
        L.addFreshEntity(boat);
        // The owner boards by clicking the boat, then she must join him as a passenger within 200
        // ticks.
        TestWorld.click(owner, boat, ItemStack.EMPTY);
        assertSame(boat, owner.getVehicle());
        assertTrue(await(() -> narra.getVehicle() == boat, 200));
        owner.stopRiding();
        // Once the owner has left the boat and moved 5 blocks west, she must be off it and within
        // 3 blocks of him after 2 ticks.
        owner.teleportTo(L, owner.getX() - 5, 64, owner.getZ(), Set.of(), 0, 0);
        TestWorld.tick(2);
        assertFalse(narra.isPassenger());
        assertTrue(narra.distanceTo(owner) < 3);

        BlockPos pool = owner.blockPosition().offset(6, -1, 0);
        // A 5 by 5 pool one block down, 6 blocks east of the owner. She is placed in its centre to
        // start in water.
        fill(pool.offset(-2, 0, -2), pool.offset(2, 0, 2), Blocks.WATER.defaultBlockState());
        narra.moveTo(pool.getX() + 0.5, pool.getY(), pool.getZ() + 0.5, 0, 0);
        TestWorld.tick(1);
        assertTrue(narra.isInWater());
        // She leaves the water about 3.2 blocks from him, inside the 3.5 at which following starts again.
        assertTrue(await(() -> !narra.isInWater() && narra.onGround() && narra.distanceTo(owner) < 3.5, 300));
    }

    @Test
    void fliesInFormationWithHerGlidingOwnerAndLands() {
        meet("Pilot");
        // She starts wearing a diamond chestplate, with an elytra in bag slot 0 and two rockets in
        // slot 1.
        narra.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.DIAMOND_CHESTPLATE));
        narra.getBag().setItem(0, new ItemStack(Items.ELYTRA));
        narra.getBag().setItem(1, new ItemStack(Items.FIREWORK_ROCKET, 2));
        owner.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.ELYTRA));
        owner.startFallFlying();
        double x = owner.getX();
        // For 300 ticks the owner glides 0.3 blocks east each tick at y 80, facing east, with his
        // speed and airborne state set every tick.
        for (int t = 0; t < 300; t++) {
            x += 0.3;
            owner.teleportTo(L, x, 80, owner.getZ(), Set.of(), -90, 0);
            owner.setDeltaMovement(0.3, 0, 0);
            owner.setOnGround(false);
            TestWorld.tick(1);
            // By tick 5 she has swapped the elytra onto her chest and stored the chestplate in the
            // slot the elytra left.
            if (t == 5) {
                assertTrue(narra.getItemBySlot(EquipmentSlot.CHEST).is(Items.ELYTRA));
                assertTrue(narra.getBag().getItem(0).is(Items.DIAMOND_CHESTPLATE));
            }
            // By tick 40 she has used one of her two rockets, and by the end both.
            if (t == 40) assertEquals(1, narra.getBag().countItem(Items.FIREWORK_ROCKET));
            // After tick 100 she must stay within 10 blocks of him and above y 72 on every tick.
            if (t > 100) assertTrue(narra.distanceTo(owner) < 10 && narra.getY() > 72, "in formation at " + t);
        }
        assertEquals(0, narra.getBag().countItem(Items.FIREWORK_ROCKET));
        owner.stopFallFlying();
        owner.setDeltaMovement(0, 0, 0);
        owner.teleportTo(L, x, 64, owner.getZ(), Set.of(), -90, 0);
        owner.setOnGround(true);
        // Once he lands she must reach the ground and wear the chestplate again, with the elytra
        // back in slot 0.
        assertTrue(await(() -> narra.onGround() && narra.getItemBySlot(EquipmentSlot.CHEST).is(Items.DIAMOND_CHESTPLATE), 400));
        assertTrue(narra.getBag().getItem(0).is(Items.ELYTRA));
    }

    @Test
    void helpsHerOwnerMineAndCelebratesADiamond() {
        meet("Miner");
        // Button 13 in her menu puts her in mining mode, which the check after the first break
        // confirms.
        openMenuAndPress(13);
        owner.closeContainer();
        // Two blocks away, so the drop stays within the 4 blocks around him where she takes loot, however it rolls.
        BlockPos block = owner.blockPosition().offset(0, 0, 2);
        L.setBlockAndUpdate(block, Blocks.IRON_BLOCK.defaultBlockState());
        assertTrue(owner.gameMode.destroyBlock(block));
        assertTrue(narra.adventure.mining());
        assertTrue(await(() -> narra.getBag().countItem(Items.IRON_BLOCK) == 1, 100));
        assertTrue(narra.distanceTo(owner) < 4);
        L.setBlockAndUpdate(block, Blocks.DIAMOND_ORE.defaultBlockState());
        assertTrue(owner.gameMode.destroyBlock(block));
        // Breaking diamond ore must lead to the celebrate moment within 400 ticks.
        assertTrue(inMoment(NarraLeisure.CELEBRATE, 400));
    }

    @Test
    void watchesNatureOnlyWhenAnAnimalOrFlowerIsNear() {
        meet("Still");
        // With no animal or flower near, she must not start the nature moment in 400 ticks.
        assertFalse(inMoment(NarraHabits.NATURE, 400), "she is no animal of her own interest");
        Cat cat = EntityType.CAT.create(L);
        cat.moveTo(narra.getX() + 2.5, 64, narra.getZ(), 0, 0);
        L.addFreshEntity(cat);
        assertTrue(inMoment(NarraHabits.NATURE, 400));
    }

    @Test
    void livesSmallMomentsOfTheDay() {
        meet("Dry");
        // Water around her feet for 15 ticks wets her. Clearing a wider 5 by 5 area then leaves
        // her dry on land, ready to shake off.
        fill(narra.blockPosition().offset(-1, 0, -1), narra.blockPosition().offset(1, 0, 1), Blocks.WATER.defaultBlockState());
        TestWorld.tick(15);
        fill(narra.blockPosition().offset(-2, 0, -2), narra.blockPosition().offset(2, 0, 2), Blocks.AIR.defaultBlockState());
        assertTrue(inMoment(NarraMoments.SHAKE, 200));
        // clear is called directly so each scenario starts in a reset world, as a separate test
        // would.
        clear();

        meet("Walker");
        // The owner walks 0.25 blocks east per tick for 1100 ticks, 275 blocks in all, before she
        // must stretch.
        for (int t = 0; t < 1100; t++) {
            owner.teleportTo(L, owner.getX() + 0.25, 64, owner.getZ(), Set.of(), -90, 0);
            TestWorld.tick(1);
        }
        assertTrue(inMoment(NarraMoments.STRETCH, 300));
        clear();

        meet("Cold");
        snow();
        // The particle count is noted before the shiver so only particles added afterwards are
        // searched for frost breath.
        int breaths = L.particles.size();
        assertTrue(inMoment(NarraMoments.SHIVER, 200));
        assertTrue(await(() -> L.particles.subList(breaths, L.particles.size()).stream()
                .anyMatch(p -> p.type() == ModParticles.FROST_BREATH.get()), 50));
        clear();

        meet("Dusk");
        // Day time 11400 is near sunset.
        L.setDayTime(11400);
        assertTrue(inMoment(NarraMoments.SUNSET, 200));
        clear();

        meet("Sleeper");
        // The owner sleeps for 5 ticks and gets up, which must trigger her morning moment.
        owner.startSleeping(owner.blockPosition());
        TestWorld.tick(5);
        owner.stopSleeping();
        assertTrue(inMoment(NarraHabits.MORNING, 200));
        clear();

        meet("Hungry");
        // With the owner's food at 10 she must share, handing over one of her two breads.
        owner.getFoodData().setFoodLevel(10);
        narra.getBag().setItem(0, new ItemStack(Items.BREAD, 2));
        assertTrue(inMoment(NarraHabits.SHARE, 200));
        assertTrue(await(() -> carried(Items.BREAD) == 1, 60));
        clear();

        meet("CatOwner");
        Cat cat = EntityType.CAT.create(L);
        cat.moveTo(narra.getX() + 1.5, 64, narra.getZ(), 0, 0);
        // The cat is tamed by the owner before it is added, so it is his pet that she pets.
        cat.tame(owner);
        L.addFreshEntity(cat);
        assertTrue(inMoment(NarraHabits.PET, 300));
        clear();

        meet("Listener");
        BlockPos box = narra.blockPosition().offset(0, 0, 4);
        // A jukebox 4 blocks south playing a disc must set her dancing.
        L.setBlockAndUpdate(box, Blocks.JUKEBOX.defaultBlockState());
        ((JukeboxBlockEntity) L.getBlockEntity(box)).setTheItem(new ItemStack(Items.MUSIC_DISC_CAT));
        assertTrue(inMoment(NarraLeisure.DANCE, 200));
        clear();

        meet("Florist");
        narra.getBag().setItem(0, new ItemStack(Items.POPPY));
        assertTrue(inMoment(NarraLeisure.FLOWER, 600));
        int friendship = narra.getFriendship();
        // A plain click during the flower moment hands the poppy to the owner and raises
        // friendship by 2.
        TestWorld.click(owner, narra, ItemStack.EMPTY);
        assertEquals(1, carried(Items.POPPY));
        assertEquals(friendship + 2, narra.getFriendship());
        clear();

        meet("Gardener");
        BlockPos flower = narra.blockPosition().offset(0, 0, 1);
        L.setBlockAndUpdate(flower, Blocks.POPPY.defaultBlockState());
        // Button 39 sends her to pick the poppy 1 block south. The block must be gone and the
        // poppy in her bag.
        openMenuAndPress(39);
        owner.closeContainer();
        assertTrue(inMoment(NarraPersonality.PICK, 300));
        assertTrue(L.getBlockState(flower).isAir());
        assertEquals(1, narra.getBag().countItem(Items.POPPY));
    }

    @Test
    void friendshipFromCareUnlocksTheTrustChapterAndAGreetingOnReturn() {
        meet("Friend");
        // At half health she accepts bread. The 30 meals are spaced 100 ticks apart and must bring
        // friendship to exactly 90.
        narra.setHealth(narra.getMaxHealth() / 2);
        for (int meal = 0; meal < 30; meal++) {
            TestWorld.click(owner, narra, new ItemStack(Items.BREAD));
            TestWorld.tick(100);
        }
        assertEquals(90, narra.getFriendship());
        // TRUST is a bit in the owner's chapter mask, checked by masking.
        assertEquals(NarraJournal.TRUST, NarraJournal.chapters(owner) & NarraJournal.TRUST);
        assertTrue(owner.messages.contains(Component.translatable("narra.journal.unlocked")));
        // A plain click orders her to sit, so she stays behind while the owner is away.
        TestWorld.click(owner, narra, ItemStack.EMPTY);
        assertTrue(narra.isOrderedToSit());
        double x = owner.getX();
        // The owner stays 20 blocks east for 220 ticks before returning, which must bring a
        // greeting within 2500 ticks.
        owner.teleportTo(L, x + 20, 64, owner.getZ(), Set.of(), 0, 0);
        TestWorld.tick(220);
        owner.teleportTo(L, x, 64, owner.getZ(), Set.of(), 0, 0);
        assertTrue(await(() -> said("bond_return"), 2500));
    }
}
