/*
 * Tracks harvested crops and regrows them later. processHarvest resets an ageable block to age 0
 * and records its coordinates in the pending map, the rotation queue and a per-world count. A
 * timer that runs every tick calls tick at the check interval, which grows due crops back to full
 * age. The same timer calls save at the auto-save interval. The pending entries are stored as
 * semicolon rows in pending-crops.yml and read back in the constructor, so regrowth survives
 * restarts.
 */
package com.velrono.vTarla.managers;

import com.velrono.vTarla.VTarla;
import com.velrono.vTarla.utils.StateFiles;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.Ageable;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Regeneration queue. Crops are tracked by block coordinates and persisted
 * across restarts.
 */
public class CropManager {
    /**
     * Identifies a block by world UUID and coordinates. Record equality lets two Block objects at
     * the same spot map to one pending entry.
     */
    private record Key(java.util.UUID world, int x, int y, int z) {
    }

    /**
     * Holds the crop type at harvest time and the epoch-millisecond time after which it may
     * regrow.
     */
    private record Pending(org.bukkit.Material type, long due) {
    }

    private final VTarla plugin;
    /**
     * Insertion order keeps saved rows in harvest order. Every key here is also in queue, because
     * both constructor and processHarvest skip keys that are already present.
     */
    private final Map<Key, Pending> pending = new LinkedHashMap<>();
    private final java.util.ArrayDeque<Key> queue = new java.util.ArrayDeque<>();
    /**
     * Counts pending crops per world; entries are dropped at zero. This lets tick skip a whole
     * cycle when no online player is in a world with pending crops.
     */
    private final Map<java.util.UUID, Integer> worldCounts = new HashMap<>();
    private final File file;
    /**
     * Counts timer runs; both the check and the auto-save schedules are derived from it by modulo.
     */
    private long ticks;

