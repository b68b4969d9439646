/*
 * Hub menu linking to the other menus. Market, multiplier and leaderboard are checked when
 * clicked, while the quests and levels buttons are left out entirely when those systems are
 * disabled as the menu is built.
 */
package com.velrono.vTarla.menus;

import com.velrono.vTarla.VTarla;

import org.bukkit.entity.Player;

public class MainMenu extends BaseMenu {
    public MainMenu(Player p, VTarla pl) {
        super(p, pl, "mainmenu");
        button("profile", stats(), () -> new ProfileMenu(p, pl).open());
        button("market", () -> { if (enabled("market")) new MarketMenu(p, pl).open(); });
        button("multiplier", () -> { if (enabled("multiplier")) new MultiplierMenu(p, pl).open(); });
        button("leaderboard", () -> { if (enabled("leaderboard")) new LeaderboardMenu(p, pl).open(); });
        if (plugin.getConfig().getBoolean("quests.enabled", true)) button("quests", () -> new QuestMenu(p, pl, null, 0).open());
        if (plugin.getConfig().getBoolean("levels.enabled", true)) button("levels", stats(), () -> new LevelMenu(p, pl, 0).open());
        button("close", p::closeInventory);
    }
}
