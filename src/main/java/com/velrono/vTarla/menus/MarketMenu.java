/*
 * Lists each enabled product from config whose price is not negative, at its slot. Buying one
 * deducts coins, runs the product's commands, records progress, saves and refreshes the player.
 */
package com.velrono.vTarla.menus;

import com.velrono.vTarla.VTarla;

import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

public class MarketMenu extends BaseMenu {
    public MarketMenu(Player p, VTarla pl) {
        super(p, pl, "market");
        ConfigurationSection products = plugin.getConfig().getConfigurationSection("market.products");
        if (products != null) for (String key : products.getKeys(false)) {
            if (!products.getBoolean(key + ".enabled", true)) continue;
            long raw = products.getLong(key + ".price", 0L);
            if (raw < 0L) continue;
            // The discount is a percentage applied once, when the menu is built, and the result is
            // truncated: a raw 1000 with 15 off gives 850. The click uses this captured price even
            // if the discount changes.
            long price = (long) (raw * (1.0 - plugin.getDiscountManager().getCurrentDiscount() / 100.0));
            int slot = products.getInt(key + ".slot", -1);
            put(slot, plugin.getMenuManager().buildItem(products, key, Map.of("price", price + "")), () -> {
                // Rechecked on click because the menu may still be open after the market is turned
                // off.
                if (!enabled("market")) return;
                if (!plugin.getCoinManager().hasCoins(p, price)) { plugin.message(p, "insufficient-coins", Map.of("price", price + "")); plugin.getEffects().play(p, "menu.failure"); return; }
                plugin.getCoinManager().removeCoins(p, price);
                // Commands run with no extra placeholders.
                plugin.getProgress().commands(p, products.getStringList(key + ".commands"), Map.of());
                plugin.getProgress().record(p, "BUY_MARKET", 1L);
                plugin.getCoinManager().saveNow(p);
                plugin.message(p, "purchase-success", Map.of("item", products.getString(key + ".name", key)));
                plugin.getEffects().play(p, "menu.success"); plugin.refresh(p);
            });
        }
        button("back", () -> new MainMenu(p, pl).open());
    }
}