    public CropManager(VTarla plugin) {
        this.plugin = plugin;
        file = new File(plugin.getDataFolder(), "pending-crops.yml");
        YamlConfiguration cfg = StateFiles.load(file);
        // Each row reads "world;x;y;z;MATERIAL;due". A row with a missing field, bad UUID, bad
        // number or unknown material throws, and is logged and skipped.
        for (String row : cfg.getStringList("crops")) {
            try {
                String[] p = row.split(";");
                Key key = new Key(java.util.UUID.fromString(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]),
                        Integer.parseInt(p[3]));
                if (pending.containsKey(key)) continue;
                pending.put(key, new Pending(org.bukkit.Material.valueOf(p[4]), Long.parseLong(p[5])));
                queue.add(key);
                worldCounts.merge(key.world, 1, Integer::sum);
            } catch (Exception e) {
                plugin.getLogger().warning("Geçersiz bekleyen ekin kaydı atlandı.");
            }
        }
        // Runs every tick starting one tick after construction.
        Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            ticks++;
            // Math.max(1, ...) keeps the modulo from dividing by zero. With the default of 20,
            // tick runs once per second.
            if (ticks % Math.max(1, plugin.getConfig().getInt("farm.smart-regen.check-interval-ticks", 20)) == 0)
                tick();
            // The interval is multiplied by 20 to turn it into ticks; for example, 300 saves every
            // 6000 ticks.
            if (ticks % (plugin.getConfigManager().getAutoSaveInterval() * 20L) == 0) save();
        }, 1L, 1L);
    }

    private Key key(Block b) {
        return new Key(b.getWorld().getUID(), b.getX(), b.getY(), b.getZ());
    }

    public boolean isPending(Block b) {
        return pending.containsKey(key(b));
    }

    /**
     * Ignores blocks without an age. It also ignores blocks already pending, so breaking a crop
     * again does not push its due time back.
     */
    public void processHarvest(Block b) {
        if (!(b.getBlockData() instanceof Ageable age)) return;
        Key key = key(b);
        if (pending.containsKey(key)) return;
        // Due time is now plus the regen interval in seconds; an interval of 60 makes the crop
        // eligible one minute later.
        pending.put(key,
                new Pending(b.getType(),
                        System.currentTimeMillis()
                                + plugin.getConfigManager().getAutoRegenInterval() * 1000L));
        worldCounts.merge(key.world, 1, Integer::sum);
        queue.add(key);
        age.setAge(0);
        // Passing false applies the age change without physics updates.
        b.setBlockData(age, false);
    }

    private void tick() {
        // With smart regen on, the cycle is skipped when no online player's world appears in
        // worldCounts. This avoids distance checks that could not pass.
        if (queue.isEmpty()) return;
        boolean smart = plugin.getConfig().getBoolean("farm.smart-regen.enabled", true);
        Map<java.util.UUID, List<Location>> nearby = new HashMap<>();
        for (Player p : Bukkit.getOnlinePlayers())
            nearby.computeIfAbsent(p.getWorld().getUID(), id -> new ArrayList<>()).add(p.getLocation());
        if (smart && nearby.keySet().stream().noneMatch(worldCounts::containsKey)) return;
        double radius = Math.clamp(plugin.getConfig().getDouble("farm.smart-regen.player-radius", 32.0), 1.0, 1024.0);
        // Capping checks at the queue size means each key is examined at most once per cycle, even
        // though unready keys are re-appended. budget limits only successful regrowths.
        int checks = Math.min(queue.size(), Math.max(1, plugin.getConfig().getInt("farm.smart-regen.max-checks-per-cycle", 500)));
        int budget = Math.max(1, plugin.getConfig().getInt("farm.smart-regen.max-regens-per-cycle", 100));
        long now = System.currentTimeMillis();
        for (int i = 0; i < checks && budget > 0; i++) {
            Key key = queue.removeFirst();
            Pending value = pending.get(key);
            // Guards against a queued key with no pending entry.
            if (value == null) continue;
            World world = Bukkit.getWorld(key.world);
            // Distance is measured from the block's horizontal centre (+0.5) and its base. Squared
            // values are compared, so radius 32 tests against 1024.
            boolean active = !smart || nearby.getOrDefault(key.world, List.of()).stream().anyMatch(l -> {
                double dx = l.getX() - key.x - 0.5;
                double dy = l.getY() - key.y;
                double dz = l.getZ() - key.z - 0.5;
                return dx * dx + dy * dy + dz * dz <= radius * radius;
            });
            // A key that is not yet due, or whose world is unloaded, has no nearby player, or
            // whose chunk is not loaded, returns to the back of the queue. key.x >> 4 gives the
            // chunk coordinate, so x = -1 maps to chunk -1.
            if (now < value.due || world == null || !active || !world.isChunkLoaded(key.x >> 4, key.z >> 4)) {
                queue.addLast(key);
                continue;
            }
            Block b = world.getBlockAt(key.x, key.y, key.z);
            // The entry is dropped even if the block no longer matches, so a replaced crop is
            // forgotten without spending budget.
            pending.remove(key);
            worldCounts.computeIfPresent(key.world, (id, count) -> count <= 1 ? null : count - 1);
            if (b.getType() == value.type && b.getBlockData() instanceof Ageable age) {
                age.setAge(age.getMaximumAge());
                b.setBlockData(age, false);
                plugin.getEffects().regen(b.getLocation());
                budget--;
            }
        }
    }

    /**
     * Builds the text on the calling thread from the current map, then hands only the file write
     * to the SQLite manager's execute. The row format matches what the constructor parses.
     */
    public void save() {
        YamlConfiguration cfg = new YamlConfiguration();
        List<String> rows = new ArrayList<>();
        pending.forEach((k, v) -> rows.add(k.world + ";" + k.x + ";" + k.y + ";" + k.z + ";" + v.type + ";" + v.due));
        cfg.set("crops", rows);
        String text = cfg.saveToString();
        plugin.getSqLiteManager().execute(() -> StateFiles.write(file, text));
    }
}
