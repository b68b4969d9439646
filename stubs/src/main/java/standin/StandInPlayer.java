/* Part of the stand-in of the Paper 1.21.1 server (not the real server): a player that prints what a person would see. */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

final class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    private final UUID id;
    /** The player's own crafting grid, the top of the view while no menu is open. */
    private final Inventory crafting;
    private InventoryView view;
    private Location location;
    boolean online = true;
    boolean op;

    StandInPlayer(StandInServer server, String name, Location location) {
        this.server = server;
        this.name = name;
        this.location = location;
        // As an offline-mode server does, so the same name keeps its id across restarts.
        id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        crafting = new StandInServer.Inv(null, 5, "Crafting");
        view = () -> crafting;
    }

    void moveTo(Location to) { location = to; }

    private void show(String what, String text) { server.print("[" + name + "] " + what + ": " + text); }

    @Override public UUID getUniqueId() { return id; }
    @Override public String getName() { return name; }
    @Override public boolean isOnline() { return online; }
    @Override public World getWorld() { return location.getWorld(); }
    @Override public Location getLocation() { return location.clone(); }
    /**
     * Ops get every permission and others none; on Paper, permissions that default to true also
     * apply to non-ops.
     */
    @Override public boolean hasPermission(String permission) { return op; }
    @Override public void sendMessage(String message) { show("chat", StandInServer.plain(message)); }
    @Override public void sendMessage(Component message) { show("chat", StandInServer.plain(message)); }
    @Override public void sendActionBar(Component message) { show("actionbar", StandInServer.plain(message)); }
    @Override public void showTitle(Title title) {
        show("title", StandInServer.plain(title.title()) + " | " + StandInServer.plain(title.subtitle()));
    }
    @Override public void playSound(Location at, Sound sound, float volume, float pitch) { show("sound", sound.toString()); }
    @Override public InventoryView getOpenInventory() { return view; }
    /**
     * No InventoryOpenEvent is fired, and an open menu is replaced without the close event Paper
     * sends.
     */
    @Override public InventoryView openInventory(Inventory inventory) {
        view = () -> inventory;
        StandInServer.Inv inv = (StandInServer.Inv) inventory;
        show("menu opened", inv.title + " (" + inv.getSize() + " slots)");
        for (int i = 0; i < inv.getSize(); i++) if (inv.getItem(i) != null) server.print("  " + i + ": " + StandInServer.describe(inv.getItem(i)));
        return view;
    }
    /**
     * Closing fires no InventoryCloseEvent here, unlike Paper.
     */
    @Override public void closeInventory() {
        if (view.getTopInventory() == crafting) return;
        view = () -> crafting;
        show("menu", "closed");
    }
}
