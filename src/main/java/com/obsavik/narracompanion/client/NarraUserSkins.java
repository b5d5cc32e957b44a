/*
 * Loads user PNG files from the skin folder into client textures, keyed by file name. reload()
 * first releases and forgets every texture it registered before, then lists the folder. It keeps
 * files that pass the name check and are regular files, reached without following links. It sorts
 * them, takes at most 200, and decodes only those that pass a size check and a header check.
 * texture() calls reload() lazily the first time it is used, and names() reports what the last
 * reload kept.
 */
package com.obsavik.narracompanion.client;

import com.obsavik.narracompanion.NarraSkinFiles;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;

public final class NarraUserSkins {
    /**
     * Insertion order follows the sorted listing, so names() returns skins in that sorted order.
     */
    private static final Map<String, ResourceLocation> TEXTURES = new LinkedHashMap<>();
    /**
     * Set at the very start of reload(), so a listing that fails is not retried on every texture()
     * call.
     */
    private static boolean loaded;

    public static void reload() { loaded = true; NarraSkinFiles.initialize(); TextureManager manager = Minecraft.getInstance().getTextureManager(); TEXTURES.values().forEach(manager::release); TEXTURES.clear();
        // Files that fail any check are skipped silently or with a warning, and never abort the
        // rest of the listing.
        try (Stream<Path> files = Files.list(NarraSkinFiles.directory())) { files.filter(p -> NarraSkinFiles.validName(p.getFileName().toString()) && Files.isRegularFile(p, LinkOption.NOFOLLOW_LINKS)).sorted().limit(200).forEach(p -> { try {
            // PNG signature in the first 8 bytes, IHDR width and height at offsets 16 and 20
            if (Files.size(p) > 8_388_608) return; byte[] header; try (InputStream stream = Files.newInputStream(p)) { header = stream.readNBytes(24); } if (header.length != 24 || ByteBuffer.wrap(header).getLong() != 0x89504E470D0A1A0AL) return;
            // ByteBuffer reads big-endian, matching PNG; a 64x64 header passes, while 64x32 (not
            // square) or 100x100 (size not listed) is skipped.
            ByteBuffer buffer = ByteBuffer.wrap(header); int width = buffer.getInt(16), height = buffer.getInt(20); if (width != height || !Set.of(64, 128, 256, 512, 1024).contains(width)) return;
            // A second stream is needed because the first one already consumed the 24 header
            // bytes.
            NativeImage image; try (InputStream stream = Files.newInputStream(p)) { image = NativeImage.read(stream); }
            // Hashing the file name gives a lowercase hex path that is always valid for a
            // ResourceLocation, whatever characters the name holds, and the same name always maps
            // to the same key.
            String name = p.getFileName().toString(); byte[] digest = MessageDigest.getInstance("SHA-256").digest(name.getBytes(StandardCharsets.UTF_8));
            ResourceLocation key = ResourceLocation.fromNamespaceAndPath("narracompanion", "user_skin/" + HexFormat.of().formatHex(digest)); manager.register(key, new DynamicTexture(image)); TEXTURES.put(name, key);
        } catch (Exception ex) { LogUtils.getLogger().warn("Skipping Narra skin {}: {}", p.getFileName(), ex.getMessage()); } }); }
        catch (IOException ex) { LogUtils.getLogger().warn("Cannot read Narra skins", ex); }
    }
    public static List<String> names() { return List.copyOf(TEXTURES.keySet()); }
    /**
     * Returns null for a name that was skipped or never present.
     */
    public static ResourceLocation texture(String name) { if (!loaded) reload(); return TEXTURES.get(name); }
    /**
     * Case-insensitive, so both "test.slim.png" and "Test.SLIM.PNG" count as slim.
     */
    public static boolean slim(String name) { return name.toLowerCase(Locale.ROOT).endsWith(".slim.png"); }
    private NarraUserSkins() {}
}
