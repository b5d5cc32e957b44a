/*
 * Sets up the mod when the loader constructs it with its mod event bus. The constructor creates
 * the user skins folder, registers the server config, attaches each deferred register to the mod
 * bus, and adds three mod-bus listeners: command registration, entity attribute creation and
 * renderer registration. attributes gives each of the mod's living entity types its attribute set.
 * renderers binds entity renderers. It also puts client-only listeners on the game bus: camera
 * shake, sky and fog, plus smoke tests that are switched on by JVM system properties.
 */
package com.obsavik.narracompanion;

import com.obsavik.narracompanion.client.AnimationSmokeTest;
import com.obsavik.narracompanion.client.AppearanceSmokeTest;
import com.obsavik.narracompanion.client.AttachmentSmokeTest;
import com.obsavik.narracompanion.client.BlackAllayRenderer;
import com.obsavik.narracompanion.client.DailySmokeTest;
import com.obsavik.narracompanion.client.FormsSmokeTest;
import com.obsavik.narracompanion.client.HabitsSmokeTest;
import com.obsavik.narracompanion.client.JournalSmokeTest;
import com.obsavik.narracompanion.client.LeisureSmokeTest;
import com.obsavik.narracompanion.client.ModernMenuSmokeTest;
import com.obsavik.narracompanion.client.NarraCameraEffects;
import com.obsavik.narracompanion.client.NarraCrimsonSky;
import com.obsavik.narracompanion.client.NarraFishingRenderer;
import com.obsavik.narracompanion.client.NarraRenderer;
import com.obsavik.narracompanion.client.PersonalitySmokeTest;
import com.obsavik.narracompanion.client.UserSkinSmokeTest;
import com.obsavik.narracompanion.client.VoidMinionRenderers;
import com.obsavik.narracompanion.client.VoidPhantomRenderer;
import com.obsavik.narracompanion.client.WarmingSmokeTest;
import com.obsavik.narracompanion.entity.BlackAllayEntity;
import com.obsavik.narracompanion.entity.NarraEntity;
import com.obsavik.narracompanion.entity.VoidPhantomEntity;
import com.obsavik.narracompanion.network.NarraCommands;
import com.obsavik.narracompanion.registry.ModBlocks;
import com.obsavik.narracompanion.registry.ModCreativeTabs;
import com.obsavik.narracompanion.registry.ModEntities;
import com.obsavik.narracompanion.registry.ModItems;
import com.obsavik.narracompanion.registry.ModMenus;
import com.obsavik.narracompanion.registry.ModParticles;
import com.obsavik.narracompanion.registry.ModSounds;

import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Endermite;
import net.minecraft.world.entity.monster.Spider;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;

/**
 * The loader finds this class through the MODID constant and calls the two-argument constructor
 * with the mod's own event bus and container.
 */
@Mod(NarraCompanion.MODID)
public class NarraCompanion {

    /**
     * NarraWorldEvents uses this same constant in its subscriber annotation, so both bind to one
     * mod id.
     */
    public static final String MODID = "narracompanion";

    /**
     * Registers and mod-bus listeners have to be attached during construction, before the loader
     * fires the registration events they depend on.
     */
    public NarraCompanion(IEventBus modBus, ModContainer container) {
        // Runs first so the skins folder exists before anything reads it. IO failures are only
        // logged, so construction carries on.
        NarraSkinFiles.initialize();
        // This is a SERVER config, so its values load with a world. Until then the NarraConfig
        // getters return declared defaults.
        container.registerConfig(ModConfig.Type.SERVER, NarraConfig.SPEC);
        ModEntities.ENTITIES.register(modBus);
        ModItems.ITEMS.register(modBus);
        ModBlocks.BLOCKS.register(modBus);
        ModSounds.SOUNDS.register(modBus);
        ModParticles.PARTICLES.register(modBus);
        ModMenus.MENUS.register(modBus);
        modBus.addListener(NarraCommands::register);
        // The bus infers the event type from each method reference's parameter:
        // EntityAttributeCreationEvent here and RegisterRenderers on the next line.
        modBus.addListener(this::attributes);
        modBus.addListener(this::renderers);
        ModCreativeTabs.TABS.register(modBus);
    }

