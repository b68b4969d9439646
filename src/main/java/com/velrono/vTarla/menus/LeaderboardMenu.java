/*
 * Builds one read-only book whose lore lists the top players, plus a back button to the main menu.
 */
package com.velrono.vTarla.menus;

import com.velrono.vTarla.VTarla;
import com.velrono.vTarla.managers.LeaderboardManager;
import com.velrono.vTarla.utils.ColorUtil;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class LeaderboardMenu extends BaseMenu {
    public LeaderboardMenu(Player p, VTarla pl) {
        super(p, pl, "leaderboard");
        ItemStack book = plugin.getMenuManager().buildItem(cfg, "items.book");
        ItemMeta meta = book.getItemMeta();
        var lore = new ArrayList<Component>();
        for (String line : cfg.getStringList("items.book.lore")) {
            // A line holding {top_list} is replaced as a whole by one row per top player, or by
            // the empty text when there are none; any other text on that line is dropped.
            if (line.contains("{top_list}")) {
                List<LeaderboardManager.TopPlayer> top = plugin.getLeaderboardManager().getTopPlayers();
                if (top.isEmpty()) lore.add(ColorUtil.component(cfg.getString("empty", "<gray>Henüz veri yok.")));
                // Ranks start at 1, so the first entry becomes "1." followed by its name and
                // coins.
                for (int i = 0; i < top.size(); i++) lore.add(ColorUtil.component(cfg.getString("row", "<yellow>{rank}. <white>{player} <gray>• <gold>{coins}").replace("{rank}", (i + 1) + "").replace("{player}", top.get(i).getName()).replace("{coins}", top.get(i).getCoins() + "")));
            } else lore.add(ColorUtil.component(line));
        }
        // No click action is stored, so clicking the book does nothing; its slot defaults to 13.
        meta.lore(lore); book.setItemMeta(meta); put(cfg.getInt("items.book.slot", 13), book, null);
        button("back", () -> new MainMenu(p, pl).open());
    }
}
