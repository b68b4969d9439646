package com.velrono.vTarla.managers;

import com.velrono.vTarla.VTarla;
import com.velrono.vTarla.utils.ColorUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Loads the menu files from plugins/vTarla/menus and builds configured items.
 */
public class MenuManager {
    private static final List<String> NAMES = List.of("mainmenu", "profile", "market", "multiplier", "leaderboard", "quests", "levels");
    private final VTarla plugin;
    private final Map<String, FileConfiguration> menus = new HashMap<>();

    public MenuManager(VTarla plugin) {
        this.plugin = plugin;
        reload();
    }

    public void reload() {
        menus.clear();
        for (String name : NAMES) {
            String path = "menus/" + name + ".yml";
            File file = new File(plugin.getDataFolder(), path);
            // Files already on disk are kept, so server owners' edits survive.
            if (!file.exists()) plugin.saveResource(path, false);
            menus.put(name, YamlConfiguration.loadConfiguration(file));
        }
    }

    public FileConfiguration getMenuConfig(String name) {
        FileConfiguration cfg = menus.get(name);
        return cfg == null ? new YamlConfiguration() : cfg;
    }

    public ItemStack buildItem(ConfigurationSection section, String path) { return buildItem(section, path, Map.of()); }

    /**
     * Reads material, amount, name and lore under path. An unknown material shows as a barrier.
     */
    public ItemStack buildItem(ConfigurationSection section, String path, Map<String, String> vars) {
        Material material;
        try {
            material = Material.valueOf(section.getString(path + ".material", "STONE").toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            material = Material.BARRIER;
        }
        ItemStack item = new ItemStack(material, Math.clamp(section.getInt(path + ".amount", 1), 1, 64));
        ItemMeta meta = item.getItemMeta();
        String name = section.getString(path + ".name");
        if (name != null) meta.displayName(ColorUtil.component(fill(name, vars)));
        meta.lore(section.getStringList(path + ".lore").stream().map(line -> ColorUtil.component(fill(line, vars))).toList());
        item.setItemMeta(meta);
        return item;
    }

    private static String fill(String text, Map<String, String> vars) {
        for (var e : vars.entrySet()) text = text.replace("{" + e.getKey() + "}", e.getValue());
        return text;
    }
}
