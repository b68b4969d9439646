package com.velrono.vTarla.listeners;

import com.velrono.vTarla.menus.TarlaMenu;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;

/**
 * Plugin menus are read-only: every click and drag in them is cancelled, and clicks are handed to
 * the menu.
 */
public class MenuListener implements Listener {

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getInventory().getHolder() instanceof TarlaMenu menu)) return;
        event.setCancelled(true);
        menu.onClick(event);
    }

    @EventHandler
    public void onDrag(InventoryDragEvent event) {
        if (event.getInventory().getHolder() instanceof TarlaMenu) event.setCancelled(true);
    }
}
