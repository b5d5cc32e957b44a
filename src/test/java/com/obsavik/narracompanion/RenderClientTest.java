package com.obsavik.narracompanion;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.obsavik.narracompanion.entity.NarraEntity;
import com.obsavik.narracompanion.registry.ModEntities;
import com.obsavik.narracompanion.registry.ModItems;
import com.obsavik.narracompanion.registry.ModParticles;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import javax.imageio.ImageIO;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/** Issue 13: renderers, animations, particles and egg colours, read from what the client frame recorded. */
class RenderClientTest {
    @TempDir static Path gameDir;
    static Minecraft mc;

    @BeforeAll
    static void boot() throws Exception {
        mc = Main.boot(gameDir);
        Path skins = Files.createDirectories(gameDir.resolve("config/narracompanion/skins"));
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB), "png", skins.resolve("a.png").toFile());
    }

    @AfterEach
    void clear() {
        for (Entity e : mc.level.getAllEntities()) if (e != mc.player) e.discard();
        mc.player.teleportTo(mc.level, 0.5, 64, 0.5, java.util.Set.of(), 0, 0);
        mc.runTick();
    }

    @Test
    void voidArrivalShowsOnlyHerPortalFirstThenHerFormModel() {
        mc.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.VOID_TOME.get()));
        assertTrue(mc.gameMode.useItem(mc.player, InteractionHand.MAIN_HAND).consumesAction());
        NarraEntity narra = mc.level.getEntitiesOfClass(NarraEntity.class, mc.player.getBoundingBox().inflate(16)).getFirst();
        mc.runTick();
        assertTrue(narra.voidStory.arriving() && narra.voidStory.time() < 20);
        List<BufferBuilder.Vertex> disc = vertices(RenderType.debugQuads());
        assertEquals(64 * (4 + 3 * 4), disc.size(), "64 wedges, each with three rings");
        assertEquals(0xFF040009, disc.getFirst().color);
        assertNull(buffer(entityTexture("narra_unchained")), "she is not drawn yet");
        while (narra.voidStory.time() < 20) mc.runTick();
        assertNotNull(buffer(entityTexture("narra_unchained")));
        assertEquals(id("geo/narra_unchained.geo.json"), renderer(narra).lastModel);
        assertFalse(vertices(RenderType.debugQuads()).isEmpty(), "the portal is still closing");
        while (narra.voidStory.time() < 36) mc.runTick();
        assertNull(buffer(RenderType.debugQuads()));

        NarraEntity skinned = companion();
        skinned.setCustomSkin("a.png");
        mc.runTick();
        assertEquals(id("geo/skin_classic.geo.json"), renderer(skinned).lastModel);
        assertNotNull(buffer(entityTexture("narra")), "the allay layer over a user skin");
    }

    @Test
    void herLayersDrawDyedFoilArmourElytraAndTheHeldSword() {
        NarraEntity narra = companion();
        ItemStack coat = new ItemStack(Items.LEATHER_CHESTPLATE);
        coat.set(DataComponents.DYED_COLOR, new DyedItemColor(0x3366CC, true));
        var enchantments = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        enchantments.set(mc.level.registryAccess().registryOrThrow(Registries.ENCHANTMENT).getHolderOrThrow(Enchantments.PROTECTION), 1);
        coat.set(DataComponents.ENCHANTMENTS, enchantments.toImmutable());
        narra.setItemSlot(EquipmentSlot.CHEST, coat);
        narra.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.NETHERITE_SWORD));
        mc.runTick();
        assertEquals(6 * 24, vertices(entityTexture("narra")).size(), "body, head, arms and legs: one cube each");
        List<BufferBuilder.Vertex> dyed = vertices(armour("leather_layer_1"));
        assertEquals(24, dyed.size(), "the chest piece's one cube");
        assertEquals(0xFF3366CC, dyed.getFirst().color);
        assertEquals(-1, vertices(armour("leather_layer_1_overlay")).getFirst().color);
        assertEquals(48, vertices(RenderType.armorEntityGlint()).size(), "both layers shine");
        assertEquals(4, vertices(RenderType.entityCutout(ResourceLocation.withDefaultNamespace("textures/item/netherite_sword.png"))).size());

        narra.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.ELYTRA));
        mc.runTick();
        assertEquals(8, vertices(armour("elytra")).size(), "two wings on her back");
        assertNull(buffer(armour("leather_layer_1")));
        assertNull(buffer(RenderType.armorEntityGlint()));
        narra.services.armorVisible(false);
        mc.runTick();
        assertNull(buffer(armour("elytra")), "hidden armour hides the wings");

        narra.hurt(narra.damageSources().generic(), 1000);
        mc.runTick();
        assertTrue(narra.isDowned());
        assertNull(buffer(RenderType.entityCutout(ResourceLocation.withDefaultNamespace("textures/item/netherite_sword.png"))),
                "no sword in her hands while she is down");
    }

    @Test
    void herControllersPlayTheClipOfHerState() {
        NarraEntity narra = companion();
        narra.setNoAi(false);
        AnimationController<?> move = narra.getAnimatableInstanceCache().getManagerForId(narra.getId()).getAnimationControllers().get("move_controller");
        ticks(5);
        assertEquals(loop("animation.narra.idle"), move.getCurrentRawAnimation());
        mc.player.teleportTo(mc.level, 0.5, 64, 23.5, java.util.Set.of(), 180, 0); // facing her
        assertTrue(until(() -> loop("animation.narra.moving").equals(move.getCurrentRawAnimation()), 40), "she walks after him");
        mc.player.teleportTo(mc.level, 0.5, 64, narra.getZ() + 40, java.util.Set.of(), 180, 0);
        assertTrue(until(() -> loop("animation.narra.running").equals(move.getCurrentRawAnimation()), 40), "she runs when he is far");
        assertTrue(until(() -> narra.distanceTo(mc.player) < 4, 200));

        narra.setCommandMode(1);
        ticks(2);
        assertEquals(loop("animation.narra.sit"), move.getCurrentRawAnimation());
        narra.setCommandMode(0);
        narra.setNoAi(true);
        assertTrue(narra.moments.start(8, 100));
        ticks(2);
        assertEquals(loop("animation.narra.warm_hands"), move.getCurrentRawAnimation());
        narra.moments.clear();
        ticks(2);

        mc.getSingleplayerServer().overworld().broadcastEntityEvent(narra, (byte) 83);
        assertTrue(move.isPlayingTriggeredAnimation());
        assertEquals(RawAnimation.begin().thenPlay("animation.narra.sweeping.attack"), move.getCurrentRawAnimation());

        narra.hurt(narra.damageSources().generic(), 1000);
        ticks(2);
        assertEquals(loop("animation.narra.kneel_companion"), move.getCurrentRawAnimation(), "downed");
        mc.getSingleplayerServer().overworld().broadcastEntityEvent(narra, (byte) 80);
        assertFalse(move.isPlayingTriggeredAnimation(), "no swing while she is down");
    }

    @Test
    void eachMinionKindIsDrawnWithItsOwnModelAndTexture() {
        String[][] phantoms = {{"void_phantom", "void_phantom"}, {"giant_void_phantom", "void_phantom"},
                {"void_phantom_bomber", "void_phantom"}, {"void_phantom_captain", "void_phantom_captain"}, {"black_allay", "narra"}};
        List<Item> eggs = List.of(ModItems.VOID_PHANTOM_EGG.get(), ModItems.VOID_PHANTOM_GIANT_EGG.get(),
                ModItems.VOID_PHANTOM_BOMBER_EGG.get(), ModItems.VOID_PHANTOM_CAPTAIN_EGG.get(), ModItems.BLACK_ALLAY_SPAWN_EGG.get());
        for (int i = 0; i < eggs.size(); i++) {
            Entity minion = hatch(eggs.get(i));
            mc.runTick();
            assertEquals(id("geo/" + phantoms[i][0] + ".geo.json"), renderer(minion).lastModel);
            assertNotNull(buffer(entityTexture(phantoms[i][1])), phantoms[i][0]);
            minion.discard();
        }
        NarraEntity boss = ModEntities.NARRA.get().create(mc.level);
        boss.moveTo(0.5, 64, 8.5, 180, 0);
        boss.enableBoss();
        boss.setNoAi(true);
        mc.level.addFreshEntity(boss);
        assertEquals(4, boss.voidStory.summonMinions());
        mc.runTick();
        assertEquals(2 * 24, vertices(entityTexture("void_mite")).size(), "two wraiths");
        assertEquals(2 * 24, vertices(entityTexture("void_spider")).size(), "two sentinels");
    }

    @Test
    void footprintsLieFlatAndBreathDriftsAndBothFadeOut() {
        var server = mc.getSingleplayerServer().overworld();
        server.sendParticles((SimpleParticleType) ModParticles.FOOTPRINT.get(), 0.5, 64.005, 3.5, 0, 0, 0, 1, 1);
        server.sendParticles(ModParticles.FROST_BREATH.get(), 0.5, 65.5, 3.5, 2, 0.025, 0.015, 0.025, 0.004);
        mc.runTick();
        assertEquals(3, mc.particleEngine.particles().size());
        List<BufferBuilder.Vertex> quads = particleVertices();
        List<BufferBuilder.Vertex> print = quads.subList(0, 4);
        assertTrue(print.stream().allMatch(v -> v.y == print.getFirst().y), "the footprint lies flat");
        assertEquals(0.28, print.get(1).z - print.get(0).z, 1e-5, "its long side along the stride");
        assertEquals(0.16, print.get(2).x - print.get(1).x, 1e-5);
        int alpha = print.getFirst().color >>> 24;
        assertNotEquals(quads.get(4).y, quads.get(5).y, "the breath stands upright");
        double breathX = centre(quads.subList(4, 8));
        mc.runTick();
        assertNotEquals(breathX, centre(particleVertices().subList(4, 8)), 1e-9, "the breath drifts");
        ticks(24);
        assertEquals(1, mc.particleEngine.particles().size(), "the breath is gone after 24 ticks");
        assertTrue(particleVertices().getFirst().color >>> 24 < alpha, "the footprint fades");
        ticks(60);
        assertTrue(mc.particleEngine.particles().isEmpty(), "the footprint is gone after 80 ticks");
    }

    private static List<BufferBuilder.Vertex> particleVertices() {
        return mc.gameRenderer.lastParticles.values().iterator().next().vertices;
    }

    private static double centre(List<BufferBuilder.Vertex> quad) {
        return quad.stream().mapToDouble(v -> v.x).sum() / 4;
    }

    @Test
    void herOwnEggsAreUntintedAndTheOthersKeepTheirColours() {
        for (Item egg : List.of(ModItems.NARRA_SPAWN_EGG.get(), ModItems.NARRA_NORMAL_EGG.get(), ModItems.NARRA_UNCHAINED_EGG.get())) {
            assertEquals(0xFFFFFFFF, mc.getItemColors().getColor(new ItemStack(egg), 0));
            assertEquals(0xFFFFFFFF, mc.getItemColors().getColor(new ItemStack(egg), 1));
        }
        assertEquals(0xFFB0AE53, mc.getItemColors().getColor(new ItemStack(ModItems.NARRA_VOID_EGG.get()), 0));
        assertEquals(0xFF9174C7, mc.getItemColors().getColor(new ItemStack(ModItems.BLACK_ALLAY_SPAWN_EGG.get()), 1));
        assertEquals(0xFFCFC06F, mc.getItemColors().getColor(new ItemStack(ModItems.VOID_PHANTOM_CAPTAIN_EGG.get()), 1));
    }

    private static NarraEntity companion() {
        NarraEntity narra = ModEntities.NARRA.get().create(mc.level);
        narra.moveTo(0.5, 64, 3.5, 180, 0);
        narra.tame(mc.player);
        narra.setNoAi(true);
        mc.level.addFreshEntity(narra);
        return narra;
    }

    /** The player uses the egg on the floor three blocks in front of him. */
    private static Entity hatch(Item egg) {
        BlockPos floor = new BlockPos(0, 63, 3);
        ItemStack stack = new ItemStack(egg);
        mc.player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        mc.player.gameMode.useItemOn(mc.player, mc.level, stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(floor).add(0, 0.5, 0), Direction.UP, floor, false));
        return mc.level.getEntities(mc.player, mc.player.getBoundingBox().inflate(8), e -> true).getFirst();
    }

    private static void ticks(int n) {
        for (int i = 0; i < n; i++) mc.runTick();
    }

    private static boolean until(java.util.function.BooleanSupplier done, int ticks) {
        for (int i = 0; i < ticks && !done.getAsBoolean(); i++) mc.runTick();
        return done.getAsBoolean();
    }

    private static RawAnimation loop(String clip) {
        return RawAnimation.begin().thenLoop(clip);
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("narracompanion", path);
    }

    private static RenderType entityTexture(String name) {
        return RenderType.entityCutoutNoCull(id("textures/entity/" + name + ".png"));
    }

    private static RenderType armour(String name) {
        String path = name.equals("elytra") ? "textures/entity/elytra.png" : "textures/models/armor/" + name + ".png";
        return RenderType.armorCutoutNoCull(ResourceLocation.withDefaultNamespace(path));
    }

    private static BufferBuilder buffer(RenderType type) {
        return mc.gameRenderer.lastFrame.buffers.get(type);
    }

    private static List<BufferBuilder.Vertex> vertices(RenderType type) {
        BufferBuilder b = buffer(type);
        assertNotNull(b, "nothing drawn with " + type);
        return b.vertices;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Entity> GeoEntityRenderer<?> renderer(T entity) {
        return (GeoEntityRenderer<?>) mc.getEntityRenderDispatcher().getRenderer(entity);
    }
}
