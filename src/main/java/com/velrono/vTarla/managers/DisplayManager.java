/*
 * Shows the formatted action bar to players in the farm world, re-sent every configured number of
 * ticks by a timer. When show-only-on-break is set, the bar appears only within show-duration
 * seconds of the player's last crop break.
 */
package com.velrono.vTarla.managers;

import com.velrono.vTarla.VTarla;
import com.velrono.vTarla.config.ConfigManager;
import com.velrono.vTarla.utils.ColorUtil;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class DisplayManager {
    private final VTarla plugin;
    /**
     * Records who was last sent a bar, so the clearing empty bar is sent only once when display
     * stops.
     */
    private final Set<UUID> visible = new HashSet<>();
    private long ticks;

    public DisplayManager(VTarla plugin) {
        this.plugin = plugin;
        Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            if (++ticks % plugin.getConfigManager().getActionBarUpdateInterval() == 0)
                for (Player p : Bukkit.getOnlinePlayers()) update(p);
        }, 1L, 1L);
    }

    public void update(Player p) {
        // Players whose coin data is not loaded are left untouched.
        if (!plugin.getCoinManager().isLoaded(p)) return;
        ConfigManager cfg = plugin.getConfigManager();
        PlayerData data = plugin.getCoinManager().getPlayerData(p);
        boolean show = cfg.isActionBarEnabled() && p.getWorld().getName().equals(cfg.getFarmWorld())
                && (!cfg.isShowOnlyOnBreak()
                || System.currentTimeMillis() - data.getLastCropBreakTime() <= cfg.getShowDuration() * 1000L);
        if (show) {
            p.sendActionBar(ColorUtil.component(plugin.format(p, cfg.getActionBarFormat())));
            visible.add(p.getUniqueId());
        } else if (visible.remove(p.getUniqueId()))
            p.sendActionBar(net.kyori.adventure.text.Component.empty());
    }

    /**
     * Forgets the player without sending anything.
     */
    public void remove(Player p) {
        visible.remove(p.getUniqueId());
    }
}
