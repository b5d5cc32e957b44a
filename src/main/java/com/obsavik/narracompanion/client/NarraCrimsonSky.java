/*
 * Tints fog dark red, pulls the fog in and draws a translucent red sphere around the camera while
 * a companion's crimson void arrival is playing. All three handlers share strength(), which takes
 * the largest NarraVoid.horrorStrength over crimson-arriving companions within 64 blocks. Each
 * handler returns early when that is zero, so with no such companion nearby nothing changes. The
 * sky handler also changes global render state and restores it in a finally block.
 */
package com.obsavik.narracompanion.client;

import com.obsavik.narracompanion.entity.NarraEntity;
import com.obsavik.narracompanion.entity.NarraVoid;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.world.level.material.FogType;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

import org.joml.Matrix4f;

/**
 * Красная мгла и багровый купол неба во время багрового прихода войда.
 * Сила эффекта вычисляется из времени события и расстояния до игрока.
 */
public final class NarraCrimsonSky {
    private NarraCrimsonSky() {}

    /**
     * Returns the strongest value among companions in range, or 0 when there are none, there is no
     * level or player, or the camera is inside a fluid.
     */
    public static double strength(double partial) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return 0D;
        // A camera inside a fluid yields zero, so water or lava views keep their own fog colour
        // and get no dome.
        if (mc.gameRenderer.getMainCamera().getFluidInCamera() != FogType.NONE) return 0D;
        double strongest = 0D;
        for (NarraEntity narra : mc.level.getEntitiesOfClass(NarraEntity.class,
                mc.player.getBoundingBox().inflate(64D), entity -> entity.voidStory.crimsonArrival())) {
            strongest = Math.max(strongest, NarraVoid.horrorStrength(
                    narra.voidStory.time() + partial, narra.distanceTo(mc.player)));
        }
        return strongest;
    }

    public static void fogColor(ViewportEvent.ComputeFogColor event) {
        float horror = (float) strength(event.getPartialTick());
        if (horror <= 0F) return;
        // At horror 1 the fog becomes exactly (0.22, 0.008, 0.018); at 0.5 each channel is halfway
        // from its current value.
        event.setRed(lerp(event.getRed(), 0.22F, horror));
        event.setGreen(lerp(event.getGreen(), 0.008F, horror));
        event.setBlue(lerp(event.getBlue(), 0.018F, horror));
    }

    public static void fogDistance(ViewportEvent.RenderFog event) {
        // Туман под водой, в лаве и т.п. не трогаем.
        if (event.getType() != FogType.NONE) return;
        float horror = (float) strength(event.getPartialTick());
        if (horror <= 0F) return;
        float sourceFar = event.getFarPlaneDistance();
        // Math.min only ever brings fog closer: a source far plane of 192 at horror 0.5 becomes
        // 120, while a source of 32 gives lerp 40 and stays at 32.
        event.setFarPlaneDistance(Math.min(sourceFar, lerp(sourceFar, 48F, horror)));
        event.setNearPlaneDistance(Math.min(event.getNearPlaneDistance(),
                lerp(event.getNearPlaneDistance(), 12F, horror)));
        // In NeoForge the RenderFog event must be canceled for the new plane distances to take
        // effect.
        event.setCanceled(true);
    }

    public static void sky(RenderLevelStageEvent event) {
        // The handler fires for every render stage; only AFTER_SKY draws the dome.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_SKY) return;
        // Камера внутри жидкости не получает кровавый потолок: strength() тогда равна нулю.
        double horror = strength(event.getPartialTick().getGameTimeDeltaPartialTick(false));
        if (horror <= 0D) return;
        // Vertices are placed 100 units around the origin of this matrix, so the sphere surrounds
        // the view.
        Matrix4f pose = event.getModelViewMatrix();
        // Blending applies the vertex alpha; culling is off so the inner faces show, and with
        // depth test and depth writes off the dome draws over the sky without hiding anything.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        RenderSystem.setShaderColor(1F, 1F, 1F, 1F);
        // The finally block restores depth, culling, blending and shader colour even if building
        // or drawing throws.
        try {
            BufferBuilder dome = Tesselator.getInstance().begin(
                    VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
            // Latitude runs from -8 to 7, which spans -π/2 to π/2 for a full sphere: 16 × 48 = 768
            // quads, 3072 vertices.
            final int latitudes = 16;
            final int longitudes = 48;
            for (int lat = -latitudes / 2; lat < latitudes / 2; lat++) {
                for (int lon = 0; lon < longitudes; lon++) {
                    double v0 = lat * Math.PI / latitudes;
                    double v1 = (lat + 1) * Math.PI / latitudes;
                    double u0 = lon * Math.PI * 2D / longitudes;
                    double u1 = (lon + 1) * Math.PI * 2D / longitudes;
                    vertex(dome, pose, v0, u0, horror);
                    vertex(dome, pose, v1, u0, horror);
                    vertex(dome, pose, v1, u1, horror);
                    vertex(dome, pose, v0, u1, horror);
                }
            }
            BufferUploader.drawWithShader(dome.buildOrThrow());
        } finally {
            RenderSystem.depthMask(true);
            RenderSystem.enableDepthTest();
            RenderSystem.enableCull();
            RenderSystem.disableBlend();
            RenderSystem.setShaderColor(1F, 1F, 1F, 1F);
        }
    }

    private static void vertex(BufferBuilder builder, Matrix4f pose, double latitude, double longitude,
                               double horror) {
        double y = Math.sin(latitude);
        double horizontal = Math.cos(latitude) * 100D;
        // Red is 100 at the horizon and falls to 45 at the poles; alpha is 220 × horror, e.g. 110
        // at horror 0.5.
        int red = (int)(100D - 55D * Math.abs(y));
        builder.addVertex(pose, (float)(Math.cos(longitude) * horizontal),
                        (float)(y * 100D), (float)(Math.sin(longitude) * horizontal))
                .setColor(red, 3, 9, (int)(220D * horror));
    }

    /**
     * Unclamped linear blend; value 0 returns from and 1 returns to.
     */
    private static float lerp(float from, float to, float value) {
        return from + (to - from) * value;
    }
}
