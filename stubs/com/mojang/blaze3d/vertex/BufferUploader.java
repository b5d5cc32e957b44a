// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package com.mojang.blaze3d.vertex;

/** No GPU: a draw is only counted. */
public class BufferUploader {
    public static int draws;
    public static long vertices;

    public static void drawWithShader(MeshData mesh) {
        draws++;
        vertices += mesh.vertices().size();
    }
}
