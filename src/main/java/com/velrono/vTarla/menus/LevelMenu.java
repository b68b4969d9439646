/*
 * Pages through the numeric level ids in config, one item per content slot, and marks each one
 * completed or locked against the player's level.
 */
package com.velrono.vTarla.menus;

import com.velrono.vTarla.VTarla;
import com.velrono.vTarla.managers.PlayerData;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

public class LevelMenu extends BaseMenu {

    public LevelMenu(Player p, VTarla plugin, int page) {
        super(p, plugin, "levels");
        ConfigurationSection sec = plugin.getConfig().getConfigurationSection("levels.definitions");
        var slots = contentSlots();
        var ids = sec == null ? List.<String>of() : sec.getKeys(false).stream()
                .filter(s -> s.matches("[1-9][0-9]{0,8}")).sorted(Comparator.comparingInt(Integer::parseInt)).toList();
        int size = Math.max(1, slots.size());
        // The page is clamped to the last page: with 10 ids and 7 slots the last page is (10-1)/7
        // = 1, so a request for page 5 shows page 1. The size is at least 1, which avoids division
        // by zero.
        int current = Math.clamp(page, 0, Math.max(0, (ids.size() - 1) / size));
        PlayerData data = plugin.getCoinManager().getPlayerData(p);
        for (int i = 0; i < slots.size(); i++) {
            int index = current * size + i;
            if (index >= ids.size()) break;
            String id = ids.get(index);
            Map<String, String> vars = Map.of("level", id, "xp", data.getXp() + "",
                    "required", sec.getLong(id + ".xp") + "",
                    "status", cfg.getString(Integer.parseInt(id) <= data.getLevel() ? "status.completed" : "status.locked", ""));
            put(slots.get(i), plugin.getMenuManager().buildItem(cfg, "level-item", vars), null);
        }
        button("info", stats(), null);
        if (current > 0) button("previous", () -> new LevelMenu(p, plugin, current - 1).open());
        // Next appears only when ids remain beyond this page: on page 0 with 7 slots and 10 ids, 7
        // < 10, so it shows.
        if ((current + 1) * size < ids.size()) button("next", () -> new LevelMenu(p, plugin, current + 1).open());
        button("back", () -> new MainMenu(p, plugin).open());
    }
}
