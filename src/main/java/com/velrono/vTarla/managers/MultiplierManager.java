package com.velrono.vTarla.managers;

import com.velrono.vTarla.VTarla;

import org.bukkit.entity.Player;

public class MultiplierManager {
    private final VTarla plugin;

    public MultiplierManager(VTarla plugin) { this.plugin = plugin; }

    /**
     * An expired tier is dropped back to "none" here, so callers that read the tier afterwards
     * see the current state.
     */
    public double getMultiplier(Player p) {
        PlayerData data = plugin.getCoinManager().getPlayerData(p);
        if (!data.getMultiplierTier().equals("none") && data.getMultiplierExpire() <= System.currentTimeMillis()) {
            data.setMultiplierTier("none");
            data.setMultiplierExpire(0L);
        }
        String tier = data.getMultiplierTier();
        return tier.equals("none") ? 1.0 : plugin.getConfig().getDouble("multiplier.tiers." + tier + ".multiplier", 1.0);
    }
}
