/*
 * Checks the shared TestWorld server after the mod has loaded as on a dedicated server. It covers
 * the registry contents and counts, the creative tab's order, the server-bound payloads, the mobs'
 * attributes, the skins guide file, journal chapters across a respawn, a client event posted on
 * the server, and a tamed Narra's goals. All tests share one server and world, so players and
 * entities added by one test stay for the next.
 */
package com.obsavik.narracompanion;

import static org.junit.jupiter.api.Assertions.*;

import com.obsavik.narracompanion.entity.NarraEntity;
import com.obsavik.narracompanion.network.NarraCommands;
import com.obsavik.narracompanion.registry.*;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.junit.jupiter.api.Test;

/** The dedicated server start: the mod loads as NeoForge loads it, then the world runs. */
class ServerStartTest {
    /**
     * One server per test JVM, shared with the other test classes, so any state a test leaves
     * carries over.
     */
    static final MinecraftServer server = TestWorld.SERVER;

    /** The mod's Supplier fields of a registry class, each resolved and found in its registry. */
    static <T> List<T> entries(Class<?> holder, Registry<T> registry) throws IllegalAccessException {
        List<T> found = new java.util.ArrayList<>();
        // getFields returns only public fields, inherited ones included. Fields that are not
        // Suppliers are skipped.
        for (Field f : holder.getFields()) {
            if (!Supplier.class.isAssignableFrom(f.getType())) continue;
            // f.get(null) reads the field statically, so only static Supplier fields can be listed
            // here.
            @SuppressWarnings("unchecked") T value = ((Supplier<T>) f.get(null)).get();
            // The field name is the failure message, so an entry outside the mod's namespace is
            // reported by its field.
            assertEquals("narracompanion", registry.getKey(value).getNamespace(), f.getName());
            found.add(value);
        }
        return found;
    }

    @Test
    void loadingRegistersEverything() throws Exception {
        // These counts fix how many Supplier fields each holder has. Adding or removing a
        // registered entry means changing the number here.
        assertEquals(14, entries(ModItems.class, BuiltInRegistries.ITEM).size());
        assertEquals(9, entries(ModEntities.class, BuiltInRegistries.ENTITY_TYPE).size());
        assertEquals(13, entries(ModSounds.class, BuiltInRegistries.SOUND_EVENT).size());
        assertEquals(2, entries(ModParticles.class, BuiltInRegistries.PARTICLE_TYPE).size());
        assertEquals("companion_light", BuiltInRegistries.BLOCK.getKey(ModBlocks.COMPANION_LIGHT.get()).getPath());
        assertEquals("narra", BuiltInRegistries.MENU.getKey(ModMenus.NARRA.get()).getPath());
        assertEquals("narra", BuiltInRegistries.CREATIVE_MODE_TAB.getKey(ModCreativeTabs.NARRA.get()).getPath());
        List<Item> tab = ModCreativeTabs.NARRA.get().getDisplayItems().stream().map(ItemStack::getItem).toList();
        // List equality checks the order as well as the members. The tab holds thirteen items, one
        // fewer than the fourteen registered items, so one item is left out of it.
        assertEquals(List.of(ModItems.NARRA_SPAWN_EGG.get(), ModItems.NARRA_NORMAL_EGG.get(), ModItems.NARRA_UNCHAINED_EGG.get(),
                ModItems.NARRA_VOID_EGG.get(), ModItems.BLACK_ALLAY_SPAWN_EGG.get(), ModItems.VOID_PHANTOM_EGG.get(),
                ModItems.VOID_PHANTOM_GIANT_EGG.get(), ModItems.VOID_PHANTOM_BOMBER_EGG.get(), ModItems.VOID_PHANTOM_CAPTAIN_EGG.get(),
                ModItems.COLD_HEART.get(), ModItems.VOID_TOME.get(), ModItems.STORY_JOURNAL.get(), ModItems.NARRA_ICON_EMPTY.get()), tab);
        // Both command payloads must be registered in the server-bound direction.
        assertTrue(PayloadRegistrar.TO_SERVER.containsKey(NarraCommands.Skin.TYPE));
        assertTrue(PayloadRegistrar.TO_SERVER.containsKey(NarraCommands.Order.TYPE));
    }

