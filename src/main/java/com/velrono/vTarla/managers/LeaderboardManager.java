/*
 * Keeps a cached top-ten list of players with more than zero coins. A timer refreshes it 20 ticks
 * after start and every 1200 ticks after that. Each refresh first saves online players' data, then
 * runs the query through the SQLite manager's execute and publishes the result as an immutable
 * list.
 */
package com.velrono.vTarla.managers;

import com.velrono.vTarla.VTarla;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;

public class LeaderboardManager {
    private final VTarla plugin;
    /**
     * Starts empty and is replaced whole, so readers always get a complete snapshot.
     */
    private volatile List<TopPlayer> topPlayers = List.of();

    public LeaderboardManager(VTarla plugin) {
        this.plugin = plugin;
        Bukkit.getScheduler().runTaskTimer(plugin, this::updateLeaderboard, 20L, 1200L);
    }

    public void updateLeaderboard() {
        if (!plugin.getConfig().getBoolean("leaderboard.enabled", true)) return;
        // Online balances are saved before the query is queued, so the ranking reflects current
        // coins.
        plugin.getCoinManager().saveAllOnlinePlayers();
        plugin.getSqLiteManager().execute(() -> {
            try (PreparedStatement ps = plugin.getSqLiteManager().getConnection()
                    .prepareStatement("SELECT name,coins FROM players WHERE coins>0 ORDER BY coins DESC LIMIT 10");
                 ResultSet rs = ps.executeQuery()) {
                List<TopPlayer> result = new ArrayList<>();
                while (rs.next()) result.add(new TopPlayer(rs.getString(1), rs.getLong(2)));
                // The list is published only after all rows are read. A failed query keeps the
                // previous list and logs the error message.
                topPlayers = List.copyOf(result);
            } catch (Exception e) {
                plugin.getLogger().warning("Sıralama: " + e.getMessage());
            }
        });
    }

    public List<TopPlayer> getTopPlayers() {
        return topPlayers;
    }

    /**
     * The get-style methods return the same values as the record's own accessors.
     */
    public record TopPlayer(String name, long coins) {
        public String getName() {
            return name;
        }

        public long getCoins() {
            return coins;
        }
    }
}
