// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings keep their starting values and are never loaded or saved, unlike the game's options
 * file.
 */
public class Options {
    public boolean pauseOnLostFocus = true, hideGui;
    public final List<KeyMapping> keyMappings = new ArrayList<>();
    private final OptionInstance<Integer> fov = new OptionInstance<>(70);
    private final OptionInstance<Integer> renderDistance = new OptionInstance<>(12);
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public OptionInstance<Integer> fov() { return fov; }

    public OptionInstance<Integer> renderDistance() { return renderDistance; }

    public CameraType getCameraType() { return cameraType; }

    public void setCameraType(CameraType type) { cameraType = type; }
}
