// Stand-in for the host (GeckoLib), not the real class: only what the mod uses.
package software.bernie.geckolib.animation.state;

/** A bone's rotation (radians) and scale as it was baked. */
public class BoneSnapshot {
    /**
     * Holds no position offset, unlike GeckoLib's snapshot.
     */
    private final float rotX, rotY, rotZ, scaleX, scaleY, scaleZ;

    public BoneSnapshot(float rotX, float rotY, float rotZ, float scaleX, float scaleY, float scaleZ) {
        this.rotX = rotX;
        this.rotY = rotY;
        this.rotZ = rotZ;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.scaleZ = scaleZ;
    }

    public float getRotX() { return rotX; }
    public float getRotY() { return rotY; }
    public float getRotZ() { return rotZ; }
    public float getScaleX() { return scaleX; }
    public float getScaleY() { return scaleY; }
    public float getScaleZ() { return scaleZ; }
}