    /**
     * Each entity type listed here gets its attribute supplier; a living type without one cannot
     * be created.
     */
    private void attributes(EntityAttributeCreationEvent event) {
        // The wraith starts from endermite attributes and overrides max health to 10 and attack
        // damage to 3.
        event.put(ModEntities.VOID_WRAITH.get(),
                Endermite.createAttributes().add(Attributes.MAX_HEALTH, 10.0).add(Attributes.ATTACK_DAMAGE, 3.0).build());
        // The sentinel starts from spider attributes and overrides max health to 18 and attack
        // damage to 3.
        event.put(ModEntities.VOID_SENTINEL.get(),
                Spider.createAttributes().add(Attributes.MAX_HEALTH, 18.0).add(Attributes.ATTACK_DAMAGE, 3.0).build());
        // The four phantom variants share one attribute factory and are told apart only by the
        // integer 0 to 3 passed in.
        event.put(ModEntities.VOID_PHANTOM.get(), VoidPhantomEntity.attributes(0).build());
        event.put(ModEntities.VOID_PHANTOM_GIANT.get(), VoidPhantomEntity.attributes(1).build());
        event.put(ModEntities.VOID_PHANTOM_BOMBER.get(), VoidPhantomEntity.attributes(2).build());
        event.put(ModEntities.VOID_PHANTOM_CAPTAIN.get(), VoidPhantomEntity.attributes(3).build());
        // Narra's base health and damage set here are later overwritten by NarraConfig.apply for
        // non-boss companions.
        event.put(ModEntities.NARRA.get(), NarraEntity.createAttributes().build());
        event.put(ModEntities.BLACK_ALLAY.get(), BlackAllayEntity.createAttributes().build());
    }

    /**
     * RegisterRenderers fires only on the physical client, so client-only game-bus listeners are
     * attached here and never on a dedicated server.
     */
    private void renderers(EntityRenderersEvent.RegisterRenderers event) {
        // Boolean.getBoolean is true only when the JVM was started with that system property set
        // to true, for example -Dnarra.userSkinTest=true. Otherwise the smoke test is never
        // attached.
        if (Boolean.getBoolean("narra.userSkinTest")) NeoForge.EVENT_BUS.addListener(UserSkinSmokeTest::tick);
        event.registerEntityRenderer(ModEntities.VOID_WRAITH.get(), VoidMinionRenderers.Wraith::new);
        event.registerEntityRenderer(ModEntities.VOID_SENTINEL.get(), VoidMinionRenderers.Sentinel::new);
        // These visual listeners go on NeoForge.EVENT_BUS, the game bus, not the mod bus, and are
        // always attached on the client.
        NeoForge.EVENT_BUS.addListener(NarraCameraEffects::shake);
        NeoForge.EVENT_BUS.addListener(NarraCrimsonSky::sky);
        NeoForge.EVENT_BUS.addListener(NarraCrimsonSky::fogColor);
        NeoForge.EVENT_BUS.addListener(NarraCrimsonSky::fogDistance);
        if (Boolean.getBoolean("narra.formsTest")) NeoForge.EVENT_BUS.addListener(FormsSmokeTest::tick);
        if (Boolean.getBoolean("narra.journalTest")) NeoForge.EVENT_BUS.addListener(JournalSmokeTest::tick);
        if (Boolean.getBoolean("narra.warmingTest")) NeoForge.EVENT_BUS.addListener(WarmingSmokeTest::tick);
        if (Boolean.getBoolean("narra.dailyTest")) NeoForge.EVENT_BUS.addListener(DailySmokeTest::tick);
        if (Boolean.getBoolean("narra.habitsTest")) NeoForge.EVENT_BUS.addListener(HabitsSmokeTest::tick);
        if (Boolean.getBoolean("narra.attachmentTest")) NeoForge.EVENT_BUS.addListener(AttachmentSmokeTest::tick);
        if (Boolean.getBoolean("narra.personalityTest")) NeoForge.EVENT_BUS.addListener(PersonalitySmokeTest::tick);
        if (Boolean.getBoolean("narra.leisureTest")) NeoForge.EVENT_BUS.addListener(LeisureSmokeTest::tick);
        if (Boolean.getBoolean("narra.animationTest")) NeoForge.EVENT_BUS.addListener(AnimationSmokeTest::tick);
        if (Boolean.getBoolean("narra.modernMenuTest")) NeoForge.EVENT_BUS.addListener(ModernMenuSmokeTest::tick);
        if (Boolean.getBoolean("narra.appearanceTest")) NeoForge.EVENT_BUS.addListener(AppearanceSmokeTest::tick);
        // All four phantom variants use the same renderer constructor.
        event.registerEntityRenderer(ModEntities.VOID_PHANTOM.get(), VoidPhantomRenderer::new);
        event.registerEntityRenderer(ModEntities.VOID_PHANTOM_GIANT.get(), VoidPhantomRenderer::new);
        event.registerEntityRenderer(ModEntities.VOID_PHANTOM_BOMBER.get(), VoidPhantomRenderer::new);
        event.registerEntityRenderer(ModEntities.VOID_PHANTOM_CAPTAIN.get(), VoidPhantomRenderer::new);
        event.registerEntityRenderer(ModEntities.NARRA.get(), NarraRenderer::new);
        // The fishing hook entity type gets its own renderer next to the companion.
        event.registerEntityRenderer(ModEntities.FISHING_HOOK.get(), NarraFishingRenderer::new);
        event.registerEntityRenderer(ModEntities.BLACK_ALLAY.get(), BlackAllayRenderer::new);
    }
}
