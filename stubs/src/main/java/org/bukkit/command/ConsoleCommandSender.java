/* Stand-in of the Paper 1.21.1 API (only what vTarla and the stand-in server use); not the real server. */
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender { }
