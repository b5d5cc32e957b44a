// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.client.renderer;

import java.util.Map;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;

/**
 * One frame without a GPU: camera and viewport events, the level-stage event after the sky, every
 * entity through its renderer into a recording buffer source, particles, then the open screen.
 */
public class GameRenderer {
    private static final ShaderInstance POSITION_COLOR = new ShaderInstance("position_color");
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    /** What the last frame produced, kept so it can be read back. */
    public MultiBufferSource.BufferSource lastFrame = new MultiBufferSource.BufferSource();
    public Map<ParticleRenderType, BufferBuilder> lastParticles = Map.of();
    public float fogRed, fogGreen, fogBlue, fogStart, fogEnd;
    /** The camera angles (degrees) the last frame used, after the listeners. */
    public float cameraYaw, cameraPitch, cameraRoll;

    public GameRenderer(Minecraft minecraft) { this.minecraft = minecraft; }

    public static ShaderInstance getPositionColorShader() { return POSITION_COLOR; }

    public Camera getMainCamera() { return mainCamera; }

    public void render(float partialTick) {
        Minecraft mc = minecraft;
        if (mc.level != null && mc.player != null) renderLevel(partialTick);
        if (mc.screen != null) {
            double scale = mc.getWindow().getGuiScale();
            mc.screen.render(new GuiGraphics(), (int) (mc.mouseX / scale), (int) (mc.mouseY / scale), partialTick);
        }
    }

    private void renderLevel(float partialTick) {
        Minecraft mc = minecraft;
        mainCamera.setup(mc.player, mc.options.getCameraType(), partialTick);
        var angles = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(partialTick, mainCamera.getYRot(), mainCamera.getXRot(), 0));
        mainCamera.setRotation(cameraYaw = angles.getYaw(), cameraPitch = angles.getPitch(), cameraRoll = angles.getRoll());
        // Clear-sky fog colour, then whatever the listeners make of it.
        var color = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeFogColor(partialTick, 0.62F, 0.75F, 1F));
        fogRed = color.getRed();
        fogGreen = color.getGreen();
        fogBlue = color.getBlue();
        float far = mc.options.renderDistance().get() * 16F;
        var fog = NeoForge.EVENT_BUS.post(new ViewportEvent.RenderFog(partialTick, mainCamera.getFluidInCamera(), far,
                far - Math.clamp(far / 10F, 4F, 64F)));
        // Listeners' distances count only when the event is cancelled.
        fogEnd = fog.isCanceled() ? fog.getFarPlaneDistance() : far;
        fogStart = fog.isCanceled() ? fog.getNearPlaneDistance() : far - Math.clamp(far / 10F, 4F, 64F);

        Matrix4f modelView = mainCamera.viewRotation();
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_SKY, mc.getTimer(), modelView));

        Vec3 cam = mainCamera.getPosition();
        float aspect = (float) mc.getWindow().getWidth() / Math.max(1, mc.getWindow().getHeight());
        Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(mc.options.fov().get()), aspect, 0.05F, far * 4);
        Frustum frustum = new Frustum(projection.mul(modelView), cam.x, cam.y, cam.z);
        var dispatcher = mc.getEntityRenderDispatcher();
        dispatcher.camera = mainCamera;
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        PoseStack pose = new PoseStack();
        for (Entity e : mc.level.getAllEntities()) {
            // In first person the player's own body is not drawn.
            if (e == mc.player && mc.options.getCameraType() == net.minecraft.client.CameraType.FIRST_PERSON) continue;
            if (!dispatcher.shouldRender(e, frustum, cam.x, cam.y, cam.z)) continue;
            Vec3 at = e.getPosition(partialTick);
            BlockPos pos = BlockPos.containing(at.x, at.y + e.getEyeHeight(), at.z);
            int light = mc.level.getBrightness(LightLayer.SKY, pos) << 20 | mc.level.getBrightness(LightLayer.BLOCK, pos) << 4;
            dispatcher.render(e, at.x - cam.x, at.y - cam.y, at.z - cam.z, e.getYRot(), partialTick, pose, buffers, light);
        }
        lastFrame = buffers;
        lastParticles = mc.particleEngine.render(mainCamera, partialTick);
    }
}
