/*
 * Shows the player's stats item and a back button to the main menu.
 */
package com.velrono.vTarla.menus;

import com.velrono.vTarla.VTarla;

import org.bukkit.entity.Player;

public class ProfileMenu extends BaseMenu {
    public ProfileMenu(Player p, VTarla pl) { super(p, pl, "profile"); button("stats", stats(), null); button("back", () -> new MainMenu(p, pl).open()); }
}
