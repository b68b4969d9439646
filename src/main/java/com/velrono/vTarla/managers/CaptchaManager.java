/*
 * Counts harvests in each player's progress data. Once the configured number is reached,
 * harvesting and menus are blocked until the player picks the single target item from a 27-slot
 * grid of decoys. A challenge stays in the active map until it is solved or failed, the player
 * quits, or reload() runs; an expired one is replaced the next time it is opened. A correct click
 * resets the count and saves at once; a wrong click opens a new grid.
 */
package com.velrono.vTarla.managers;

import com.velrono.vTarla.VTarla;
import com.velrono.vTarla.menus.TarlaMenu;
import com.velrono.vTarla.utils.ColorUtil;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class CaptchaManager implements Listener {
    private final VTarla plugin;
    private final Map<UUID, Challenge> active = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    public CaptchaManager(VTarla plugin) { this.plugin = plugin; }

    public boolean required(Player p) {
        // A captcha is due only when captchas are enabled, the data is loaded and the count has
        // reached the threshold. The threshold is at least 1 and defaults to 500.
        return plugin.getConfig().getBoolean("captcha.enabled", false) && plugin.getCoinManager().isLoaded(p)
                && plugin.getCoinManager().getPlayerData(p).progress.getLong("captcha.harvests")
                >= Math.max(1L, plugin.getConfig().getLong("captcha.harvests-between", 500L));
    }

    public void harvested(Player p) {
        if (plugin.getConfig().getBoolean("captcha.enabled", false)) {
            YamlConfiguration state = plugin.getCoinManager().getPlayerData(p).progress;
            // The saturating add keeps the counter from overflowing at the top of the long range.
            state.set("captcha.harvests", PlayerData.saturatingAdd(state.getLong("captcha.harvests"), 1L));
        }
    }

    /**
     * Returns whether the harvest may go ahead; when a captcha is due it opens the challenge and
     * returns false.
     */
    public boolean canHarvest(Player p) {
        if (!required(p)) return true;
        open(p);
        return false;
    }

    public void open(Player p) {
        Challenge challenge = active.get(p.getUniqueId());
        // A challenge that has not expired is reused, so reopening keeps the same target slot.
        if (challenge == null || challenge.expires < System.currentTimeMillis()) {
            challenge = new Challenge(p);
            active.put(p.getUniqueId(), challenge);
        }
        // The grid is not reopened when it is already the player's top inventory.
        if (p.getOpenInventory().getTopInventory() != challenge.inventory) p.openInventory(challenge.inventory);
    }

    public void reload() { active.clear(); }

    @EventHandler public void quit(PlayerQuitEvent e) { active.remove(e.getPlayer().getUniqueId()); }

    private final class Challenge implements TarlaMenu {
        private final Player player;
        private final Inventory inventory;
        /**
         * The target is one of slots 0 to 26, chosen with SecureRandom.
         */
        private final int target = random.nextInt(27);
        /**
         * The timeout is clamped to 5–3600 seconds. The default of 60 sets the expiry 60000 ms
         * after the challenge is created.
         */
        private final long expires = System.currentTimeMillis()
                + Math.clamp(plugin.getConfig().getLong("captcha.timeout-seconds", 60L), 5, 3600) * 1000;
        Challenge(Player p) {
            player = p;
            inventory = Bukkit.createInventory(this, 27, ColorUtil.colorize(plugin.getConfig().getString("captcha.title", "Buğdayı seç")));
            ItemStack wrong = plugin.getMenuManager().buildItem(plugin.getConfig(), "captcha.decoy");
            ItemStack right = plugin.getMenuManager().buildItem(plugin.getConfig(), "captcha.target");
            // When the decoy and target share a material, the decoy becomes potato, or carrot when
            // the target is potato, so the target stays distinguishable.
            if (wrong.getType() == right.getType()) wrong.setType(right.getType() == Material.POTATO ? Material.CARROT : Material.POTATO);
            for (int i = 0; i < 27; i++) inventory.setItem(i, i == target ? right : wrong);
        }
        @Override public Inventory getInventory() { return inventory; }
        @Override public void onClick(InventoryClickEvent e) {
            // Clicks on a challenge that has been replaced or removed are ignored.
            if (active.get(player.getUniqueId()) != this) return;
            // If the captcha is no longer due, for example because it was disabled, the grid
            // closes with no success or failure.
            if (!required(player)) { active.remove(player.getUniqueId()); player.closeInventory(); return; }
            // Raw slots 0–26 are the grid itself. Clicks in the player's own inventory have higher
            // raw slots, never match the target and count as a failure.
            if (e.getRawSlot() == target && System.currentTimeMillis() <= expires) {
                plugin.getCoinManager().getPlayerData(player).progress.set("captcha.harvests", 0);
                active.remove(player.getUniqueId());
                plugin.getCoinManager().saveNow(player);
                player.closeInventory();
                plugin.message(player, "captcha-success");
                plugin.getEffects().play(player, "menu.success");
            } else {
                // The challenge is removed before open(), so open() builds a new grid with a new
                // target.
                active.remove(player.getUniqueId());
                plugin.message(player, "captcha-failure");
                plugin.getEffects().play(player, "menu.failure");
                open(player);
            }
        }
    }
}
