package com.velrono.vTarla.config;

import com.velrono.vTarla.VTarla;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Owns plugins/vTarla/config.yml and gives typed access to the keys read on hot paths.
 */
public class ConfigManager {
    private final VTarla plugin;
    private final File file;
    private FileConfiguration config;

    public ConfigManager(VTarla plugin) {
        this.plugin = plugin;
        plugin.saveDefaultConfig();
        file = new File(plugin.getDataFolder(), "config.yml");
        reloadConfig();
    }

    public FileConfiguration getConfig() { return config; }
    public void reloadConfig() { config = YamlConfiguration.loadConfiguration(file); }

    public void saveConfig() {
        try {
            config.save(file);
        } catch (IOException e) {
            plugin.getLogger().warning("config.yml kaydedilemedi: " + e.getMessage());
        }
    }

    public String getPrefix() { return config.getString("prefix", "&8[&6vTarla&8] &r"); }

    // Intervals are used with % and as timer periods, so they never drop below 1.
    public int getAutoSaveInterval() { return Math.max(1, config.getInt("auto-save-seconds", 300)); }
    public String getFarmWorld() { return config.getString("farm.world", "tarla"); }
    public int getAutoRegenInterval() { return Math.max(1, config.getInt("farm.regen-seconds", 60)); }

    public boolean isShowOnlyOnBreak() { return config.getBoolean("display.show-only-on-break", false); }
    public int getShowDuration() { return config.getInt("display.show-duration", 5); }

    public boolean isActionBarEnabled() { return config.getBoolean("display.action-bar.enabled", true); }
    public String getActionBarFormat() {
        return config.getString("display.action-bar.format", "<gold>Coin: <yellow>{coins} <gray>| <green>Çarpan: <white>x{multiplier}");
    }
    public int getActionBarUpdateInterval() { return Math.max(1, config.getInt("display.action-bar.update-interval", 20)); }

    public boolean isBossBarEnabled() { return config.getBoolean("display.bossbar.enabled", true); }
    public String getBossBarTitle() { return config.getString("display.bossbar.title", "<gold>Seviye {level} <gray>| <yellow>{xp}/{next_xp} XP"); }
    public String getBossBarColor() { return config.getString("display.bossbar.color", "YELLOW"); }
    public String getBossBarStyle() { return config.getString("display.bossbar.style", "SOLID"); }
    public int getBossBarUpdateInterval() { return Math.max(1, config.getInt("display.bossbar.update-interval", 20)); }
}
