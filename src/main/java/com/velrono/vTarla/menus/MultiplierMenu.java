/*
 * Offers each enabled multiplier tier from config. A click checks permission, the current tier and
 * coins, then deducts the price, sets the tier with a new expiry, records progress, saves and
 * closes the menu.
 */
package com.velrono.vTarla.menus;

import com.velrono.vTarla.VTarla;
import com.velrono.vTarla.managers.PlayerData;

import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

public class MultiplierMenu extends BaseMenu {

    public MultiplierMenu(Player p, VTarla plugin) {
        super(p, plugin, "multiplier");
        ConfigurationSection tiers = plugin.getConfig().getConfigurationSection("multiplier.tiers");
        if (tiers != null) {
            for (String key : tiers.getKeys(false)) {
                if (!tiers.getBoolean(key + ".enabled", true)) continue;
                long raw = tiers.getLong(key + ".price", 0L);
                if (raw < 0L) continue;
                // Same percentage discount as the market, fixed when the menu is built: a raw 500
                // with 20 off gives 400.
                long price = (long) (raw * (1.0 - plugin.getDiscountManager().getCurrentDiscount() / 100.0));
                // Duration in seconds, kept between 1 and 315,360,000 so the millisecond expiry
                // below stays bounded. The lore shows whole minutes, so the default 86400 shows as
                // 1440.
                long duration = Math.clamp(tiers.getLong(key + ".duration", 86400L), 1, 315_360_000);
                put(tiers.getInt(key + ".slot", -1), plugin.getMenuManager().buildItem(tiers, key,
                        Map.of("price", price + "", "duration", (duration / 60) + " dk")), () -> {
                    if (!enabled("multiplier")) return;
                    String perm = tiers.getString(key + ".permission", "");
                    // An empty permission means the tier is open to every player.
                    if (!perm.isEmpty() && !p.hasPermission(perm)) { plugin.message(p, "no-permission"); return; }
                    plugin.getMultiplierManager().getMultiplier(p);
                    PlayerData data = plugin.getCoinManager().getPlayerData(p);
                    // Buying the tier already held is refused, so its time cannot be extended this
                    // way.
                    if (data.getMultiplierTier().equals(key)) { plugin.message(p, "multiplier-owned"); return; }
                    if (!plugin.getCoinManager().hasCoins(p, price)) { plugin.message(p, "insufficient-coins", Map.of("price", price + "")); plugin.getEffects().play(p, "menu.failure"); return; }
                    plugin.getCoinManager().removeCoins(p, price);
                    data.setMultiplierTier(key);
                    // The expiry counts from now, so a different tier replaces the old one and no
                    // leftover time carries over.
                    data.setMultiplierExpire(System.currentTimeMillis() + duration * 1000L);
                    plugin.getProgress().record(p, "BUY_MULTIPLIER", 1L);
                    plugin.getCoinManager().saveNow(p);
                    plugin.refresh(p);
                    plugin.message(p, "purchase-success", Map.of("item", tiers.getString(key + ".name", key)));
                    plugin.getEffects().play(p, "menu.success");
                    p.closeInventory();
                });
            }
        }
        button("back", () -> new MainMenu(p, plugin).open());
    }
}
