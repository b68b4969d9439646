/*
 * Stand-in of the Paper 1.21.1 server (not the real server): it loads the plug-in jars in plugins/, runs the scheduler on
 * one main thread at 20 ticks a second, hands events to listeners and takes console lines that play the part of players.
 * Only what vTarla needs from a host is here; it prints what a person would see, one line each.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import me.clip.placeholderapi.PlaceholderAPI;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.Ageable;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public final class StandInServer implements Server, PluginManager, BukkitScheduler, ConsoleCommandSender {
    private record Handle(Plugin plugin, Listener listener, Method method, Class<?> type, EventPriority priority, boolean ignoreCancelled) { }

    private final class Task implements BukkitTask {
        private final Plugin plugin;
        private final Runnable body;
        private final long period;
        private long next;
        private volatile boolean cancelled;
        Task(Plugin plugin, Runnable body, long delay, long period) { this.plugin = plugin; this.body = body; this.period = period; next = tick + Math.max(1, delay); }
        @Override public void cancel() { cancelled = true; }
    }

    /** PlaceholderAPI counts as installed, so plug-ins register their expansions with its stand-in. */
    private static final Plugin PLACEHOLDER_API = new Plugin() {
        @Override public String getName() { return "PlaceholderAPI"; }
        @Override public boolean isEnabled() { return true; }
    };

    private final File folder;
    private final Consumer<String> out;
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final Map<String, StandInWorld> worlds = new HashMap<>();
    private final List<Handle> handlers = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private final Queue<Task> added = new ConcurrentLinkedQueue<>();
    private volatile long tick;
    private boolean running = true;

    /** folder is the server's working folder; out receives every printed line. */
    public StandInServer(File folder, Consumer<String> out) {
        this.folder = folder;
        this.out = out;
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("."), System.out::println);
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (Exception ignored) {
            }
            lines.add("stop");
        }, "Console");
        reader.setDaemon(true);
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        // Jars are loaded in the order listFiles gives; Paper orders them by their declared
        // dependencies.
        if (jars != null) for (File jar : jars) server.load(jar);
        reader.start();
        while (server.running) {
            long start = System.nanoTime();
            server.tick();
            for (String line; server.running && (line = lines.poll()) != null; ) server.line(line);
            Thread.sleep(Math.max(0, 50 - (System.nanoTime() - start) / 1_000_000));
        }
        System.exit(0);
    }

    void print(String line) { synchronized (out) { out.accept(line); } }

    static String plain(Component text) { return PlainTextComponentSerializer.plainText().serialize(text); }
    static String plain(String legacy) { return plain(LegacyComponentSerializer.legacySection().deserialize(legacy)); }
    static String where(Location at) { return String.format(Locale.ROOT, "%.1f %.1f %.1f", at.getX(), at.getY(), at.getZ()); }
    static String describe(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        String text = item.getType() + (item.getAmount() > 1 ? " x" + item.getAmount() : "");
        if (meta != null && meta.displayName() != null) text += " \"" + plain(meta.displayName()) + "\"";
        if (meta != null && meta.lore() != null && !meta.lore().isEmpty())
            text += " [" + meta.lore().stream().map(StandInServer::plain).collect(Collectors.joining(" | ")) + "]";
        return text;
    }

    /** Loads a plug-in from a jar or a folder of classes, as Paper loads the jars in plugins/, and enables it. */
    public JavaPlugin load(File source) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[]{source.toURI().toURL()}, getClass().getClassLoader());
        PluginDescriptionFile description;
        try (InputStream in = Objects.requireNonNull(loader.findResource("plugin.yml"), "no plugin.yml in " + source).openStream()) {
            description = new PluginDescriptionFile(in);
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override public void publish(LogRecord r) {
                print("[" + description.getName() + "] " + (r.getLevel() == Level.INFO ? "" : r.getLevel() + ": ") + r.getMessage()
                        + (r.getThrown() == null ? "" : " (" + r.getThrown() + ")"));
                if (r.getThrown() != null) r.getThrown().printStackTrace();
            }
            @Override public void flush() { }
            @Override public void close() { }
        });
        plugin.init(this, description, new File(folder, "plugins/" + description.getName()), logger);
        description.getCommands().forEach((name, values) -> {
            Object aliases = values == null ? null : values.get("aliases");
            // Only a list of aliases is read here; Bukkit also accepts a single alias written as
            // text.
            List<String> names = aliases instanceof List<?> list ? list.stream().map(String::valueOf).toList() : List.of();
            PluginCommand command = new PluginCommand(name, plugin);
            // Unlike Bukkit, no label prefixed with the plug-in's name and a colon is added, and a
            // later plug-in's command name replaces an earlier one.
            commands.put(name.toLowerCase(Locale.ROOT), command);
            for (String alias : names) commands.putIfAbsent(alias.toLowerCase(Locale.ROOT), command);
        });
        plugins.add(plugin);
        // Enabling fires no PluginEnableEvent here, and there is no onLoad step before it, unlike
        // Paper.
        plugin.setEnabled(true);
        return plugin;
    }

    /** Runs one console line on the calling thread, which is the main thread. */
    public void line(String line) {
        String[] a = line.trim().split("\\s+");
        String rest = a.length > 2 ? line.trim().split("\\s+", 3)[2] : "";
        try {
            switch (a[0]) {
                case "" -> { }
                case "join" -> join(a[1], a.length > 2 ? a[2] : "world");
                case "quit" -> quit(player(a[1]));
                case "op" -> player(a[1]).op = true;
                case "tp" -> {
                    StandInPlayer p = player(a[1]);
                    World from = p.getWorld();
                    p.moveTo(new Location(world(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]), Double.parseDouble(a[5])));
                    // No cancellable PlayerTeleportEvent is fired before the move, as Paper does
                    // for a teleport.
                    if (from != p.getWorld()) callEvent(new PlayerChangedWorldEvent(p));
                }
                case "crop" -> {
                    Block b = world(a[1]).getBlockAt(Integer.parseInt(a[2]), Integer.parseInt(a[3]), Integer.parseInt(a[4]));
                    b.setType(Material.valueOf(a[5].toUpperCase(Locale.ROOT)));
                    if (b.getBlockData() instanceof Ageable age) { age.setAge(Integer.parseInt(a[6])); b.setBlockData(age, false); }
                    print(b.toString());
                }
                case "block" -> print(world(a[1]).getBlockAt(Integer.parseInt(a[2]), Integer.parseInt(a[3]), Integer.parseInt(a[4])).toString());
                case "break" -> {
                    StandInPlayer p = player(a[1]);
                    Block b = p.getWorld().getBlockAt(Integer.parseInt(a[2]), Integer.parseInt(a[3]), Integer.parseInt(a[4]));
                    BlockBreakEvent event = new BlockBreakEvent(b, p);
                    callEvent(event);
                    // A break that goes ahead only turns the block to air here; Paper also drops
                    // its items.
                    if (event.isCancelled()) print("[" + p.getName() + "] break cancelled, the block stays: " + b);
                    else { print("[" + p.getName() + "] broke " + b); b.setType(Material.AIR); }
                }
                case "click" -> {
                    StandInPlayer p = player(a[1]);
                    int slot = Integer.parseInt(a[2]);
                    InventoryView view = p.getOpenInventory();
                    InventoryClickEvent event = new InventoryClickEvent(view, slot);
                    callEvent(event);
                    Inventory top = view.getTopInventory();
                    // A click that nothing cancels takes the item out of the clicked slot.
                    if (!event.isCancelled() && slot >= 0 && slot < top.getSize() && top.getItem(slot) != null) {
                        print("[" + p.getName() + "] took " + describe(top.getItem(slot)) + " from slot " + slot);
                        top.setItem(slot, null);
                    }
                }
                case "as" -> dispatchCommand(player(a[1]), rest);
                case "papi" -> print(PlaceholderAPI.setPlaceholders(player(a[1]), rest));
                case "wait" -> waitTicks(Math.round(Double.parseDouble(a[1]) * 20));
                case "stop" -> stop();
                default -> dispatchCommand(this, line.trim());
            }
        } catch (RuntimeException e) {
            print("error in '" + line + "': " + e);
        }
    }

    private StandInWorld world(String name) { return worlds.computeIfAbsent(name, n -> new StandInWorld(this, n)); }

    private StandInPlayer player(String name) {
        StandInPlayer p = (StandInPlayer) getPlayerExact(name);
        if (p == null) throw new IllegalArgumentException("no player " + name + " online");
        return p;
    }

    private void join(String name, String world) {
        if (getPlayerExact(name) != null) throw new IllegalArgumentException(name + " is already online");
        StandInPlayer p = new StandInPlayer(this, name, new Location(world(world), 0.5, 64, 0.5));
        players.put(name.toLowerCase(Locale.ROOT), p);
        print(name + " joined " + world);
        callEvent(new PlayerJoinEvent(p));
    }

    private void quit(StandInPlayer p) {
        p.closeInventory();
        callEvent(new PlayerQuitEvent(p));
        players.remove(p.getName().toLowerCase(Locale.ROOT));
        p.online = false;
        print(p.getName() + " left");
    }

    /** Lets ticks go on for the given number, at 20 a second. */
    public void waitTicks(long count) {
        long next = System.nanoTime();
        for (long i = 0; i < count; i++) {
            next += 50_000_000L;
            tick();
            long sleep = (next - System.nanoTime()) / 1_000_000;
            if (sleep > 0) try { Thread.sleep(sleep); } catch (InterruptedException e) { Thread.currentThread().interrupt(); return; }
        }
    }

    /** One server tick: every task that is due runs, in the order it was scheduled. */
    public void tick() {
        tick++;
        for (Task t; (t = added.poll()) != null; ) tasks.add(t);
        for (Task t : List.copyOf(tasks)) {
            if (!t.cancelled && t.next <= tick) {
                try { t.body.run(); } catch (Throwable e) { print("task of " + t.plugin.getName() + " failed: " + e); e.printStackTrace(); }
                if (t.period > 0) t.next = tick + t.period; else t.cancelled = true;
            }
            if (t.cancelled) tasks.remove(t);
        }
    }

    /** Disables every plug-in, last loaded first, and ends the main loop. */
    public void stop() {
        for (int i = plugins.size() - 1; i >= 0; i--) disablePlugin(plugins.get(i));
        running = false;
        print("server stopped");
    }

    // Server

    @Override public BukkitScheduler getScheduler() { return this; }
    @Override public PluginManager getPluginManager() { return this; }
    /**
     * A copy taken now; Paper returns a live unmodifiable view.
     */
    @Override public Collection<? extends Player> getOnlinePlayers() { return List.copyOf(players.values()); }
    @Override public Player getPlayerExact(String name) { return players.get(name.toLowerCase(Locale.ROOT)); }
    @Override public World getWorld(UUID uid) { return worlds.values().stream().filter(w -> w.getUID().equals(uid)).findFirst().orElse(null); }
    @Override public ConsoleCommandSender getConsoleSender() { return this; }
    @Override public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase(Locale.ROOT)); }
    @Override public Inventory createInventory(InventoryHolder owner, int size, String title) {
        if (size < 9 || size > 54 || size % 9 != 0) throw new IllegalArgumentException("Size for custom inventory must be a multiple of 9 between 9 and 54 slots (got " + size + ")");
        return new Inv(owner, size, plain(title));
    }
    /**
     * The flags are ignored here, unlike Paper.
     */
    @Override public BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags) { return new Bar(title, color, style); }

    /** A plug-in command runs; any other command is the server's own, which the stand-in does not rebuild: it is printed. */
    @Override public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.trim().split("\\s+");
        PluginCommand command = getPluginCommand(parts[0]);
        // No permission check or usage message happens on the way, unlike Bukkit's PluginCommand.
        if (command != null) return command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        if (sender == this) print("server command: " + commandLine);
        else sender.sendMessage("Unknown command. Type \"/help\" for help.");
        return false;
    }

    // PluginManager

    @Override public Plugin getPlugin(String name) {
        if (name.equals(PLACEHOLDER_API.getName())) return PLACEHOLDER_API;
        return plugins.stream().filter(p -> p.getName().equals(name)).findFirst().orElse(null);
    }

    @Override public void registerEvents(Listener listener, Plugin plugin) {
        Set<Method> methods = new LinkedHashSet<>(Arrays.asList(listener.getClass().getMethods()));
        methods.addAll(Arrays.asList(listener.getClass().getDeclaredMethods()));
        for (Method m : methods) {
            EventHandler h = m.getAnnotation(EventHandler.class);
            // An annotated method with a wrong signature is skipped silently here, where Bukkit
            // logs it as invalid; bridge and synthetic methods, which Bukkit skips, are not
            // skipped here.
            if (h == null || m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) continue;
            m.setAccessible(true);
            handlers.add(new Handle(plugin, listener, m, m.getParameterTypes()[0], h.priority(), h.ignoreCancelled()));
        }
    }

    @Override public void callEvent(Event event) {
        // Paper throws when a synchronous event is called off the main thread; this stub calls it
        // on any thread.
        for (EventPriority priority : EventPriority.values())
            for (Handle h : List.copyOf(handlers)) {
                // Any handler whose parameter type the event is an instance of is called; Bukkit
                // goes through the handler list of the event's class instead, and refuses to
                // register a handler for a base event that has no list.
                if (h.priority != priority || !h.type.isInstance(event)) continue;
                if (h.ignoreCancelled && event instanceof Cancellable c && c.isCancelled()) continue;
                try {
                    h.method.invoke(h.listener, event);
                } catch (InvocationTargetException | IllegalAccessException e) {
                    Throwable cause = e.getCause() == null ? e : e.getCause();
                    print("could not pass " + event.getClass().getSimpleName() + " to " + h.plugin.getName() + ": " + cause);
                    cause.printStackTrace();
                }
            }
    }

    /** As Paper does: onDisable, then the plug-in's tasks and listeners are dropped. */
    @Override public void disablePlugin(Plugin plugin) {
        // No PluginDisableEvent is fired here, unlike Paper.
        if (!plugin.isEnabled()) return;
        ((JavaPlugin) plugin).setEnabled(false);
        cancelTasks(plugin);
        handlers.removeIf(h -> h.plugin == plugin);
    }

    // BukkitScheduler: tasks may be handed in from any thread; they run on the main thread.

    @Override public BukkitTask runTask(Plugin plugin, Runnable task) { return schedule(plugin, task, 0, 0); }
    /**
     * A negative period repeats every tick here; Bukkit runs such a task once, and treats only
     * zero as one.
     */
    @Override public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { return schedule(plugin, task, delay, Math.max(1, period)); }
    private Task schedule(Plugin plugin, Runnable body, long delay, long period) {
        // Bukkit throws IllegalPluginAccessException here instead of IllegalStateException.
        if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register task while disabled");
        Task task = new Task(plugin, body, delay, period);
        added.add(task);
        return task;
    }
    @Override public void cancelTasks(Plugin plugin) {
        for (Task t : tasks) if (t.plugin == plugin) t.cancel();
        for (Task t : added) if (t.plugin == plugin) t.cancel();
    }

    // ConsoleCommandSender

    @Override public String getName() { return "CONSOLE"; }
    /**
     * Every permission is granted here; Paper's console is an operator, so a permission whose
     * default is false is still denied.
     */
    @Override public boolean hasPermission(String name) { return true; }
    @Override public void sendMessage(String message) { print("[console] " + plain(message)); }
    @Override public void sendMessage(Component message) { print("[console] " + plain(message)); }

    /** A chest inventory: its holder, title and items. */
    static final class Inv implements Inventory {
        private final InventoryHolder holder;
        private final ItemStack[] items;
        final String title;
        Inv(InventoryHolder holder, int size, String title) { this.holder = holder; this.title = title; items = new ItemStack[size]; }
        @Override public int getSize() { return items.length; }
        @Override public ItemStack getItem(int index) { return items[index]; }
        @Override public void setItem(int index, ItemStack item) { items[index] = item == null || item.getType() == Material.AIR ? null : item.clone(); }
        @Override public InventoryHolder getHolder() { return holder; }
    }

    /** A boss bar that prints to each viewer when it is shown, changed or hidden. */
    private final class Bar implements BossBar {
        private final List<Player> viewers = new ArrayList<>();
        private String title;
        private BarColor color;
        private BarStyle style;
        Bar(String title, BarColor color, BarStyle style) { this.title = title; this.color = color; this.style = style; }
        private void show(Player p, String what) { print("[" + p.getName() + "] bossbar " + what + ": " + plain(title) + " (" + color + ", " + style + ")"); }
        private void changed() { viewers.forEach(p -> show(p, "changed")); }
        @Override public String getTitle() { return title; }
        @Override public void setTitle(String title) { if (!title.equals(this.title)) { this.title = title; changed(); } }
        @Override public BarColor getColor() { return color; }
        @Override public void setColor(BarColor color) { if (color != this.color) { this.color = color; changed(); } }
        @Override public BarStyle getStyle() { return style; }
        @Override public void setStyle(BarStyle style) { if (style != this.style) { this.style = style; changed(); } }
        /**
         * The value is only checked, not kept or shown, unlike Paper's boss bar.
         */
        @Override public void setProgress(double progress) {
            if (progress < 0 || progress > 1) throw new IllegalArgumentException("Progress must be between 0.0 and 1.0 (" + progress + ")");
        }
        @Override public List<Player> getPlayers() { return List.copyOf(viewers); }
        @Override public void addPlayer(Player p) { if (!viewers.contains(p)) { viewers.add(p); show(p, "shown"); } }
        @Override public void removePlayer(Player p) { if (viewers.remove(p)) show(p, "hidden"); }
        @Override public void removeAll() { List.copyOf(viewers).forEach(this::removePlayer); }
    }
}
