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
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Declares far fewer methods than Bukkit's Server interface, so any other server method is absent
 * here.
 */
public interface Server {
    BukkitScheduler getScheduler();
    PluginManager getPluginManager();
    Collection<? extends Player> getOnlinePlayers();
    Player getPlayerExact(String name);
    World getWorld(UUID uid);
    Inventory createInventory(InventoryHolder owner, int size, String title);
    BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags);
    boolean dispatchCommand(CommandSender sender, String commandLine);
    ConsoleCommandSender getConsoleSender();
    PluginCommand getPluginCommand(String name);
}
