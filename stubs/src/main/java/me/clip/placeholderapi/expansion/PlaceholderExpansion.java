/* Stand-in of PlaceholderAPI (only what vTarla and the stand-in server use); not the real plug-in. */
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.NotNull;

public abstract class PlaceholderExpansion {
    public abstract @NotNull String getIdentifier();
    public abstract @NotNull String getAuthor();
    public abstract @NotNull String getVersion();
    public boolean persist() { return false; }
    public boolean canRegister() { return true; }
    public String onRequest(OfflinePlayer player, @NotNull String params) { return null; }
    public boolean register() { return canRegister() && PlaceholderAPI.register(this); }
    public boolean unregister() { return PlaceholderAPI.unregister(this); }
}
