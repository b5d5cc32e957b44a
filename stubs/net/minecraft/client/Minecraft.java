// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.client;

import java.io.File;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.color.item.ItemColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * The game client without window, GPU or audio. One call of runTick is one client tick followed by
 * one frame; net.minecraft.client.main.Main builds it and drives it.
 */
public class Minecraft {
    private static Minecraft instance;
    public final File gameDirectory;
    public final Options options = new Options();
    public final Font font = new Font();
    public final ParticleEngine particleEngine = new ParticleEngine();
    public final GameRenderer gameRenderer = new GameRenderer(this);
    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public MultiPlayerGameMode gameMode;
    /** Pointer position in window pixels; screens get it in GUI pixels. */
    public double mouseX, mouseY;
    /** Host-internal: shift held on the keyboard, so that a slot click is a quick move. */
    public boolean shiftDown;
    private final Window window = new Window(854, 480);
    private final RenderTarget mainRenderTarget = new RenderTarget(854, 480);
    private final SoundManager soundManager = new SoundManager();
    private final TextureManager textureManager = new TextureManager();
    private final ResourceManager resourceManager = new ResourceManager();
    private final ItemColors itemColors = new ItemColors();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final ToastComponent toasts = new ToastComponent();
    /** Frames run right after their tick, so they show the state that tick produced. */
    private final DeltaTracker timer = new DeltaTracker(1F);
    private IntegratedServer server;
    private volatile boolean running = true;

    public Minecraft(File gameDirectory) {
        this.gameDirectory = gameDirectory;
        instance = this;
    }

    public static Minecraft getInstance() { return instance; }

    /** Joins the integrated server's world: its overworld becomes the client level. */
    public void joinWorld(IntegratedServer server, LocalPlayer player) {
        this.server = server;
        this.level = server.overworld();
        this.player = player;
        this.gameMode = new MultiPlayerGameMode(this);
        particleEngine.setLevel(level);
    }

    /** Replaces the open screen; the new one is initialised at the current GUI size. */
    public void setScreen(Screen next) {
        if (screen != null) screen.removed();
        screen = next;
        if (next != null) next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    /** One key press as the keyboard would give it: to the open screen, else to the key mappings (Escape pauses, Q drops). */
    public void pressKey(int key) {
        // Escape and Q are handled here, not through key mappings as in Minecraft.
        if (screen != null) screen.keyPressed(key, 0, 0);
        else if (key == 256) setScreen(new PauseScreen());
        else if (key == 'Q') player.drop(false);
        else KeyMapping.click(key);
    }

    /** One client tick (the integrated server ticks first unless paused), then one frame. */
    public void runTick() {
        // The server ticks here on the client's thread, not on its own thread as in Minecraft.
        if (server != null && !isPaused()) server.tickServer();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (screen != null) screen.tick();
        particleEngine.tick();
        soundManager.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        if (running) gameRenderer.render(timer.getGameTimeDeltaPartialTick(false));
    }

    public boolean isRunning() { return running; }

    public void stop() { running = false; }

    /**
     * Only the screen decides here; Minecraft also needs a singleplayer server that is not
     * published.
     */
    public boolean isPaused() { return screen != null && screen.isPauseScreen(); }

    public IntegratedServer getSingleplayerServer() { return server; }

    public Window getWindow() { return window; }

    /** The frame buffer follows the window size, and the open screen is laid out again. */
    public void resizeDisplay() {
        mainRenderTarget.resize(window.getWidth(), window.getHeight());
        if (screen != null) screen.resize(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    public RenderTarget getMainRenderTarget() { return mainRenderTarget; }

    public DeltaTracker getTimer() { return timer; }

    public SoundManager getSoundManager() { return soundManager; }

    public TextureManager getTextureManager() { return textureManager; }

    public ResourceManager getResourceManager() { return resourceManager; }

    public ItemColors getItemColors() { return itemColors; }

    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }

    public BlockRenderDispatcher getBlockRenderer() { return blockRenderer; }

    public ItemRenderer getItemRenderer() { return itemRenderer; }

    public ToastComponent getToasts() { return toasts; }
}
