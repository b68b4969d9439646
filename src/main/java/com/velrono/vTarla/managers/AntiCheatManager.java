/*
 * Limits how fast each player may break blocks, counting breaks in one-second wall-clock buckets.
 * canBreak returns false once a player's count for the current second passes the configured
 * maximum, and each such excess goes to handleViolation. That method warns at most once per
 * cooldown, counts a violation only when it warns, and at the threshold schedules console
 * punishment commands. All three maps are keyed by player UUID and cleared by onQuit.
 */
package com.velrono.vTarla.managers;

import com.velrono.vTarla.VTarla;
import com.velrono.vTarla.utils.ColorUtil;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class AntiCheatManager implements Listener {
    private final VTarla plugin;
    /**
     * Holds each player's current epoch second and the number of breaks counted within it.
     */
    private final Map<UUID, BreakStats> breakMap = new ConcurrentHashMap<>();
    private final Map<UUID, Integer> violationMap = new ConcurrentHashMap<>();
    private final Map<UUID, Long> lastWarningMap = new ConcurrentHashMap<>();
    
    private static class BreakStats {
        long second;
        int count;
        BreakStats(long second, int count) {
            this.second = second;
            this.count = count;
        }
    }
    
    public AntiCheatManager(VTarla plugin) {
        this.plugin = plugin;
    }
    
    public boolean canBreak(Player player) {
        // When disabled, every break passes and no per-player state is recorded.
        if (!plugin.getConfig().getBoolean("anti-cheat.enabled", false)) return true;
        
        UUID uuid = player.getUniqueId();
        long currentSecond = System.currentTimeMillis() / 1000;
        int maxBreaks = plugin.getConfig().getInt("anti-cheat.max-breaks-per-second", 5);
        
        // A new entry starts at count 0 for this second, so its first break falls through and
        // increments to 1.
        BreakStats stats = breakMap.computeIfAbsent(uuid, k -> new BreakStats(currentSecond, 0));
        if (stats.second != currentSecond) {
            stats.second = currentSecond;
            stats.count = 1;
            return true;
        }
        
        stats.count++;
        // With the default of 5, breaks one to five in the same second pass and the sixth and
        // later are refused.
        if (stats.count > maxBreaks) {
            handleViolation(player);
            return false;
        }
        return true;
    }
    
    private void handleViolation(Player player) {
        UUID uuid = player.getUniqueId();
        long currentTime = System.currentTimeMillis();
        long lastWarning = lastWarningMap.getOrDefault(uuid, 0L);
        long cooldown = plugin.getConfig().getLong("anti-cheat.warning.cooldown", 3) * 1000;
        
        // Excess breaks inside the cooldown are still refused by canBreak but add no violation.
        if (currentTime - lastWarning < cooldown) {
            return;
        }
        
        lastWarningMap.put(uuid, currentTime);
        int violations = violationMap.getOrDefault(uuid, 0) + 1;
        violationMap.put(uuid, violations);
        
        if (plugin.getConfig().getBoolean("anti-cheat.warning.enabled", true)) {
            String msg = plugin.getConfig().getString("anti-cheat.warning.message");
            if (msg != null && !msg.isEmpty()) {
                player.sendMessage(ColorUtil.colorize(plugin.getConfigManager().getPrefix() + msg));
            }
        }
        
        if (plugin.getConfig().getBoolean("anti-cheat.punishment.enabled", true)) {
            int maxViolations = plugin.getConfig().getInt("anti-cheat.punishment.max-violations", 3);
            if (violations >= maxViolations) {
                // The count resets before punishing, so the next punishment needs another full set
                // of violations.
                violationMap.put(uuid, 0);
                // The commands are queued as a task on the server's main thread.
                Bukkit.getScheduler().runTask(plugin, () -> {
                    for (String cmd : plugin.getConfig().getStringList("anti-cheat.punishment.commands")) {
                        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd.replace("{player}", player.getName()));
                    }
                });
            }
        }
    }
    
    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();
        breakMap.remove(uuid);
        violationMap.remove(uuid);
        lastWarningMap.remove(uuid);
    }
}
