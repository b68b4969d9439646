/*
 * Exposes the plugin's values to PlaceholderAPI under the identifier "vtarla". Leaderboard and
 * event placeholders are computed when requested; every other key is looked up in the player's
 * cached snapshot from VTarla. persist keeps the expansion registered across PlaceholderAPI
 * reloads.
 */
package com.velrono.vTarla.api;

import com.velrono.vTarla.VTarla;
import com.velrono.vTarla.managers.LeaderboardManager;

import java.util.List;
import java.util.Locale;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.NotNull;

public class TarlaExpansion extends PlaceholderExpansion {

    private final VTarla plugin;

    public TarlaExpansion(VTarla plugin) {
        this.plugin = plugin;
    }

    @Override
    public @NotNull String getIdentifier() {
        return "vtarla";
    }

    @Override
    public @NotNull String getAuthor() {
        return "ExampleAuthor";
    }

    @Override
    public @NotNull String getVersion() {
        return plugin.getDescription().getVersion();
    }

    @Override
    public boolean persist() {
        return true;
    }

    @Override
    public boolean canRegister() {
        return true;
    }

    @Override
    public String onRequest(OfflinePlayer p, @NotNull String params) {
        // Lower-casing makes lookups case-insensitive and matches the lower-cased quest keys in
        // the snapshot.
        params = params.toLowerCase(Locale.ROOT);
        if (params.startsWith("top_")) {
            // "top_name_3" splits into three parts and gives rank index 2. A non-numeric rank such
            // as "top_coins_x" returns null through the catch.
            String[] parts = params.split("_");
            if (parts.length != 3) return null;
            try {
                int rank = Integer.parseInt(parts[2]) - 1;
                List<LeaderboardManager.TopPlayer> top = plugin.getLeaderboardManager().getTopPlayers();
                // An empty or out-of-range slot shows "-" rather than null.
                if (rank < 0 || rank >= top.size()) return "-";
                return switch (parts[1]) {
                    case "name" -> top.get(rank).getName();
                    case "coins" -> "" + top.get(rank).getCoins();
                    default -> null;
                };
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return switch (params) {
            case "event_active" -> "" + plugin.getEvents().active();
            case "event_multiplier" -> "" + plugin.getEvents().multiplier();
            case "event_remaining" -> plugin.getEvents().remainingText();
            case "event_remaining_seconds" -> "" + plugin.getEvents().remaining();
            // Player-specific keys need a player, so a null player returns null.
            default -> p == null ? null : plugin.placeholderSnapshot(p.getUniqueId()).get(params);
        };
    }
}
