/*
 * Caches each online player's data in memory. It is loaded from the players table on the database
 * executor at join and written back on quit, on demand and on a periodic timer. A random session
 * token per load lets the main thread discard results from loads that a quit or a later join has
 * replaced. Until the cache holds a player, isLoaded is false and getPlayerData, and so every coin
 * method, throws IllegalStateException.
 */
package com.velrono.vTarla.managers;

import com.velrono.vTarla.VTarla;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class CoinManager {
    private final VTarla plugin;
    private final Map<UUID, PlayerData> cache = new ConcurrentHashMap<>();
    /**
     * Maps each player to the token of their latest load; savePlayer removes the entry.
     */
    private final Map<UUID, UUID> sessions = new ConcurrentHashMap<>();
    public CoinManager(VTarla plugin) {
        this.plugin = plugin;
        // Autosave first runs after 200 ticks (10 seconds), then repeats every configured interval
        // times 20 ticks.
        Bukkit.getScheduler().runTaskTimer(plugin, this::saveAllOnlinePlayers, 200L, plugin.getConfigManager().getAutoSaveInterval() * 20L);
    }

    public boolean isLoaded(Player p) { return cache.containsKey(p.getUniqueId()); }

    public void loadPlayer(Player player) {
        UUID id = player.getUniqueId();
        // A new token on each load replaces the old one, which invalidates any earlier load still
        // running.
        UUID session = UUID.randomUUID();
        String name = player.getName();
        sessions.put(id, session);
        plugin.getSqLiteManager().execute(() -> {
            try (PreparedStatement ps = plugin.getSqLiteManager().getConnection()
                    .prepareStatement("SELECT * FROM players WHERE uuid=?")) {
                ps.setString(1, id.toString());
                PlayerData data;
                try (ResultSet rs = ps.executeQuery()) {
                    // A player with no row gets a new record with zero coins and tier "none".
                    data = rs.next() ? new PlayerData(rs.getLong("coins"), rs.getString("multiplier_tier"),
                            rs.getLong("total_crops_broken"), rs.getLong("multiplier_expire"), rs.getString("progress"))
                            : new PlayerData(0, "none", 0, 0);
                }
                // The cache is written on the main thread. If the plugin has been disabled in the
                // meantime, the loaded data is dropped.
                if (plugin.isEnabled()) Bukkit.getScheduler().runTask(plugin, () -> {
                    // Yükleme yarışta iken oyuncu çıkıp yeniden girmiş olabilir; eski bir
                    // oturumun verisi onun güncel yüklemesinin önüne geçmemeli.
                    if (session.equals(sessions.get(id)) && player.isOnline()) {
                        cache.put(id, data);
                        plugin.refresh(player);
                    }
                });
            } catch (Exception e) {
                // On failure the player is never cached, so isLoaded stays false and coin and menu
                // actions stay blocked for them.
                plugin.getLogger().severe(name + " yüklenemedi; işlem erişimi kapalı: " + e.getMessage());
            }
        });
    }

    public void savePlayer(Player player) {
        UUID id = player.getUniqueId();
        // After this the player counts as unloaded, so the autosave timer skips them.
        PlayerData data = cache.remove(id);
        sessions.remove(id); // böylece süren bir yükleme artık önbelleğe yazamaz
        if (data != null) save(id, player.getName(), data);
    }
    public void saveAllOnlinePlayers() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            PlayerData data = cache.get(player.getUniqueId());
            if (data != null) save(player.getUniqueId(), player.getName(), data);
        }
    }

    public void saveNow(Player p) { if (isLoaded(p)) save(p.getUniqueId(), p.getName(), getPlayerData(p)); }

    /**
     * Values are read into locals on the calling thread, and progress is serialized here, so the
     * database task writes this moment's snapshot even if the data changes later.
     */
    private void save(UUID id, String name, PlayerData data) {
        long coins = data.getCoins(), broken = data.getTotalCropsBroken();
        long expire = data.getMultiplierExpire();
        String tier = data.getMultiplierTier(), progress = data.progress.saveToString();
        plugin.getSqLiteManager().execute(() -> {
            // Each save writes the whole row, so every column is rewritten together.
            try (PreparedStatement ps = plugin.getSqLiteManager().getConnection().prepareStatement(
                "INSERT OR REPLACE INTO players(uuid,name,coins,multiplier_tier,total_crops_broken,multiplier_expire,progress) VALUES(?,?,?,?,?,?,?)")) {
                ps.setString(1, id.toString()); ps.setString(2, name); ps.setLong(3, coins);
                ps.setString(4, tier); ps.setLong(5, broken); ps.setLong(6, expire);
                ps.setString(7, progress); ps.executeUpdate();
            } catch (Exception e) { plugin.getLogger().severe(name + " kaydedilemedi: " + e.getMessage()); }
        });
    }

    public PlayerData getPlayerData(Player p) {
        PlayerData data = cache.get(p.getUniqueId());
        if (data == null) throw new IllegalStateException("Oyuncu verisi henüz hazır değil");
        return data;
    }
    public long getCoins(Player p) { return getPlayerData(p).getCoins(); }
    public void addCoins(Player p, long n) { getPlayerData(p).addCoins(n); plugin.refresh(p); }
    public void removeCoins(Player p, long n) { getPlayerData(p).removeCoins(n); plugin.refresh(p); }
    /**
     * A negative amount is never treated as affordable: hasCoins(p, -1) is false.
     */
    public boolean hasCoins(Player p, long n) { return n >= 0 && getCoins(p) >= n; }
    public void addBrokenCropStat(Player p) { getPlayerData(p).addBrokenCrop(); }
}
