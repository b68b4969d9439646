/*
 * Limits crop breaks with a sliding one-second window of break times per player. The warning
 * message goes out at most once every three seconds. Quitting clears both maps for the player.
 */
package com.velrono.vTarla.managers;

import com.velrono.vTarla.VTarla;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class BreakLimitManager implements Listener {
    private final VTarla plugin;
    private final Map<UUID, ArrayDeque<Long>> hits = new HashMap<>();
    private final Map<UUID, Long> warnings = new HashMap<>();
    public BreakLimitManager(VTarla plugin) { this.plugin = plugin; }
    public boolean canBreak(Player p) {
        if (!plugin.getConfig().getBoolean("break-limit.enabled", true)) return true;
        long now = System.currentTimeMillis();
        ArrayDeque<Long> queue = hits.computeIfAbsent(p.getUniqueId(), id -> new ArrayDeque<>());
        while (!queue.isEmpty() && now - queue.peekFirst() >= 1000L) queue.removeFirst();
        // With the default limit of 5, a sixth break within one second is refused, and the limit
        // never goes below 1. Refused breaks are not added to the queue, so they do not extend the
        // block.
        if (queue.size() >= Math.max(1, plugin.getConfig().getInt("break-limit.max-breaks-per-second", 5))) {
            if (now - warnings.getOrDefault(p.getUniqueId(), 0L) > 3000L) {
                plugin.message(p, "break-limit");
                warnings.put(p.getUniqueId(), now);
            }
            return false;
        }
        queue.addLast(now);
        return true;
    }

    @EventHandler
    public void quit(PlayerQuitEvent e) { hits.remove(e.getPlayer().getUniqueId()); warnings.remove(e.getPlayer().getUniqueId()); }
}
