/*
 * Checks that tamed and wild Narras, their helpers and the phantoms keep their saved state when
 * the server is stopped and started again on the same game dir. Both tests share one server and
 * one temporary game dir, set up once in start(). So whatever one test leaves in the world is
 * still there in the next, and they read the server only through the static field that restarts
 * replace. restart, tick, join, spawn and find drive the live world. creatures() turns every
 * non-player entity into a comparable tag, and old, hands and loaded build and read back
 * hand-written entity saves.
 */
package com.obsavik.narracompanion;

import static org.junit.jupiter.api.Assertions.*;

import com.obsavik.narracompanion.entity.BlackAllayEntity;
import com.obsavik.narracompanion.entity.NarraEntity;
import com.obsavik.narracompanion.entity.VoidMinion;
import com.obsavik.narracompanion.entity.VoidPhantomEntity;
import com.obsavik.narracompanion.registry.ModEntities;
import com.obsavik.narracompanion.registry.ModItems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Issue 12: the world the server writes when it stops and reads back when it starts again. */
class WorldSaveTest {
    /**
     * Made once for the whole class; every restart passes this same dir, so the new server reads
     * back what the stopped one wrote.
     */
    static Path gameDir;
    /**
     * Replaced on each restart, so helpers call server.overworld() afresh instead of keeping a
     * level that belongs to a stopped server.
     */
    static MinecraftServer server;

    @BeforeAll
    static void start() throws Exception {
        gameDir = Files.createTempDirectory("narra-save");
        server = Main.start(gameDir);
    }

    /** Stopped as the server main stops it, then started again on the same game dir. */
    private static void restart() {
        // The stop has to come first, since the start below reads the world files that this stop
        // leaves in gameDir.
        server.stopServer();
        server = Main.start(gameDir);
    }

    private static void tick(int ticks) {
        // Time moves only by these explicit ticks; nothing here waits on the clock.
        for (int i = 0; i < ticks; i++) server.tickServer();
    }

    private static ServerPlayer join(String name, double x, double z) {
        ServerPlayer player = new ServerPlayer(server, server.overworld(), name);
        server.getPlayerList().placeNewPlayer(player);
        // The empty flag set makes the coordinates absolute and the rotation is zero, so each
        // player stands at y 64 on the given x and z.
        player.teleportTo(server.overworld(), x, 64, z, Set.of(), 0, 0);
        return player;
    }

