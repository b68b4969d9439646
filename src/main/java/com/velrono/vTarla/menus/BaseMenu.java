/*
 * Shared base for the plugin's chest menus. The constructor loads a named menu config, creates the
 * inventory with this object as holder and lays down filler items; subclasses then place items
 * with put or button. Each placed item can carry a Runnable, stored in actions by slot, and
 * onClick runs the one for the clicked raw slot. stats supplies the placeholder map that several
 * subclasses pass to buttons, and contentSlots gives the slots used for paging.
 */
package com.velrono.vTarla.menus;

import com.velrono.vTarla.VTarla;
import com.velrono.vTarla.managers.PlayerData;
import com.velrono.vTarla.utils.ColorUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public abstract class BaseMenu implements TarlaMenu {

    protected final VTarla plugin;
    protected final Player player;
    protected final Inventory inventory;
    protected final FileConfiguration cfg;
    /**
     * Click handlers keyed by inventory slot; a slot without an entry does nothing when clicked.
     */
    protected final Map<Integer, Runnable> actions = new HashMap<>();

    protected BaseMenu(Player player, VTarla plugin, String menuName) {
        this.plugin = plugin; this.player = player;
        cfg = plugin.getMenuManager().getMenuConfig(menuName);
        // The menu itself is the holder, so the inventory can be traced back to this object; the
        // size defaults to 54 and the title to "Tarla" when the config omits them.
        inventory = Bukkit.createInventory(this, cfg.getInt("size", 54),
                ColorUtil.colorize(cfg.getString("title", "Tarla")));
        // Filler goes in first, so any item a subclass later places in the same slot replaces it;
        // out-of-range filler slots are skipped.
        if (cfg.contains("items.filler")) {
            ItemStack filler = plugin.getMenuManager().buildItem(cfg, "items.filler");
            for (int slot : cfg.getIntegerList("items.filler.slots"))
                if (valid(slot)) inventory.setItem(slot, filler);
        }
    }

    protected boolean valid(int slot) { return slot >= 0 && slot < inventory.getSize(); }
    protected void put(int slot, ItemStack item, Runnable action) {
        // Negative or too-large slots are ignored silently, including the -1 used when a config
        // gives no slot.
        if (!valid(slot)) return;
        inventory.setItem(slot, item);
        if (action != null) actions.put(slot, action);
    }
    protected void button(String key, Runnable action) { button(key, Map.of(), action); }
    protected void button(String key, Map<String, String> vars, Runnable action) {
        String path = "items." + key;
        // A button is placed only when its section exists and its enabled flag is not false.
        if (!cfg.contains(path) || !cfg.getBoolean(path + ".enabled", true)) return;
        put(cfg.getInt(path + ".slot", -1), plugin.getMenuManager().buildItem(cfg, path, vars), action);
    }
    protected Map<String, String> stats() {
        PlayerData d = plugin.getCoinManager().getPlayerData(player);
        Map<String, String> v = new HashMap<>();
        v.put("player", player.getName()); v.put("coins", d.getCoins() + "");
        v.put("broken", d.getTotalCropsBroken() + "");
        // Shown as the product of the player's multiplier and the event multiplier, so 2.0 and 1.5
        // give "3.0".
        v.put("multiplier", (plugin.getMultiplierManager().getMultiplier(player) * plugin.getEvents().multiplier()) + "");
        v.put("level", d.getLevel() + ""); v.put("xp", d.getXp() + "");
        v.put("next_xp", plugin.getProgress().nextXp(player) + "");
        return v;
    }
    @Override public Inventory getInventory() { return inventory; }
    public void open() { player.openInventory(inventory); }
    @Override public void onClick(InventoryClickEvent event) {
        // Raw slots in the player's own inventory start at this inventory's size, so they never
        // match an entry here.
        Runnable action = actions.get(event.getRawSlot());
        if (action != null) action.run();
    }

    protected boolean enabled(String system) {
        // A missing flag counts as enabled; otherwise the player is told the system is off and the
        // caller aborts.
        if (plugin.getConfig().getBoolean(system + ".enabled", true)) return true;
        plugin.message(player, "disabled");
        return false;
    }

    // Configured content slots, excluding those taken by navigation buttons
    protected List<Integer> contentSlots() {
        Set<Integer> navigation = new HashSet<>();
        // Slots of these four navigation buttons are removed so content never overwrites them;
        // duplicate and out-of-range slots are dropped as well.
        for (String key : List.of("back", "previous", "next", "info"))
            if (cfg.contains("items." + key)) navigation.add(cfg.getInt("items." + key + ".slot", -1));
        return cfg.getIntegerList("content-slots").stream().distinct().filter(s -> valid(s) && !navigation.contains(s)).toList();
    }
}
