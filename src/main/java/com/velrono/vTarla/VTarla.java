/*
 * Bootstraps the plugin: it builds every manager in a fixed order, registers the listeners, the
 * "tarla" command and, when PlaceholderAPI is present, the placeholder expansion. It then serves
 * as the shared hub those parts reach through its getters. A one-second timer rebuilds a
 * per-player snapshot of placeholder values, which the expansion reads instead of querying
 * managers on each request. format and message do token substitution for outgoing text. Shutdown
 * tears things down in reverse and tolerates managers that were never built.
 */
package com.velrono.vTarla;

import com.velrono.vTarla.api.TarlaExpansion;
import com.velrono.vTarla.commands.TarlaCommand;
import com.velrono.vTarla.config.ConfigManager;
import com.velrono.vTarla.database.SQLiteManager;
import com.velrono.vTarla.listeners.ConnectionListener;
import com.velrono.vTarla.listeners.CropListener;
import com.velrono.vTarla.listeners.MenuListener;
import com.velrono.vTarla.managers.BossBarManager;
import com.velrono.vTarla.managers.BreakLimitManager;
import com.velrono.vTarla.managers.CaptchaManager;
import com.velrono.vTarla.managers.CoinManager;
import com.velrono.vTarla.managers.CropManager;
import com.velrono.vTarla.managers.DiscountManager;
import com.velrono.vTarla.managers.DisplayManager;
import com.velrono.vTarla.managers.EffectManager;
import com.velrono.vTarla.managers.EventManager;
import com.velrono.vTarla.managers.LeaderboardManager;
import com.velrono.vTarla.managers.MenuManager;
import com.velrono.vTarla.managers.MultiplierManager;
import com.velrono.vTarla.managers.PlayerData;
import com.velrono.vTarla.managers.ProgressManager;
import com.velrono.vTarla.managers.WebhookManager;
import com.velrono.vTarla.menus.TarlaMenu;
import com.velrono.vTarla.utils.ColorUtil;
import com.velrono.vTarla.utils.TaskManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public final class VTarla extends JavaPlugin {

    private static VTarla instance;
    private ConfigManager configManager;
    private SQLiteManager database;
    private CoinManager coins;
    private CropManager crops;
    private DisplayManager display;
    private BossBarManager bossbar;
    private MultiplierManager multipliers;
    private DiscountManager discounts;
    private LeaderboardManager leaderboard;
    private MenuManager menus;
    private BreakLimitManager breakLimit;
    private ProgressManager progress;
    private EffectManager effects;
    private WebhookManager webhook;
    private EventManager events;
    private CaptchaManager captcha;
    /**
     * Each player's entry is an immutable map that is replaced whole, never edited, so a reader
     * sees either the old snapshot or the new one, never a half-built map.
     */
    private final Map<UUID, Map<String, String>> placeholders = new ConcurrentHashMap<>();
    private TarlaExpansion expansion;

    @Override
    public void onEnable() {
        // Set before anything else so getInstance returns this plugin from the start of enabling;
        // it is null before onEnable runs.
        instance = this;
        TaskManager.init(this);
        // Any exception here is logged and the plugin disables itself. Fields built before the
        // failure stay set and later ones stay null, which is why onDisable null-checks each
        // manager.
        try {
            configManager = new ConfigManager(this);
            database = new SQLiteManager(this);
            database.connect();
            coins = new CoinManager(this);
            multipliers = new MultiplierManager(this);
            discounts = new DiscountManager(this);
            effects = new EffectManager(this);
            webhook = new WebhookManager(this);
            progress = new ProgressManager(this);
            menus = new MenuManager(this);
            captcha = new CaptchaManager(this);
            breakLimit = new BreakLimitManager(this);
            crops = new CropManager(this);
            events = new EventManager(this);
            display = new DisplayManager(this);
            bossbar = new BossBarManager(this);
            leaderboard = new LeaderboardManager(this);

            PluginManager pm = getServer().getPluginManager();
            pm.registerEvents(new MenuListener(), this);
            pm.registerEvents(new ConnectionListener(this), this);
            pm.registerEvents(new CropListener(this), this);
            // CaptchaManager and BreakLimitManager are registered directly, so they are themselves
            // event listeners.
            pm.registerEvents(captcha, this);
            pm.registerEvents(breakLimit, this);

            TarlaCommand command = new TarlaCommand(this);
            Objects.requireNonNull(getCommand("tarla")).setExecutor(command);
            getCommand("tarla").setTabCompleter(command);

            // expansion stays null without PlaceholderAPI, hence the null check in onDisable.
            if (pm.getPlugin("PlaceholderAPI") != null) {
                expansion = new TarlaExpansion(this);
                expansion.register();
            }
            // Players already online when the plugin enables never fire a join, so their data is
            // loaded here.
            for (Player p : Bukkit.getOnlinePlayers()) coins.loadPlayer(p);
            // Starts after 20 ticks and repeats every 20 ticks, about once a second, so
            // placeholder values can lag by up to that long.
            Bukkit.getScheduler().runTaskTimer(this, () -> { for(Player p : Bukkit.getOnlinePlayers()) updatePlaceholders(p); }, 20L, 20L);
            getLogger().info("vTarla " + getDescription().getVersion() + " hazır.");
        } catch (Exception e) {
            getLogger().log(Level.SEVERE, "vTarla başlatılamadı", e);
            getServer().getPluginManager().disablePlugin(this);
        }
    }

    @Override
    public void onDisable() {
        // Cancelled first so the placeholder timer cannot run against managers being closed below.
        Bukkit.getScheduler().cancelTasks(this);
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.getOpenInventory().getTopInventory().getHolder() instanceof TarlaMenu) p.closeInventory();
        }
        if (expansion != null) expansion.unregister();
        if (bossbar != null) bossbar.removeAll();
        if (events != null) events.close();
        if (crops != null) crops.save();
        if (coins != null) coins.saveAllOnlinePlayers();
        if (webhook != null) webhook.close();
        // The database disconnect comes last, after crops and coins have been saved and the other
        // managers closed.
        if (database != null) database.disconnect();
    }

    @Override
    public org.bukkit.configuration.file.FileConfiguration getConfig() {
        // Until ConfigManager exists, for example while its own constructor runs, reads fall back
        // to Bukkit's default config. After that every getConfig call goes through ConfigManager.
        return configManager == null ? super.getConfig() : configManager.getConfig();
    }

    @Override
    public void saveConfig() {
        if (configManager == null) super.saveConfig(); else configManager.saveConfig();
    }

    public void reloadAll() {
        // The config is reloaded first so the manager reloads that follow read the new values.
        configManager.reloadConfig();
        menus.reload();
        progress.reload();
        events.reload();
        captcha.reload();
        discounts.reload();
        for (Player p : Bukkit.getOnlinePlayers()) {
            // Open plugin menus are closed because their contents came from the old config.
            if (p.getOpenInventory().getTopInventory().getHolder() instanceof TarlaMenu) p.closeInventory();
            refresh(p);
        }
    }

    public void refresh(Player p) {
        // Skips players whose data is not loaded. display and bossbar may still be null if this is
        // called while onEnable is part-way through.
        if (coins == null || !coins.isLoaded(p)) return;
        if (display != null) display.update(p);
        if (bossbar != null) bossbar.update(p);
        updatePlaceholders(p);
    }

    private void updatePlaceholders(Player p) {
        if (coins == null || !coins.isLoaded(p)) return;
        PlayerData d = coins.getPlayerData(p);
        Map<String, String> values = new HashMap<>();
        values.put("coins", "" + d.getCoins());
        values.put("broken", "" + d.getTotalCropsBroken());
        values.put("level", "" + d.getLevel());
        values.put("xp", "" + d.getXp());
        // With no ProgressManager, next is 0, which makes level_progress report 100 below.
        long next = progress == null ? 0 : progress.nextXp(p);
        values.put("next_level_xp", "" + next);
        values.put("xp_remaining", "" + Math.max(0, next - d.getXp()));
        // Percentage capped at 100, for example xp 50 with next 200 gives "25.0". A next of 0
        // gives "100" and avoids dividing by zero.
        values.put("level_progress", next == 0 ? "100" : "" + Math.min(100D, d.getXp()*100D/next));
        values.put("multiplier_tier", d.getMultiplierTier().equals("none") ? "Yok" : d.getMultiplierTier());
        values.put("multiplier_value", "" + multipliers.getMultiplier(p));
        // The personal multiplier times the event multiplier, with 1 when there is no
        // EventManager, for example 1.5 × 2.0 = "3.0".
        values.put("total_multiplier", "" + (multipliers.getMultiplier(p) * (events == null ? 1D : events.multiplier())));
        // Whole seconds left, truncated and clamped at 0, for example an expiry 90,500 ms ahead
        // gives 90.
        values.put("multiplier_remaining", "" + Math.max(0, (d.getMultiplierExpire()-System.currentTimeMillis())/1000L));
        values.put("discount", "" + discounts.getCurrentDiscount());
        values.put("captcha_required", "" + (captcha != null && captcha.required(p)));
        if (progress != null) {
            for (String period : java.util.List.of("daily","weekly","monthly")) {
                values.put("quests_" + period + "_completed", "" + progress.completed(p, period));
                var sec = getConfig().getConfigurationSection("quests." + period);
                if (sec != null) for (String id : sec.getKeys(false)) {
                    // Requests are lower-cased, so the key is too.
                    String key = "quest_" + period + "_" + id.toLowerCase(java.util.Locale.ROOT);
                    values.put(key + "_progress", "" + progress.progress(p, period, id));
                    // The target is never below 1 and defaults to 1 when the quest has none
                    // configured.
                    values.put(key + "_target", "" + Math.max(1, sec.getLong(id + ".target", 1)));
                    values.put(key + "_claimed", "" + progress.claimed(p, period, id));
                }
            }
        }
        // Map.copyOf freezes the values before they replace the previous snapshot.
        placeholders.put(p.getUniqueId(), Map.copyOf(values));
    }

    /**
     * Unknown players, such as those not yet updated or already forgotten, get an empty map, so
     * lookups return null.
     */
    public Map<String,String> placeholderSnapshot(UUID id) { return placeholders.getOrDefault(id, Map.of()); }
    public void forget(Player p) { placeholders.remove(p.getUniqueId()); }

    /**
     * Each token is a literal replacement and unknown braces are left as they are. A null input
     * gives "". {multiplier} uses the same product as total_multiplier.
     */
    public String format(Player p, String input) {
        if (input == null) return "";
        PlayerData d = coins.getPlayerData(p);
        return input.replace("{player}", p.getName())
                .replace("{coins}", "" + d.getCoins())
                .replace("{broken}", "" + d.getTotalCropsBroken())
                .replace("{multiplier}", "" + (multipliers.getMultiplier(p)*(events == null ? 1D : events.multiplier())))
                .replace("{discount}", "" + discounts.getCurrentDiscount())
                .replace("{level}", "" + d.getLevel())
                .replace("{xp}", "" + d.getXp())
                .replace("{next_xp}", "" + (progress == null ? 0 : progress.nextXp(p)))
                .replace("{event_remaining}", events == null ? "00:00" : events.remainingText())
                .replace("{event_multiplier}", events == null ? "1.0" : "" + events.multiplier());
    }

    public void message(CommandSender p, String key) { message(p, key, Map.of()); }
    public void message(CommandSender p, String key, Map<String,String> vars) {
        // A missing key yields an empty string, and that empty message is still sent.
        String text = getConfig().getString("messages." + key, "");
        // {prefix} is replaced before vars, so a prefix containing, say, {name} is then filled
        // from vars, but a var value containing {prefix} is not expanded.
        text = text.replace("{prefix}", configManager.getPrefix());
        for (var e : vars.entrySet()) text = text.replace("{" + e.getKey() + "}", e.getValue());
        p.sendMessage(ColorUtil.component(text));
    }

    public static VTarla getInstance() { return instance; }
    public ConfigManager getConfigManager() { return configManager; }
    public SQLiteManager getSqLiteManager() { return database; }
    public CoinManager getCoinManager() { return coins; }
    public CropManager getCropManager() { return crops; }
    public DisplayManager getDisplayManager() { return display; }
    public BossBarManager getBossBarManager() { return bossbar; }
    public MultiplierManager getMultiplierManager() { return multipliers; }
    public DiscountManager getDiscountManager() { return discounts; }
    public LeaderboardManager getLeaderboardManager() { return leaderboard; }
    public MenuManager getMenuManager() {return menus;}
    public BreakLimitManager getBreakLimitManager() {return breakLimit;}
    public ProgressManager getProgress() { return progress; }
    public EffectManager getEffects() { return effects; }
    public WebhookManager getWebhook() { return webhook; }
    public EventManager getEvents() { return events; }
    public CaptchaManager getCaptcha() { return captcha; }
}
