/*
 * Holds a server-wide discount percentage, read from config on reload and clamped to 0–100.
 * getCurrentDiscount reports 0 whenever discount.enabled is false. setDiscount caps the value at
 * max-discount, writes it back to config, then messages and refreshes every online player.
 */
package com.velrono.vTarla.managers;

import com.velrono.vTarla.VTarla;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class DiscountManager {
    private final VTarla plugin;
    private int currentDiscount;

    public DiscountManager(VTarla plugin) {
        this.plugin = plugin;
        reload();
    }

    public void reload() {
        currentDiscount = Math.clamp(plugin.getConfig().getInt("discount.current-discount", 0), 0, 100);
    }

    public int getCurrentDiscount() {
        return plugin.getConfig().getBoolean("discount.enabled", true) ? currentDiscount : 0;
    }

    public void setDiscount(int value) {
        // The cap itself is clamped to 0–100 first. With the default 75, a request of 90 becomes
        // 75.
        currentDiscount = Math.clamp(value, 0, Math.clamp(plugin.getConfig().getInt("discount.max-discount", 75), 0, 100));
        plugin.getConfig().set("discount.current-discount", currentDiscount);
        plugin.saveConfig();
        for (Player p : Bukkit.getOnlinePlayers()) {
            // A result of 0 sends the removed message instead of the set message.
            plugin.message(p, currentDiscount > 0 ? "discount-set" : "discount-removed",
                    java.util.Map.of("discount", currentDiscount + ""));
            plugin.refresh(p);
        }
    }
}
