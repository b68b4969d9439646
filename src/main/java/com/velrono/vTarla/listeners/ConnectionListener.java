/*
 * Ties player connection events to the managers. A join starts the asynchronous data load. A quit
 * saves the player and clears their state in the display, event and boss bar managers and in the
 * plugin. A world change refreshes the player's displays and event membership.
 */
package com.velrono.vTarla.listeners;

import com.velrono.vTarla.VTarla;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class ConnectionListener implements Listener {
    private final VTarla plugin;
    public ConnectionListener(VTarla plugin) { this.plugin = plugin; }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        plugin.getCoinManager().loadPlayer(event.getPlayer());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        // Saving removes the cached data and the load session, so a load still running for this
        // player can no longer write into the cache.
        plugin.getCoinManager().savePlayer(player);
        plugin.getDisplayManager().remove(player);
        plugin.forget(player);
        plugin.getEvents().removePlayer(player);
        // The boss bar manager can be null, so it is checked before use.
        if (plugin.getBossBarManager() != null) plugin.getBossBarManager().removeBossBar(player);
    }

    @EventHandler
    public void onWorldChange(PlayerChangedWorldEvent event) {
        plugin.refresh(event.getPlayer());
        plugin.getEvents().updatePlayer(event.getPlayer());
    }
}
