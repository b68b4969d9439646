/*
 * Inventory holder that can also be handed click events for its menu.
 */
package com.velrono.vTarla.menus;

import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.InventoryHolder;

public interface TarlaMenu extends InventoryHolder { void onClick(InventoryClickEvent event); }
