// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    int nextInt(int bound);
    float nextFloat();
    double nextDouble();
    double nextGaussian();
    boolean nextBoolean();

    static RandomSource create() { return new Java(new Random()); }

    // Host-internal: java.util.Random behind the interface.
    record Java(Random random) implements RandomSource {
        @Override public int nextInt(int bound) { return random.nextInt(bound); }
        @Override public float nextFloat() { return random.nextFloat(); }
        @Override public double nextDouble() { return random.nextDouble(); }
        @Override public double nextGaussian() { return random.nextGaussian(); }
        @Override public boolean nextBoolean() { return random.nextBoolean(); }
    }
}
