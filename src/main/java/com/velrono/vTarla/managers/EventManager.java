/*
 * Runs timed coin-multiplier events that start either through start or from a weekly schedule. The
 * start and end epoch millis, multiplier and per-schedule fired dates are saved to event-state.yml
 * and reloaded in the constructor. A once-per-second timer calls tick, which ends expired events,
 * stops everything when events are disabled, lets schedule start due occurrences, and keeps the
 * boss bar in sync. An end value of 0 means no event.
 */
package com.velrono.vTarla.managers;

import com.velrono.vTarla.VTarla;
import com.velrono.vTarla.utils.ColorUtil;
import com.velrono.vTarla.utils.ProgressRules;
import com.velrono.vTarla.utils.StateFiles;

import java.io.File;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Persistent event lifecycle and multiplier state. Durations and scheduled
 * offsets survive restarts; notifications and effects are configurable.
 */
public class EventManager {
    private final VTarla plugin;
    private final File file;
    /**
     * These are volatile so reads from other threads see the latest values written by the server
     * thread.
     */
    private volatile long end;
    private volatile long start;
    private volatile double multiplier = 1.0;
    private BossBar bar;
    /**
     * Maps each schedule id to the ISO date of the occurrence it last fired for, so an occurrence
     * runs at most once even across restarts.
     */
    private final Map<String, String> fired = new HashMap<>();

    public EventManager(VTarla plugin) {
        this.plugin = plugin;
        file = new File(plugin.getDataFolder(), "event-state.yml");
        YamlConfiguration cfg = StateFiles.load(file);
        end = cfg.getLong("end");
        start = cfg.getLong("start");
        multiplier = cfg.getDouble("multiplier", 1.0);
        ConfigurationSection runs = cfg.getConfigurationSection("fired");
        if (runs != null)
            for (String key : runs.getKeys(false)) fired.put(key, runs.getString(key));
        Bukkit.getScheduler().runTaskTimer(plugin, this::tick, 1L, 20L);
    }

    public boolean active() {
        // Being enabled is not enough; the end time must also be in the future.
        return plugin.getConfig().getBoolean("events.enabled", true) && end > System.currentTimeMillis();
    }

    public double multiplier() {
        return active() ? multiplier : 1.0;
    }

    public long remaining() {
        // Rounds up to whole seconds: 1500 ms left gives (1500 + 999) / 1000 = 2.
        return active() ? Math.max(0, (end - System.currentTimeMillis() + 999) / 1000) : 0;
    }

