/* Stand-in of the Paper 1.21.1 API (only what vTarla and the stand-in server use); not the real server. */
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;

public class InventoryDragEvent extends InventoryEvent {
    public InventoryDragEvent(InventoryView view) { super(view); }
}
