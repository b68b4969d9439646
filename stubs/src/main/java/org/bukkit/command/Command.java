/* Stand-in of the Paper 1.21.1 API (only what vTarla and the stand-in server use); not the real server. */
package org.bukkit.command;

import java.util.List;

public abstract class Command {
    private final String name;
    private final List<String> aliases;
    protected Command(String name, List<String> aliases) { this.name = name; this.aliases = aliases; }
    public String getName() { return name; }
    public List<String> getAliases() { return aliases; }
    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);
}
