/*
 * Sends each console message with one shared prefix and a per-level color code; every method joins
 * the parts and passes them through ColorUtil.colorize before Bukkit's console sender prints them.
 */
package com.velrono.vTarla.utils;

import org.bukkit.Bukkit;

/**
 * Renkli konsol loglama yardımcısı
 */
public class LogUtil {

    private static final String PREFIX = "&8[&6vTarla&8] &r";

    /**
     * Bilgi logu
     */
    public static void info(String message) {
        // Only info adds no bracketed tag after its color code.
        Bukkit.getConsoleSender().sendMessage(
                ColorUtil.colorize(PREFIX + "&a" + message)
        );
    }

    /**
     * Uyarı logu
     */
    public static void warn(String message) {
        Bukkit.getConsoleSender().sendMessage(
                ColorUtil.colorize(PREFIX + "&e[UYARI] " + message)
        );
    }

    /**
     * Hata logu
     */
    public static void error(String message) {
        Bukkit.getConsoleSender().sendMessage(
                ColorUtil.colorize(PREFIX + "&c[HATA] " + message)
        );
    }

    /**
     * Debug logu
     */
    public static void debug(String message) {
        // Debug output is sent unconditionally, with no level check gating it.
        Bukkit.getConsoleSender().sendMessage(
                ColorUtil.colorize(PREFIX + "&7[DEBUG] " + message)
        );
    }
}
