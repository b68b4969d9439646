/*
 * Works in two modes. With no period it shows daily, weekly and monthly buttons with completed
 * counts; with a period it pages through that period's enabled quests, showing progress and
 * status, and a click on one tries to claim it. Each navigation builds a new QuestMenu, so all
 * state lives in the period and page arguments.
 */
package com.velrono.vTarla.menus;

import com.velrono.vTarla.VTarla;

import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class QuestMenu extends BaseMenu {

    public QuestMenu(Player p, VTarla plugin, String period, int page) {
        super(p, plugin, "quests");
        if (period == null) {
            for (String key : List.of("daily", "weekly", "monthly")) {
                button(key, Map.of("completed", plugin.getProgress().completed(p, key) + ""), () -> new QuestMenu(p, plugin, key, 0).open());
            }
            button("back", () -> new MainMenu(p, plugin).open());
            return;
        }

        ConfigurationSection sec = plugin.getConfig().getConfigurationSection("quests." + period);
        var slots = contentSlots();
        // Quest order follows the section's keys, and disabled quests are removed before paging so
        // they take no slot.
        var ids = sec == null ? List.<String>of() : sec.getKeys(false).stream().filter(id -> sec.getBoolean(id + ".enabled", true)).toList();
        int size = Math.max(1, slots.size());
        int current = Math.clamp(page, 0, Math.max(0, (ids.size() - 1) / size));
        for (int i = 0; i < slots.size(); i++) {
            int index = current * size + i;
            if (index >= ids.size()) break;
            String id = ids.get(index);
            long done = plugin.getProgress().progress(p, period, id);
            // The goal is at least 1, so a missing or zero target still needs one unit.
            long goal = Math.max(1, sec.getLong(id + ".target", 1L));
            // Claimed takes priority over ready, and ready needs progress at or above the goal: 5
            // of 5 is ready, while 4 of 5 is active.
            String status = cfg.getString(plugin.getProgress().claimed(p, period, id) ? "status.claimed" : done >= goal ? "status.ready" : "status.active", "");
            // A throwaway config holds this quest's material, name and the shared lore under
            // "quest", so buildItem can read it like any other item section.
            var template = new YamlConfiguration();
            template.set("quest.material", sec.getString(id + ".material", "BOOK"));
            template.set("quest.name", sec.getString(id + ".name", id));
            template.set("quest.lore", cfg.getStringList("quest-lore"));
            Map<String, String> vars = Map.of("progress", done + "", "target", goal + "", "status", status,
                    "period", cfg.getString("period-names." + period, period));
            put(slots.get(i), plugin.getMenuManager().buildItem(template, "quest", vars), () -> {
                if (!plugin.getProgress().claim(p, period, id)) { plugin.message(p, "quest-not-ready"); plugin.getEffects().play(p, "menu.failure"); }
                // The menu reopens on the same page whether or not the claim worked, so the shown
                // status is rebuilt.
                new QuestMenu(p, plugin, period, current).open();
            });
        }
        if (current > 0) button("previous", () -> new QuestMenu(p, plugin, period, current - 1).open());
        if ((current + 1) * size < ids.size()) button("next", () -> new QuestMenu(p, plugin, period, current + 1).open());
        // Back from a period returns to the period picker rather than to the main menu.
        button("back", () -> new QuestMenu(p, plugin, null, 0).open());
    }
}
