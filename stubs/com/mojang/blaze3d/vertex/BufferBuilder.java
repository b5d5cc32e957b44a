// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

/** Records every vertex it is given; nothing is uploaded anywhere. */
public class BufferBuilder implements VertexConsumer {
    public final VertexFormat.Mode mode;
    public final VertexFormat format;
    public final List<Vertex> vertices = new ArrayList<>();

    public BufferBuilder(VertexFormat.Mode mode, VertexFormat format) {
        this.mode = mode;
        this.format = format;
    }

    private Vertex last() { return vertices.getLast(); }

    @Override public VertexConsumer addVertex(float x, float y, float z) {
        vertices.add(new Vertex(x, y, z));
        return this;
    }

    /**
     * Every attribute is recorded on the last vertex whatever the format lists, while the game's
     * builder skips elements that its format lacks.
     */
    @Override public VertexConsumer setColor(int r, int g, int b, int a) {
        last().color = a << 24 | r << 16 | g << 8 | b;
        return this;
    }

    @Override public VertexConsumer setUv(float u, float v) {
        last().u = u;
        last().v = v;
        return this;
    }

    @Override public VertexConsumer setOverlay(int packedOverlay) {
        last().overlay = packedOverlay;
        return this;
    }

    @Override public VertexConsumer setLight(int packedLight) {
        last().light = packedLight;
        return this;
    }

    @Override public VertexConsumer setNormal(float x, float y, float z) {
        last().normal = new float[]{x, y, z};
        return this;
    }

    public MeshData buildOrThrow() {
        if (vertices.isEmpty()) throw new IllegalStateException("BufferBuilder was empty");
        return new MeshData(mode, format, List.copyOf(vertices));
    }

    /** One recorded vertex: position plus the attributes set after it. */
    public static final class Vertex {
        public final float x, y, z;
        public float u, v;
        public float[] normal;
        public int color = -1, light, overlay;

        Vertex(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }
}