    @Test
    void everyLivingTypeHasItsAttributes() {
        // Rows pair with the types list by index. Each row holds the max health, then the attack
        // damage where the row has a second value. For example, row 0 means the wraith has 10
        // health and 3 damage, while the four phantom kinds check health only.
        double[][] expected = {{10, 3}, {18, 3}, {30}, {100}, {50}, {60}};
        List<Supplier<? extends EntityType<? extends LivingEntity>>> types = List.of(ModEntities.VOID_WRAITH, ModEntities.VOID_SENTINEL,
                ModEntities.VOID_PHANTOM, ModEntities.VOID_PHANTOM_GIANT, ModEntities.VOID_PHANTOM_BOMBER, ModEntities.VOID_PHANTOM_CAPTAIN);
        for (int i = 0; i < types.size(); i++) {
            LivingEntity mob = types.get(i).get().create(server.overworld());
            assertEquals(expected[i][0], mob.getMaxHealth(), types.get(i).get().toString());
            if (expected[i].length > 1) assertEquals(expected[i][1], mob.getAttributeValue(Attributes.ATTACK_DAMAGE));
        }
        // Narra's maximum follows the loaded config, so it is compared with NarraConfig.health()
        // rather than with a constant.
        assertEquals(NarraConfig.health(), ModEntities.NARRA.get().create(server.overworld()).getMaxHealth());
        assertTrue(ModEntities.BLACK_ALLAY.get().create(server.overworld()).getMaxHealth() > 0);
    }

    @Test
    void skinsGuideIsWrittenOnceAndKept() throws Exception {
        // The guide must already exist when this test starts, since the server start is the only
        // step before the read.
        Path guide = net.neoforged.fml.loading.FMLPaths.GAMEDIR.get().resolve("config/narracompanion/skins/README.txt");
        assertTrue(Files.readString(guide).contains("64x64"));
        Files.writeString(guide, "my notes");
        // Running initialize again after the user's edit must leave the file as the user wrote it.
        NarraSkinFiles.initialize();
        assertEquals("my notes", Files.readString(guide));
    }

    @Test
    void gameEventsReachTheServerSubscribersOnly() {
        ServerPlayer dead = TestWorld.join("Dead", 0.5, 0.5);
        // The chapters are OR-ed bit flags, and the respawned player must carry the same
        // combination.
        dead.getPersistentData().putInt(NarraJournal.KEY, NarraJournal.SUMMON | NarraJournal.TRUST);
        // 1000 damage is far beyond a player's health, so the player is dead before respawn is
        // called.
        dead.hurt(dead.damageSources().generic(), 1000);
        ServerPlayer respawned = server.getPlayerList().respawn(dead);
        assertEquals(NarraJournal.SUMMON | NarraJournal.TRUST, NarraJournal.chapters(respawned));
        // The client-only subscribers would reach for the missing client here.
        assertDoesNotThrow(() -> NeoForge.EVENT_BUS.post(new ClientTickEvent.Post()));
    }

    @Test
    void tamedNarraRunsHerGoalsFor400Ticks() {
        ServerPlayer owner = TestWorld.join("Owner", 0.5, 0.5);
        NarraEntity narra = TestWorld.companion(owner);
        // She stood two blocks east of him at x 2.5. He now stands at 12.5, ten blocks off, so
        // ending within 4 blocks shows that she moved toward him.
        owner.teleportTo(server.overworld(), 12.5, 64, 0.5, java.util.Set.of(), 0, 0);
        TestWorld.tick(400);
        // isAlive rules out a pass where she simply died somewhere during the 400 ticks.
        assertTrue(narra.isAlive());
        assertTrue(narra.distanceTo(owner) < 4, "she followed her owner: " + narra.position());
    }
}
