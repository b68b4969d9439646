/*
 * Keeps one boss bar per player, shown while the player is in the configured farm world. When
 * show-only-on-break is set, the bar also shows only for a set number of seconds after the last
 * crop break. A timer running every tick updates all online players once every configured
 * interval. Each update creates, adjusts or removes the player's bar.
 */
package com.velrono.vTarla.managers;

import com.velrono.vTarla.VTarla;
import com.velrono.vTarla.config.ConfigManager;
import com.velrono.vTarla.utils.ColorUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;

public class BossBarManager {
    private final VTarla plugin;
    private final Map<UUID, BossBar> bars = new HashMap<>();
    private long ticks;
    public BossBarManager(VTarla plugin) {
        this.plugin = plugin;
        Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            ticks++;
            // With an interval of 20 the bars refresh once a second. The interval is read on every
            // tick, so a config change applies without restarting the timer.
            if (ticks % plugin.getConfigManager().getBossBarUpdateInterval() == 0) {
                for (Player p : Bukkit.getOnlinePlayers()) {
                    update(p);
                }
            }
        }, 1L, 1L);
    }

    public void update(Player p) {
        // Unloaded players are skipped entirely; any bar they already have is left as it is.
        if (!plugin.getCoinManager().isLoaded(p)) return;
        ConfigManager cfg = plugin.getConfigManager();
        PlayerData data = plugin.getCoinManager().getPlayerData(p);
        // Under show-only-on-break with a duration of 5, a break 6000 ms ago exceeds 5000 and the
        // bar is removed.
        if (!cfg.isBossBarEnabled() || !p.getWorld().getName().equals(cfg.getFarmWorld())
                || (cfg.isShowOnlyOnBreak() && System.currentTimeMillis() - data.getLastCropBreakTime() > cfg.getShowDuration() * 1000L)) {
            removeBossBar(p);
            return;
        }
        BarColor color;
        // Unknown color or style names fall back to YELLOW and SOLID instead of failing the
        // update.
        try {
            color = BarColor.valueOf(cfg.getBossBarColor().toUpperCase(Locale.ROOT));
        } catch (Exception e) {
            color = BarColor.YELLOW;
        }
        BarStyle style;
        try {
            style = BarStyle.valueOf(cfg.getBossBarStyle().toUpperCase(Locale.ROOT));
        } catch (Exception e) {
            style = BarStyle.SOLID;
        }
        String title = ColorUtil.colorize(plugin.format(p, cfg.getBossBarTitle()));
        BossBar bar = bars.get(p.getUniqueId());
        if (bar == null) {
            bar = Bukkit.createBossBar(title, color, style);
            bars.put(p.getUniqueId(), bar);
            bar.addPlayer(p);
        } else {
            // Only properties that changed are set, so an unchanged bar is left alone on each
            // interval.
            if (!bar.getTitle().equals(title)) bar.setTitle(title);
            if (bar.getColor() != color) bar.setColor(color);
            if (bar.getStyle() != style) bar.setStyle(style);
        }
    }

    public void removeBossBar(Player p) {
        BossBar bar = bars.remove(p.getUniqueId());
        if (bar != null) {
            bar.removeAll();
        }
    }

    public void removeAll() {
        bars.values().forEach(BossBar::removeAll);
        bars.clear();
    }
}
