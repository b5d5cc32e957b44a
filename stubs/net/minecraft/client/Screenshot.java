// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.client;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import com.mojang.blaze3d.pipeline.RenderTarget;

import net.minecraft.network.chat.Component;

/** Nothing is drawn, so a screenshot is only recorded (path and size); no file is written. */
public class Screenshot {
    public static final List<String> TAKEN = new ArrayList<>();

    public static void grab(File gameDirectory, String name, RenderTarget target, Consumer<Component> messages) {
        File file = new File(new File(gameDirectory, "screenshots"), name);
        TAKEN.add(file.getPath() + " " + target.width + "x" + target.height);
        messages.accept(Component.translatable("screenshot.success", file.getName()));
    }
}
