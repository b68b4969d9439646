/* Stand-in of PlaceholderAPI (only what vTarla and the stand-in server use); not the real plug-in. */
package me.clip.placeholderapi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import org.bukkit.OfflinePlayer;

/** Keeps the registered expansions and fills %identifier_params% in a text. */
public final class PlaceholderAPI {
    private static final Map<String, PlaceholderExpansion> EXPANSIONS = new ConcurrentHashMap<>();
    private static final Pattern PLACEHOLDER = Pattern.compile("%([^%_]+)_([^%]+)%");
    private PlaceholderAPI() { }

    public static boolean register(PlaceholderExpansion expansion) { return EXPANSIONS.putIfAbsent(expansion.getIdentifier().toLowerCase(), expansion) == null; }
    public static boolean unregister(PlaceholderExpansion expansion) { return EXPANSIONS.remove(expansion.getIdentifier().toLowerCase(), expansion); }

    /** A placeholder that no expansion answers stays as it was written. */
    public static String setPlaceholders(OfflinePlayer player, String text) {
        Matcher m = PLACEHOLDER.matcher(text);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            PlaceholderExpansion expansion = EXPANSIONS.get(m.group(1).toLowerCase());
            String value = expansion == null ? null : expansion.onRequest(player, m.group(2));
            m.appendReplacement(out, Matcher.quoteReplacement(value == null ? m.group() : value));
        }
        return m.appendTail(out).toString();
    }
}
