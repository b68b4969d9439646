package com.velrono.vTarla.managers;

import com.velrono.vTarla.VTarla;
import com.velrono.vTarla.utils.ProgressRules;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Levels and quests. A player's level, xp and quest state live in {@link PlayerData#progress};
 * quest state sits under "quests.<period>" together with the key of the period it belongs to.
 */
public class ProgressManager {
    private static final List<String> PERIODS = List.of("daily", "weekly", "monthly");
    private final VTarla plugin;
    /**
     * Level number to the cumulative xp it needs.
     */
    private final TreeMap<Integer, Long> levels = new TreeMap<>();

    public ProgressManager(VTarla plugin) {
        this.plugin = plugin;
        reload();
    }

    public void reload() {
        levels.clear();
        ConfigurationSection sec = plugin.getConfig().getConfigurationSection("levels.definitions");
        // Same key rule as LevelMenu: positive ints of up to 9 digits.
        if (sec != null) for (String key : sec.getKeys(false))
            if (key.matches("[1-9][0-9]{0,8}")) levels.put(Integer.parseInt(key), sec.getLong(key + ".xp"));
    }

    private PlayerData data(Player p) { return plugin.getCoinManager().getPlayerData(p); }

    public long nextXp(Player p) {
        Long xp = levels.get(data(p).getLevel() + 1);
        return xp == null ? 0L : xp;
    }

    public void addXp(Player p, long amount) {
        if (amount <= 0 || !plugin.getConfig().getBoolean("levels.enabled", true)) return;
        PlayerData d = data(p);
        d.progress.set("xp", ProgressRules.add(d.getXp(), amount));
        // One pass per level, so a large grant pays every level it crosses.
        Long need;
        while ((need = levels.get(d.getLevel() + 1)) != null && d.getXp() >= need) {
            int level = d.getLevel() + 1;
            d.progress.set("level", level);
            String base = "levels.definitions." + level + ".reward.";
            long coins = plugin.getConfig().getLong(base + "coins", 0L);
            if (coins > 0) plugin.getCoinManager().addCoins(p, coins);
            commands(p, plugin.getConfig().getStringList(base + "commands"), Map.of("level", level + ""));
            plugin.message(p, "level-up", Map.of("level", level + ""));
        }
    }

    public void setLevel(Player p, int level) { data(p).progress.set("level", Math.max(0, level)); }

    /**
     * Returns the path prefix of the player's state for this period, clearing it first when it
     * belongs to an earlier day, week or month.
     */
    private String state(Player p, String period) {
        YamlConfiguration progress = data(p).progress;
        String base = "quests." + period, key = ProgressRules.period(period, LocalDate.now());
        if (!key.equals(progress.getString(base + ".period"))) {
            progress.set(base, null);
            progress.set(base + ".period", key);
        }
        return base + ".";
    }

    public long progress(Player p, String period, String id) { return data(p).progress.getLong(state(p, period) + id + ".progress"); }
    public boolean claimed(Player p, String period, String id) { return data(p).progress.getBoolean(state(p, period) + id + ".claimed"); }

    public int completed(Player p, String period) {
        ConfigurationSection sec = plugin.getConfig().getConfigurationSection("quests." + period);
        int count = 0;
        if (sec != null) for (String id : sec.getKeys(false)) if (claimed(p, period, id)) count++;
        return count;
    }

    public void record(Player p, String type, long amount) {
        if (!plugin.getConfig().getBoolean("quests.enabled", true)) return;
        YamlConfiguration progress = data(p).progress;
        for (String period : PERIODS) {
            ConfigurationSection sec = plugin.getConfig().getConfigurationSection("quests." + period);
            if (sec == null) continue;
            for (String id : sec.getKeys(false)) {
                if (!sec.getBoolean(id + ".enabled", true) || !type.equalsIgnoreCase(sec.getString(id + ".type", ""))) continue;
                String path = state(p, period) + id + ".progress";
                progress.set(path, ProgressRules.add(progress.getLong(path), amount));
            }
        }
    }

    /**
     * False when the quest is unknown, disabled, already claimed or not yet at its target.
     */
    public boolean claim(Player p, String period, String id) {
        ConfigurationSection quest = plugin.getConfig().getConfigurationSection("quests." + period + "." + id);
        if (quest == null || !plugin.getConfig().getBoolean("quests.enabled", true) || !quest.getBoolean("enabled", true)
                || claimed(p, period, id) || progress(p, period, id) < Math.max(1L, quest.getLong("target", 1L))) return false;
        data(p).progress.set(state(p, period) + id + ".claimed", true);
        long coins = quest.getLong("reward.coins", 0L);
        if (coins > 0) plugin.getCoinManager().addCoins(p, coins);
        addXp(p, quest.getLong("reward.xp", 0L));
        commands(p, quest.getStringList("reward.commands"), Map.of());
        plugin.getCoinManager().saveNow(p);
        plugin.getEffects().play(p, "menu.success");
        return true;
    }

    /**
     * Runs each line as the console, with {player} and every {key} of vars filled in.
     */
    public void commands(Player p, List<String> lines, Map<String, String> vars) {
        for (String line : lines) {
            line = line.replace("{player}", p.getName());
            for (var e : vars.entrySet()) line = line.replace("{" + e.getKey() + "}", e.getValue());
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), line);
        }
    }
}
