/*
 * Routes one command three ways. Admin subcommands change coins, the discount, XP, levels and
 * timed events. "help" or "yardim" prints lines from the config. Every other word opens a menu for
 * a player whose data has loaded. All admin branches share one try block: parse failures, negative
 * amounts and overflow report the usage message, and any other exception is logged. Menu routes
 * first wait for the player's data and any due captcha, then check the feature's enabled flag. Tab
 * completion offers the admin words and online player names only to senders with the admin
 * permission.
 */
package com.velrono.vTarla.commands;

import com.velrono.vTarla.VTarla;
import com.velrono.vTarla.managers.PlayerData;
import com.velrono.vTarla.menus.LeaderboardMenu;
import com.velrono.vTarla.menus.LevelMenu;
import com.velrono.vTarla.menus.MainMenu;
import com.velrono.vTarla.menus.MarketMenu;
import com.velrono.vTarla.menus.MultiplierMenu;
import com.velrono.vTarla.menus.ProfileMenu;
import com.velrono.vTarla.menus.QuestMenu;
import com.velrono.vTarla.utils.ColorUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class TarlaCommand implements CommandExecutor, TabCompleter {
    private final VTarla plugin;

    public TarlaCommand(VTarla plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // With no arguments the subcommand defaults to "menu". Lowercasing with Locale.ROOT keeps
        // the matching the same whatever the server locale is.
        String sub = args.length == 0 ? "menu" : args[0].toLowerCase(Locale.ROOT);
        // The admin permission is checked before any argument is parsed, so a sender without it
        // gets no-permission and never sees usage errors.
        if (Set.of("reload", "coin", "indirim", "xp", "seviye", "etkinlik").contains(sub)) {
            if (!sender.hasPermission("vtarla.admin")) { plugin.message(sender, "no-permission"); return true; }
            try {
                switch (sub) {
                    case "reload" -> { plugin.reloadAll(); plugin.message(sender, "reload-success"); }
                    case "indirim" -> {
                        // "kaldir" clears the discount by setting it to 0. "set" needs exactly one
                        // number, so "indirim set 20" passes 20. NumberFormatException is an
                        // IllegalArgumentException, so a bad number also reaches the usage
                        // message.
                        if (args.length == 2 && args[1].equalsIgnoreCase("kaldir")) plugin.getDiscountManager().setDiscount(0);
                        else if (args.length == 3 && args[1].equalsIgnoreCase("set"))
                            plugin.getDiscountManager().setDiscount(Integer.parseInt(args[2]));
                        else throw new IllegalArgumentException();
                    }
                    case "etkinlik" -> {
                        // "bitir" stops the running event. "baslat" takes an optional duration and
                        // multiplier and falls back to the config values, or to 30 minutes and 2.0
                        // when those keys are absent.
                        if (args.length == 2 && args[1].equalsIgnoreCase("bitir")) plugin.getEvents().stop(true);
                        else if (args.length >= 2 && args.length <= 4 && args[1].equalsIgnoreCase("baslat")) {
                            int duration = args.length >= 3 ? Integer.parseInt(args[2]) : plugin.getConfig().getInt("events.duration-minutes", 30);
                            double multiplier = args.length >= 4 ? Double.parseDouble(args[3]) : plugin.getConfig().getDouble("events.multiplier", 2.0);
                            plugin.getEvents().start(duration, multiplier);
                        } else throw new IllegalArgumentException();
                    }
                    // Covers coin, xp and seviye, which all take "<sub> <action> <player>
                    // <amount>", hence exactly four arguments.
                    default -> {
                        if (args.length != 4) throw new IllegalArgumentException();
                        Player target = Bukkit.getPlayerExact(args[2]);
                        if (target == null) { plugin.message(sender, "player-not-found"); return true; }
                        // The target's data must be cached before it can change, because
                        // getPlayerData throws for a player who is not loaded.
                        if (!plugin.getCoinManager().isLoaded(target)) { plugin.message(sender, "loading"); return true; }
                        long amount = Long.parseLong(args[3]);
                        // Negative amounts are rejected for every action, so "ver" can never
                        // subtract.
                        if (amount < 0) throw new IllegalArgumentException();
                        if (sub.equals("coin")) {
                            if (args[1].equalsIgnoreCase("ver")) plugin.getCoinManager().addCoins(target, amount);
                            else if (args[1].equalsIgnoreCase("sil") || args[1].equalsIgnoreCase("al"))
                                plugin.getCoinManager().removeCoins(target, amount);
                            else throw new IllegalArgumentException();
                        } else {
                            // XP and level changes are refused while levels are disabled; coin
                            // changes above are not.
                            if (!plugin.getConfig().getBoolean("levels.enabled", true)) { plugin.message(sender, "disabled"); return true; }
                            PlayerData d = plugin.getCoinManager().getPlayerData(target);
                            if (sub.equals("xp")) {
                                if (args[1].equalsIgnoreCase("ver")) plugin.getProgress().addXp(target, amount);
                                else throw new IllegalArgumentException();
                            } else {
                                // "ver" adds to the current level and "set" replaces it. A level
                                // of 5 with amount 3 gives 8 or 3 respectively. addExact and
                                // toIntExact throw ArithmeticException on overflow, which is
                                // reported as usage.
                                long level = args[1].equalsIgnoreCase("ver") ? Math.addExact(d.getLevel(), amount) : amount;
                                if (args[1].equalsIgnoreCase("ver") || args[1].equalsIgnoreCase("set"))
                                    plugin.getProgress().setLevel(target, Math.toIntExact(level));
                                else throw new IllegalArgumentException();
                            }
                        }
                        // The change is saved at once and the player's display refreshed, rather
                        // than waiting for the periodic autosave.
                        plugin.getCoinManager().saveNow(target);
                        plugin.refresh(target);
                    }
                }
                // Only reached when the switch completes; the early returns for a missing, loading
                // or disabled target skip it.
                plugin.message(sender, "admin-success");
            } catch (IllegalArgumentException | ArithmeticException e) {
                plugin.message(sender, "admin-usage");
            } catch (Exception e) {
                plugin.message(sender, "operation-failed");
                plugin.getLogger().log(Level.WARNING, "Yönetim işlemi başarısız", e);
            }
            return true;
        }

        if (sub.equals("help") || sub.equals("yardim")) {
            for (String line : plugin.getConfig().getStringList("messages.help"))
                sender.sendMessage(ColorUtil.component(line));
            return true;
        }

        if (sender instanceof Player p) {
            // An unloaded player gets the loading message first. While a captcha is due, every
            // menu route opens the challenge instead of the menu.
            if (!plugin.getCoinManager().isLoaded(p)) { plugin.message(sender, "loading"); return true; }
            if (plugin.getCaptcha().required(p)) { plugin.getCaptcha().open(p); return true; }
            switch (sub) {
                // The main and profile menus open without any feature flag; the others are gated
                // through enabled().
                case "menu" -> new MainMenu(p, plugin).open();
                case "profil", "stats" -> new ProfileMenu(p, plugin).open();
                case "market" -> { if (enabled(p, "market")) new MarketMenu(p, plugin).open(); }
                case "carpan", "çarpan" -> { if (enabled(p, "multiplier")) new MultiplierMenu(p, plugin).open(); }
                case "siralama", "sıralama", "top" -> { if (enabled(p, "leaderboard")) new LeaderboardMenu(p, plugin).open(); }
                case "gorev", "görev", "gorevler" -> { if (enabled(p, "quests")) new QuestMenu(p, plugin, null, 0).open(); }
                case "seviyeler" -> { if (enabled(p, "levels")) new LevelMenu(p, plugin, 0).open(); }
                default -> plugin.message(p, "unknown-command");
            }
            return true;
        }
        plugin.message(sender, "must-be-player");
        return true;
    }

    /**
     * Returns true when "<key>.enabled" is true or absent; otherwise it tells the player the
     * feature is disabled.
     */
    private boolean enabled(Player p, String key) {
        if (plugin.getConfig().getBoolean(key + ".enabled", true)) return true;
        plugin.message(p, "disabled");
        return false;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command c, String alias, String[] args) {
        List<String> options = new ArrayList<>();
        if (args.length == 1) {
            // Only one alias of each menu is suggested; "menu", "stats", "çarpan" and the other
            // aliases still work when typed.
            options.addAll(List.of("profil", "market", "carpan", "siralama", "gorevler", "seviyeler", "yardim"));
            if (sender.hasPermission("vtarla.admin")) options.addAll(List.of("reload", "coin", "indirim", "xp", "seviye", "etkinlik"));
        } else if (sender.hasPermission("vtarla.admin")) {
            // Suggests the second-argument actions for each admin subcommand; any other first word
            // gets no suggestions.
            if (args.length == 2) options.addAll(switch (args[0].toLowerCase(Locale.ROOT)) { case "coin" -> List.of("ver", "sil"); case "xp" -> List.of("ver"); case "seviye" -> List.of("ver", "set"); case "etkinlik" -> List.of("baslat", "bitir"); case "indirim" -> List.of("set", "kaldir"); default -> List.of(); });
            else if (args.length == 3 && Set.of("coin", "xp", "seviye").contains(args[0].toLowerCase(Locale.ROOT))) for (Player p : Bukkit.getOnlinePlayers()) options.add(p.getName());
        }
        // The last typed argument filters the suggestions as a case-insensitive prefix. For an
        // admin, "se" keeps both "seviyeler" and "seviye".
        String prefix = args[args.length - 1].toLowerCase(Locale.ROOT);
        return options.stream().filter(s -> s.toLowerCase(Locale.ROOT).startsWith(prefix)).toList();
    }
}