    public String remainingText() {
        long seconds = remaining();
        // Minutes are not wrapped into hours, so 3725 seconds reads "62:05".
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    public void start(int minutes, double factor) {
        if (!plugin.getConfig().getBoolean("events.enabled", true))
            throw new IllegalArgumentException("Etkinlik sistemi kapalı");
        // Duration must be 1 to 525600 minutes and the factor a finite value from 1 to 1000.
        if (minutes < 1 || minutes > 525600 || !Double.isFinite(factor)
                || factor < 1 || factor > 1000)
            throw new IllegalArgumentException("Geçersiz süre/çarpan");
        if (active()) throw new IllegalArgumentException("Zaten etkinlik var");
        start = System.currentTimeMillis();
        // The long literal keeps the product from overflowing int at large minute counts.
        end = start + minutes * 60000L;
        multiplier = factor;
        // Saving happens before announcing. The immediate tick then shows the boss bar without
        // waiting up to a second.
        save();
        announce(true, minutes);
        tick();
        refreshPlayers();
    }

    public void stop(boolean announce) {
        // Checks end rather than active(), so an expired event still gets its end announcement.
        boolean was = end > 0;
        end = 0;
        start = 0;
        if (bar != null) {
            bar.removeAll();
            bar = null;
        }
        // The multiplier is reset only after announcing, so the end message's {multiplier} still
        // shows the finished event's factor.
        if (was && announce) announce(false, 0);
        multiplier = 1.0;
        save();
        refreshPlayers();
    }

    private void refreshPlayers() {
        for (Player p : Bukkit.getOnlinePlayers()) plugin.refresh(p);
    }

    private Map<String, String> values(int minutes) {
        return Map.of("multiplier", multiplier + "", "minutes", minutes + "", "remaining", remainingText());
    }

    private String format(String path, Map<String, String> vars) {
        // A missing path yields an empty string; each {key} is replaced literally.
        String text = plugin.getConfig().getString(path, "");
        for (Map.Entry<String, String> e : vars.entrySet())
            text = text.replace("{" + e.getKey() + "}", e.getValue());
        return text;
    }

    private void announce(boolean beginning, int minutes) {
        FileConfiguration cfg = plugin.getConfig();
        String phase = beginning ? "start" : "end";
        Map<String, String> vars = values(minutes);
        for (Player p : Bukkit.getOnlinePlayers()) {
            // With audience "farm", players outside the farm world get no chat, title or sound.
            if (cfg.getString("events.audience", "all").equalsIgnoreCase("farm")
                    && !p.getWorld().getName().equals(plugin.getConfigManager().getFarmWorld())) continue;
            if (cfg.getBoolean("events.chat.enabled", true))
                p.sendMessage(ColorUtil.component(format("events.chat." + phase, vars)));
            if (cfg.getBoolean("events.title.enabled", true))
                p.showTitle(net.kyori.adventure.title.Title.title(
                        ColorUtil.component(format("events.title." + phase, vars)),
                        ColorUtil.component(format("events.title." + (beginning ? "subtitle" : "end-subtitle"),
                                vars)),
                        net.kyori.adventure.title.Title.Times.times(
                                Duration.ofMillis(Math.max(0, cfg.getLong("events.title.fade-in-ticks", 10)) * 50),
                                Duration.ofMillis(Math.max(0, cfg.getLong("events.title.stay-ticks", 60)) * 50),
                                Duration.ofMillis(Math.max(0, cfg.getLong("events.title.fade-out-ticks", 20)) * 50))));
            plugin.getEffects().play(p, "event." + phase);
        }
        // The webhook is sent once per announcement, even with no players online.
        plugin.getWebhook().send("event-" + phase, vars);
    }

    public void reload() {
        // Disabling events through reload ends a running event without an announcement.
        if (!plugin.getConfig().getBoolean("events.enabled", true) && end > 0) stop(false);
        tick();
    }

    private void tick() {
        // Expiry is handled first, with an announcement, before the disabled check, which stops
        // silently.
        if (end > 0 && end <= System.currentTimeMillis()) stop(true);
        if (!plugin.getConfig().getBoolean("events.enabled", true)) {
            if (end > 0) stop(false);
            return;
        }
        schedule();
        if (!active() || !plugin.getConfig().getBoolean("events.bossbar.enabled", true)) {
            if (bar != null) {
                bar.removeAll();
                bar = null;
            }
            return;
        }
        FileConfiguration cfg = plugin.getConfig();
        BarColor color;
        try {
            color = BarColor.valueOf(cfg.getString("events.bossbar.color", "GREEN").toUpperCase(Locale.ROOT));
        } catch (Exception e) {
            color = BarColor.GREEN;
        }
        BarStyle style;
        try {
            style = BarStyle.valueOf(cfg.getString("events.bossbar.style", "SOLID").toUpperCase(Locale.ROOT));
        } catch (Exception e) {
            style = BarStyle.SOLID;
        }
        // {minutes} in the bar title is the total event length, not the time left.
        String title = ColorUtil.colorize(format("events.bossbar.title", values((int) ((end - start) / 60000))));
        if (bar == null) bar = Bukkit.createBossBar(title, color, style);
        else {
            if (!bar.getTitle().equals(title)) bar.setTitle(title);
            bar.setColor(color);
            bar.setStyle(style);
        }
        bar.setProgress(
                Math.clamp((double) (end - System.currentTimeMillis()) / Math.max(1, end - start), 0, 1));
        for (Player p : Bukkit.getOnlinePlayers()) updatePlayer(p);
    }

    public void updatePlayer(Player p) {
        if (bar == null) return;
        // Only players in the farm world see the bar while the event is active; everyone else is
        // removed from it.
        if (active() && p.getWorld().getName().equals(plugin.getConfigManager().getFarmWorld())) {
            if (!bar.getPlayers().contains(p)) bar.addPlayer(p);
        } else bar.removePlayer(p);
    }

    public void removePlayer(Player p) {
        if (bar != null) bar.removePlayer(p);
    }

    private void schedule() {
        FileConfiguration cfg = plugin.getConfig();
        if (!cfg.getBoolean("events.scheduler.enabled", true)) return;
        ConfigurationSection schedules = cfg.getConfigurationSection("events.scheduler.schedules");
        if (schedules == null) return;
        ZoneId zone;
        try {
            zone = ZoneId.of(cfg.getString("events.timezone", "Europe/Istanbul"));
        } catch (Exception e) {
            plugin.getLogger().warning("Etkinlik saat dilimi geçersiz: " + cfg.getString("events.timezone"));
            return;
        }
        ZonedDateTime now = ZonedDateTime.now(zone);
        for (String id : schedules.getKeys(false)) {
            if (!schedules.getBoolean(id + ".enabled", true)) continue;
            try {
                LocalTime time = LocalTime.parse(schedules.getString(id + ".time", "20:00"),
                        DateTimeFormatter.ofPattern("HH:mm"));
                LocalDate date = now.toLocalDate();
                // The occurrence is today's time unless that is still ahead, in which case
                // yesterday's is used. A 23:30 schedule checked at 00:10 therefore belongs to the
                // previous day, and days are checked against that day.
                ZonedDateTime at = date.atTime(time).atZone(zone);
                if (now.isBefore(at)) {
                    date = date.minusDays(1);
                    at = date.atTime(time).atZone(zone);
                }
                // Day names are compared case-sensitively against DayOfWeek names such as MONDAY.
                if (!schedules.getStringList(id + ".days").contains(date.getDayOfWeek().name())) continue;
                int minutes = schedules.getInt(id + ".duration-minutes", 30);
                double factor = schedules.getDouble(id + ".multiplier",
                        cfg.getDouble("events.multiplier", 2.0));
                if (minutes < 1 || minutes > 525600 || !Double.isFinite(factor)
                        || factor < 1 || factor > 1000) continue;
                String occurrence = date.toString();
                if (occurrence.equals(fired.get(id))
                        || !ProgressRules.inWindow(now.toInstant(), at.toInstant(), minutes)) continue;
                // The occurrence is marked fired before checking for a running event, so one that
                // overlaps an active event is used up rather than started later.
                fired.put(id, occurrence);
                save();
                if (active()) continue;
                // Start is the scheduled time, not now, so a late start keeps the original end.
                start = at.toInstant().toEpochMilli();
                end = start + minutes * 60000L;
                multiplier = factor;
                save();
                // The announced minutes are the time left rounded up; 10 min 30 s left announces
                // 11.
                announce(true, (int) Math.max(1, (end - System.currentTimeMillis() + 59999) / 60000));
                refreshPlayers();
            } catch (Exception e) {
                // A bad time or other failure skips only this schedule id and logs it.
                plugin.getLogger().warning("Etkinlik takvimi geçersiz: " + id);
            }
        }
    }

    public void save() {
        YamlConfiguration cfg = new YamlConfiguration();
        cfg.set("start", start);
        cfg.set("end", end);
        cfg.set("multiplier", multiplier);
        fired.forEach((k, v) -> cfg.set("fired." + k, v));
        // The text is built on the calling thread; only the file write is passed to the SQLite
        // manager's execute.
        String text = cfg.saveToString();
        plugin.getSqLiteManager().execute(() -> StateFiles.write(file, text));
    }

    public void close() {
        if (bar != null) {
            bar.removeAll();
        }
        save();
    }
}
