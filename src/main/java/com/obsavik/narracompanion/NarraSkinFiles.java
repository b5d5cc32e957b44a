/*
 * Resolves the user skins folder under the config directory and checks candidate file names. At
 * mod construction it creates the folder and writes a bilingual README once.
 */
package com.obsavik.narracompanion;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import net.neoforged.fml.loading.FMLPaths;

/** Folder and file-name checks for user-provided PNG skins. */
public final class NarraSkinFiles {
    public static Path directory() {
        return FMLPaths.CONFIGDIR.get().resolve("narracompanion/skins");
    }

    /**
     * The name must be a plain PNG file name. It is rejected if it is null, longer than 128
     * characters, starts with a dot, contains a slash, backslash, colon or control character, or
     * lacks a .png ending. The ending check ignores case, so "Skin.PNG" passes and "a/b.png"
     * fails.
     */
    public static boolean validName(String name) {
        return name != null && name.length() <= 128 && !name.startsWith(".") && !name.contains("/")
                && !name.contains("\\") && !name.contains(":") && !name.chars().anyMatch(Character::isISOControl)
                && name.toLowerCase(Locale.ROOT).endsWith(".png");
    }

    public static void initialize() {
        try {
            Path dir = directory();
            // createDirectories does nothing if the folder already exists.
            Files.createDirectories(dir);
            Path guide = dir.resolve("README.txt");
            // An existing README is left as it is, so user edits survive restarts.
            if (Files.exists(guide)) return;
            Files.writeString(guide, """
                    Narra custom skins / Özel skinler

                    Place square Minecraft PNG skins here: 64x64, 128x128, 256x256, 512x512 or 1024x1024.
                    Use name.slim.png for Alex/slim arms; name.png for Steve/classic arms.
                    Reopen Narra's companion menu, then choose Skins. Original restores Narra.
                    Files are not resized. Invalid images are skipped.
                    Multiplayer: each viewer needs the same PNG filename and file in their own skins folder. Missing files show original Narra.
                    Skin selection is saved with Narra. Only her owner can change it.

                    Kare Minecraft PNG skinlerini buraya koy. İnce kol için ad.slim.png kullan.
                    Menüyü yeniden açıp Skinler bölümünden seç. Hazır skin yoktur; kendi dosyalarını ekle.
                    """);
        } catch (IOException e) {
            // The failure is logged and swallowed, so mod construction continues without the
            // folder.
            LogUtils.getLogger().warn("Cannot create Narra skins directory", e);
        }
    }

    private NarraSkinFiles() {}
}
