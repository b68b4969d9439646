package com.velrono.vTarla.utils;

import com.velrono.vTarla.VTarla;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Small YAML state files. Writes go through a temp file and an atomic rename, so a crash never
 * leaves a half-written file.
 */
public final class StateFiles {
    private StateFiles() {}

    public static YamlConfiguration load(File file) {
        return YamlConfiguration.loadConfiguration(file);
    }

    public static void write(File file, String text) {
        Path target = file.toPath().toAbsolutePath();
        try {
            Files.createDirectories(target.getParent());
            Path temp = Files.createTempFile(target.getParent(), file.getName(), ".tmp");
            try {
                Files.writeString(temp, text);
                Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } finally {
                Files.deleteIfExists(temp);
            }
        } catch (IOException e) {
            VTarla.getInstance().getLogger().warning(file.getName() + " yazılamadı: " + e.getMessage());
        }
    }
}
