package com.velrono.vTarla.listeners;

import com.velrono.vTarla.VTarla;

import org.bukkit.block.Block;
import org.bukkit.block.data.Ageable;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;

/**
 * Harvests configured crops in the farm world. The block is never destroyed: a ripe crop is paid
 * for and handed to CropManager, which resets it to age 0 and regrows it later.
 */
public class CropListener implements Listener {
    private final VTarla plugin;

    public CropListener(VTarla plugin) { this.plugin = plugin; }

    @EventHandler(ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event) {
        Block block = event.getBlock();
        if (!block.getWorld().getName().equals(plugin.getConfigManager().getFarmWorld())) return;
        ConfigurationSection crop = plugin.getConfig().getConfigurationSection("farm.crops." + block.getType().name());
        if (crop == null) return;
        event.setCancelled(true);
        Player p = event.getPlayer();
        // Unripe or still regrowing crops are just protected.
        if (!(block.getBlockData() instanceof Ageable age) || age.getAge() != age.getMaximumAge()
                || plugin.getCropManager().isPending(block)) return;
        if (!plugin.getCoinManager().isLoaded(p)) { plugin.message(p, "loading"); return; }
        if (!plugin.getCaptcha().canHarvest(p) || !plugin.getBreakLimitManager().canBreak(p)) return;
        plugin.getCropManager().processHarvest(block);
        plugin.getCoinManager().addBrokenCropStat(p);
        plugin.getCaptcha().harvested(p);
        plugin.getProgress().record(p, "HARVEST", 1L);
        plugin.getProgress().addXp(p, crop.getLong("xp", 0L));
        plugin.getEffects().play(p, "harvest");
        // Paid last: addCoins refreshes the displays once, after every change above.
        plugin.getCoinManager().addCoins(p, (long) (crop.getDouble("coins", 0)
                * plugin.getMultiplierManager().getMultiplier(p) * plugin.getEvents().multiplier()));
    }
}
