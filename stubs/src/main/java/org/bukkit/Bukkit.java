/* Stand-in of the Paper 1.21.1 API (only what vTarla and the stand-in server use); not the real server. */
package org.bukkit;

import java.util.Collection;
import java.util.UUID;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    /**
     * Real Bukkit throws when setServer is called a second time; this field is simply overwritten,
     * so every static call goes to the last server set.
     */
    private static Server server;
    private Bukkit() { }
    /** The stand-in server may be set again, so tests can start one server after another. */
    public static void setServer(Server s) { server = s; }
    public static BukkitScheduler getScheduler() { return server.getScheduler(); }
    public static PluginManager getPluginManager() { return server.getPluginManager(); }
    public static Collection<? extends Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
    public static Player getPlayerExact(String name) { return server.getPlayerExact(name); }
    public static World getWorld(UUID uid) { return server.getWorld(uid); }
    public static Inventory createInventory(InventoryHolder owner, int size, String title) { return server.createInventory(owner, size, title); }
    public static BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags) { return server.createBossBar(title, color, style, flags); }
    public static boolean dispatchCommand(CommandSender sender, String commandLine) { return server.dispatchCommand(sender, commandLine); }
    public static ConsoleCommandSender getConsoleSender() { return server.getConsoleSender(); }
}
