package com.obsavik.narracompanion;

import static org.junit.jupiter.api.Assertions.*;

import com.obsavik.narracompanion.client.NarraScreen;
import com.obsavik.narracompanion.entity.NarraEntity;
import com.obsavik.narracompanion.network.NarraCommands;
import com.obsavik.narracompanion.registry.ModEntities;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import javax.imageio.ImageIO;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/** User skins: PNGs in config/narracompanion/skins, chosen in the Skins tab of her menu. */
class UserSkinsTest {
    @TempDir static Path gameDir;
    static Minecraft mc;
    static Path skins;

    @BeforeAll
    static void boot() throws IOException {
        mc = Main.boot(gameDir);
        // 500x300 GUI pixels: the 360x258 panel is drawn unscaled, so clicks land where the buttons are.
        mc.getWindow().setWindowed(1000, 600);
        mc.resizeDisplay();
        skins = Files.createDirectories(gameDir.resolve("config/narracompanion/skins"));
        int[] sizes = {64, 128, 256, 512, 1024, 64};
        String[] names = {"a.png", "b.slim.png", "c.png", "d.png", "e.png", "f.png"};
        for (int i = 0; i < names.length; i++) png(names[i], sizes[i], sizes[i]);
        png("wide.png", 64, 32);
        png("odd.png", 300, 300);
        Files.writeString(skins.resolve("fake.png"), "not an image");
    }

    @Test
    void skinsTabListsFolderPngsFiveToAPageAndDressesHerInTheChosenOne() throws IOException {
        NarraEntity narra = companion();
        openMenu(narra);
        click(shown("narra.ui.tab.7").getFirst());
        List<AbstractWidget> page = skinButtons();
        assertEquals(5, page.size(), "Original, a, b.slim, c, d");
        assertEquals(Component.translatable("narra.ui.skin.selected"), page.getFirst().getMessage());
        click(shown("narra.skins.next").getFirst());
        page = skinButtons();
        assertEquals(2, page.size(), "e and f; the 64x32, 300x300 and unreadable files are skipped");
        click(page.getLast());
        assertEquals("f.png", narra.getCustomSkin());
        assertEquals("geo/skin_classic.geo.json", model(narra));

        click(shown("narra.skins.previous").getFirst());
        click(skinButtons().get(2));
        assertEquals("b.slim.png", narra.getCustomSkin());
        closeMenu();
        assertEquals("geo/alex_slim.geo.json", model(narra));
        assertInstanceOf(DynamicTexture.class, mc.getTextureManager().getTexture(texture()), "the loaded PNG");
        NarraEntity saved = ModEntities.NARRA.get().create(mc.level);
        saved.load(narra.saveWithoutId(new CompoundTag()));
        assertEquals("b.slim.png", saved.getCustomSkin(), "the choice is saved with her");

        openMenu(narra);
        click(shown("narra.ui.tab.7").getFirst());
        click(skinButtons().getFirst());
        assertEquals("", narra.getCustomSkin(), "Original");
        closeMenu();
        assertEquals("geo/narra.geo.json", model(narra));
        assertEquals(ResourceLocation.fromNamespaceAndPath("narracompanion", "textures/entity/narra.png"), texture());

        openMenu(narra);
        click(shown("narra.ui.tab.7").getFirst());
        click(skinButtons().get(3));
        assertEquals("c.png", narra.getCustomSkin());
        closeMenu();
        Files.delete(skins.resolve("c.png"));
        openMenu(narra);
        closeMenu();
        assertEquals("c.png", narra.getCustomSkin());
        assertEquals("geo/narra.geo.json", model(narra), "a missing file shows the original");
        assertEquals(ResourceLocation.fromNamespaceAndPath("narracompanion", "textures/entity/narra.png"), texture());
        narra.discard();
    }

    @Test
    void serverAppliesOnlyValidNamesForHerOwnerWithHerMenuOpen() {
        NarraEntity narra = companion(), other = companion();
        send(narra.getId(), "a.png");
        assertEquals("", narra.getCustomSkin(), "no menu open");
        openMenu(narra);
        send(other.getId(), "a.png");
        assertEquals("", narra.getCustomSkin(), "the id is another companion's");
        assertEquals("", other.getCustomSkin(), "the menu is not open on her");
        send(narra.getId(), "a.png");
        assertEquals("a.png", narra.getCustomSkin());
        for (String bad : List.of("../b.png", "sub/b.png", "sub\\b.png", "C:b.png", "b\u0007.png", ".b.png", "b.jpg")) {
            send(narra.getId(), bad);
            assertEquals("a.png", narra.getCustomSkin(), bad);
        }
        narra.setOwnerUUID(java.util.UUID.randomUUID());
        send(narra.getId(), "");
        assertEquals("a.png", narra.getCustomSkin(), "not her owner");
        closeMenu();
        narra.discard();
        other.discard();
    }

    private static void png(String name, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) for (int x = 0; x < width; x++) image.setRGB(x, y, 0xFF000000 | name.hashCode());
        ImageIO.write(image, "png", skins.resolve(name).toFile());
    }

    private static NarraEntity companion() {
        NarraEntity narra = ModEntities.NARRA.get().create(mc.level);
        narra.moveTo(mc.player.getX(), 64, mc.player.getZ() + 3, 0, 0); // in front of him, in view
        narra.tame(mc.player);
        narra.setNoAi(true);
        mc.level.addFreshEntity(narra);
        return narra;
    }

    /** Sneak and right-click her, as her owner opens the menu. */
    private static void openMenu(NarraEntity narra) {
        mc.player.setShiftKeyDown(true);
        mc.player.interactOn(narra, InteractionHand.MAIN_HAND);
        mc.player.setShiftKeyDown(false);
        ticks(1);
        assertInstanceOf(NarraScreen.class, mc.screen);
    }

    /** Escape leaves the gallery, a second Escape the menu; then one frame is drawn. */
    private static void closeMenu() {
        while (mc.screen != null) mc.pressKey(GLFW.GLFW_KEY_ESCAPE);
        ticks(1);
    }

    private static void send(int id, String name) {
        PacketDistributor.sendToServer(new NarraCommands.Skin(id, name));
        ticks(2);
    }

    private static void ticks(int n) {
        for (int i = 0; i < n; i++) mc.runTick();
    }

    private static List<AbstractWidget> shown(String... keys) {
        List<Component> messages = java.util.Arrays.stream(keys).map(k -> (Component) Component.translatable(k)).toList();
        return mc.screen.children().stream().filter(w -> w.visible && messages.contains(w.getMessage()))
                .sorted(Comparator.comparingInt(AbstractWidget::getX)).toList();
    }

    private static List<AbstractWidget> skinButtons() {
        return shown("narra.skins.apply", "narra.ui.skin.selected");
    }

    private static void click(AbstractWidget w) {
        mc.screen.mouseClicked(w.getX() + w.getWidth() / 2.0, w.getY() + w.getHeight() / 2.0, 0);
        ticks(2);
    }

    @SuppressWarnings("unchecked")
    private static String model(NarraEntity narra) {
        return ((GeoEntityRenderer<NarraEntity>) mc.getEntityRenderDispatcher().getRenderer(narra))
                .getGeoModel().getModelResource(narra).getPath();
    }

    /** The texture her body was drawn with in the last frame (her layers come after it). */
    private static ResourceLocation texture() {
        return mc.gameRenderer.lastFrame.buffers.keySet().stream()
                .filter(t -> t.name.equals("entity_cutout_no_cull")).findFirst().orElseThrow().texture;
    }
}