    private static <T extends Entity> T spawn(EntityType<T> type, double x, double z) {
        T entity = type.create(server.overworld());
        // The position is set before the entity is added, so it goes in at that spot rather than
        // at the origin.
        entity.moveTo(x, 64, z, 0, 0);
        server.overworld().addFreshEntity(entity);
        return entity;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Entity> T find(T old) {
        // Looks the UUID up in the current server; the message names the old entity if it is gone,
        // and assertNotSame proves this one was rebuilt from the save rather than carried over.
        Entity now = server.overworld().getEntity(old.getUUID());
        assertNotNull(now, old.toString());
        assertNotSame(old, now);
        return (T) now;
    }

    /**
     * Every creature of the overworld by UUID, with its type and all it saves (attributes by id, in
     * any order; a crimson cooldown as her load holds it, at least 80 ticks).
     */
    private static Map<UUID, CompoundTag> creatures() {
        Map<UUID, CompoundTag> all = new HashMap<>();
        for (Entity e : server.overworld().getAllEntities()) {
            // Players are left out, so only creatures take part in the before/after comparison.
            if (e instanceof Player) continue;
            CompoundTag tag = e.saveWithoutId(new CompoundTag()), attributes = new CompoundTag();
            // Keyed by each attribute's id, so a list saved in another order still compares equal;
            // two entries with one id would keep only the later.
            for (Tag a : tag.getList("attributes", Tag.TAG_COMPOUND)) attributes.put(((CompoundTag) a).getString("id"), a);
            tag.put("attributes", attributes);
            // Raises any stored cooldown below 80 to 80, so a saved 30 and a loaded 80 both
            // compare as 80, while 95 stays 95.
            if (tag.contains("CrimsonAttackCooldown")) tag.putInt("CrimsonAttackCooldown", Math.max(80, tag.getInt("CrimsonAttackCooldown")));
            // saveWithoutId leaves the type out, so it is added here to make a changed type fail
            // the comparison.
            tag.putString("type", e.getType().toString());
            all.put(e.getUUID(), tag);
        }
        return all;
    }

    @Test
    void restartBringsEveryCompanionAndCreatureBack() {
        ServerLevel level = server.overworld();
        ServerPlayer owner = join("Keeper", 0.5, 0.5);
        NarraEntity narra = spawn(ModEntities.NARRA.get(), 2.5, 0.5);
        narra.tame(owner);
        // She walks after him a while, so her day has travel in it.
        owner.teleportTo(level, 14.5, 64, 0.5, Set.of(), 0, 0);
        // After the owner jumps 14 blocks away, 100 ticks let her follow, which gives the positive
        // DailyTravel checked after the snapshot.
        tick(100);
        narra.setCustomSkin("keeper.png");
        narra.addFriendship(60);
        narra.setCommandMode(2);
        narra.setCombatMode(1);
        narra.extras.style(2);
        narra.care.pickupMode = 3;
        narra.getBag().setItem(4, new ItemStack(Items.BREAD, 7));
        narra.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.DIAMOND_CHESTPLATE));
        narra.extras.saveHome();
        UUID alex = UUID.randomUUID();
        assertTrue(narra.services.setFriend(owner, alex, "Alex", 3));
        // Two blocks along +x from the owner's block; flag 3 both updates neighbours and sends the
        // change to clients.
        BlockPos barrel = owner.blockPosition().offset(2, 0, 0);
        level.setBlock(barrel, Blocks.BARREL.defaultBlockState(), 3);
        assertTrue(narra.services.linkChest(owner, barrel));
        // The cod must be in hand when the toggle runs; it is the one kept type asserted after the
        // restart.
        owner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.COD));
        assertTrue(narra.services.toggleKeepHeld(owner));
        NarraJournal.unlock(owner, NarraJournal.TAMING | NarraJournal.TRUST);

        // Far away, a wild unchained Narra hatched by a fighter, hurt and into her crimson arrival.
        ServerPlayer fighter = join("Fighter", 300.5, 0.5);
        ItemStack egg = new ItemStack(ModItems.NARRA_UNCHAINED_EGG.get());
        fighter.setItemInHand(InteractionHand.MAIN_HAND, egg);
        BlockPos floor = new BlockPos(300, 63, 8);
        // The hit point is the centre of the block at (300, 63, 8) raised 0.5, so it is its top
        // face, and the egg is expected to be consumed.
        assertEquals(InteractionResult.CONSUME, fighter.gameMode.useItemOn(fighter, level, egg, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(floor).add(0, 0.5, 0), Direction.UP, floor, false)));
        fighter.teleportTo(level, 600.5, 64, 0.5, Set.of(), 0, 0);
        // Searches only the one-block box above the floor, where the egg put her; getFirst throws
        // if she is not there.
        NarraEntity boss = level.getEntitiesOfClass(NarraEntity.class, new AABB(floor.above())).getFirst();
        boss.hurt(level.damageSources().generic(), 120);
        tick(60);
        // Minions are gathered within 16 blocks of her after 60 ticks, and the test needs at least
        // one.
        List<Mob> minions = level.getEntitiesOfClass(Mob.class, boss.getBoundingBox().inflate(16), m -> m instanceof VoidMinion);
        assertFalse(minions.isEmpty());
        List<EntityType<VoidPhantomEntity>> kinds = List.of(ModEntities.VOID_PHANTOM.get(), ModEntities.VOID_PHANTOM_GIANT.get(),
                ModEntities.VOID_PHANTOM_BOMBER.get(), ModEntities.VOID_PHANTOM_CAPTAIN.get());
        // The four kinds stand at x 400.5 and z 20.5, 24.5, 28.5 and 32.5; indexOf works because
        // the four types differ.
        List<VoidPhantomEntity> phantoms = kinds.stream().map(k -> spawn(k, 400.5, 20.5 + 4 * kinds.indexOf(k))).toList();
        BlackAllayEntity allay = spawn(ModEntities.BLACK_ALLAY.get(), 3.5, 2.5);
        allay.bindTo(narra);

        // Snapshot of every creature tag; along with the values read below, it is taken before the
        // restart.
        Map<UUID, CompoundTag> before = creatures();
        assertTrue(before.get(narra.getUUID()).getDouble("DailyTravel") > 0);
        int chapters = NarraJournal.chapters(owner);
        float bossHealth = boss.getHealth();
        int blink = before.get(boss.getUUID()).getInt("VoidBlinkCooldown");
        long time = server.overworld().getGameTime();
        restart();
        // Tags compare key by key, so any value the load changes, drops or adds fails here, apart
        // from the attribute order and cooldown handled in creatures().
        assertEquals(before, creatures());
        // No ticks run between the snapshot and this check, so the game time must come back
        // exactly as saved.
        assertEquals(time, server.overworld().getGameTime());

        // A new player object under the same name; the owner and journal checks below expect the
        // name to lead back to the same owner.
        ServerPlayer back = join("Keeper", 0.5, 0.5);
        assertEquals(chapters, NarraJournal.chapters(back));
        NarraEntity loaded = find(narra);
        assertTrue(loaded.isOwnedBy(back));
        assertEquals("keeper.png", loaded.getCustomSkin());
        assertEquals(60, loaded.getFriendship());
        assertEquals(2, loaded.getCommandMode());
        // The old entity still holds the positions it had before the stop, so they serve as the
        // expected values.
        assertEquals(narra.getGuardPosition(), loaded.getGuardPosition());
        assertEquals(1, loaded.getCombatMode());
        assertEquals(2, loaded.getFightStyle());
        assertEquals(3, loaded.care.pickupMode);
        assertTrue(loaded.getBag().getItem(4).is(Items.BREAD));
        assertEquals(7, loaded.getBag().getItem(4).getCount());
        assertTrue(loaded.getItemBySlot(EquipmentSlot.CHEST).is(Items.DIAMOND_CHESTPLATE));
        // The test never gives her a sword, so this checks one that the mod itself provides and
        // that is kept through the save.
        assertTrue(loaded.getMainHandItem().is(Items.NETHERITE_SWORD));
        assertEquals(narra.getHomePosition(), loaded.getHomePosition());
        assertTrue(loaded.services.isFriend(alex));
        assertEquals(barrel, loaded.services.chestPosition());
        assertEquals(1, loaded.services.keptTypes());
        assertTrue(find(allay).isSummonedBy(loaded));

        NarraEntity wild = find(boss);
        assertFalse(wild.isTame());
        // Form 3 with phase 0 and 800 max health is what the crimson arrival is expected to leave
        // after 120 damage and 60 ticks.
        assertEquals(3, wild.getBossForm());
        assertEquals(0, wild.getBossPhase());
        assertTrue(wild.voidStory.crimsonEncounter());
        assertEquals(bossHealth, wild.getHealth());
        assertEquals(800, wild.getMaxHealth());
        assertEquals(blink, wild.saveWithoutId(new CompoundTag()).getInt("VoidBlinkCooldown"));
        for (Mob minion : minions) assertTrue(((VoidMinion) find(minion)).bond().belongsTo(wild));
        for (VoidPhantomEntity phantom : phantoms) assertEquals(phantom.kind(), find(phantom).kind());
    }

    @Test
    void oldSavesGetTheSwordTheUnchainedFormAndTheConfiguredStats() throws Exception {
        UUID owner = UUID.randomUUID();
        // Four saves placed at x 500, 520, 700 and 900; only the first two differ in hands, and
        // only the last has a schema.
        CompoundTag noHands = old(0, 500), emptyHands = old(0, 520), formOne = old(1, 700), schemaFormOne = old(1, 900);
        noHands.putUUID("Owner", owner);
        noHands.putFloat("Health", 200);
        // Two empty entries stand for an empty main hand and offhand; unlike a missing key, this
        // must not be given the sword.
        emptyHands.put("HandItems", hands());
        schemaFormOne.putInt("FormSchema", 1);
        // Stopped first, so the entity file it writes is read, extended and written back before
        // any new server could overwrite it.
        server.stopServer();
        Path world = gameDir.resolve("world");
        CompoundTag save = NbtIo.read(world.resolve("entities.dat"));
        ListTag overworld = save.getList("minecraft:overworld", Tag.TAG_COMPOUND);
        overworld.addAll(List.of(noHands, emptyHands, formOne, schemaFormOne));
        save.put("minecraft:overworld", overworld);
        NbtIo.write(save, world.resolve("entities.dat"));
        Path config = world.resolve("serverconfig/narracompanion-server.toml");
        // Multiline mode lets ^ and $ match each line; $1 keeps the indentation, and every health
        // or attackDamage line in the file gets the new value.
        Files.writeString(config, Files.readString(config).replaceAll("(?m)^(\\s*)health = .*$", "$1health = 300.0")
                .replaceAll("(?m)^(\\s*)attackDamage = .*$", "$1attackDamage = 20.0"));
        // The new server reads the edited entity file and config together.
        server = Main.start(gameDir);

        NarraEntity swordless = loaded(noHands), empty = loaded(emptyHands);
        assertTrue(swordless.getMainHandItem().is(Items.NETHERITE_SWORD));
        var sharpness = server.overworld().registryAccess().registryOrThrow(Registries.ENCHANTMENT).getHolderOrThrow(Enchantments.SHARPNESS);
        assertEquals(5, swordless.getMainHandItem().getEnchantments().getLevel(sharpness));
        // The empty-hands save keeps its empty hand.
        assertTrue(empty.getMainHandItem().isEmpty());
        assertEquals(3, loaded(formOne).getBossForm());
        assertEquals(800, loaded(formOne).getMaxHealth());
        // With FormSchema 1 saved, form 1 stays 1, unlike formOne, whose form 1 comes back as 3
        // with 800 max health.
        assertEquals(1, loaded(schemaFormOne).getBossForm());
        // The configured stats are checked only after 20 ticks; the saved health of 200 is
        // expected to read as 150 within 0.01, against a max of 300.
        tick(20);
        assertEquals(300, swordless.getMaxHealth());
        assertEquals(150, swordless.getHealth(), 0.01);
        assertEquals(20, swordless.getAttributeValue(Attributes.ATTACK_DAMAGE));
    }

    /** A Narra as an older version saved her: only a few keys, standing at x. */
    private static CompoundTag old(int form, double x) {
        CompoundTag tag = new CompoundTag(), pos = new CompoundTag();
        // Only the id, UUID, Pos and BossForm keys are written, so everything else falls to the
        // mod's defaults on load.
        tag.putString("id", "narracompanion:narra");
        tag.putUUID("UUID", UUID.randomUUID());
        pos.putDouble("X", x);
        pos.putDouble("Y", 64);
        pos.putDouble("Z", 0.5);
        tag.put("Pos", pos);
        tag.putInt("BossForm", form);
        return tag;
    }

    private static ListTag hands() {
        ListTag hands = new ListTag();
        hands.add(new CompoundTag());
        hands.add(new CompoundTag());
        return hands;
    }

    private static NarraEntity loaded(CompoundTag old) {
        // The cast fails if the entity is not a Narra; a missing entity returns null and fails at
        // the first use.
        return (NarraEntity) server.overworld().getEntity(old.getUUID("UUID"));
    }
}
