package com.velrono.vTarla.managers;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * One player's cached row. Level, xp, quest and captcha state have no column and live in
 * {@link #progress}, which is stored as YAML text.
 */
public class PlayerData {
    public final YamlConfiguration progress = new YamlConfiguration();
    private long coins;
    private String multiplierTier;
    private long totalCropsBroken;
    private long multiplierExpire;
    private long lastCropBreakTime;

    public PlayerData(long coins, String tier, long broken, long expire) { this(coins, tier, broken, expire, null); }

    public PlayerData(long coins, String tier, long broken, long expire, String progressYaml) {
        this.coins = coins;
        this.multiplierTier = tier;
        this.totalCropsBroken = broken;
        this.multiplierExpire = expire;
        if (progressYaml != null && !progressYaml.isBlank()) {
            try {
                progress.loadFromString(progressYaml);
            } catch (InvalidConfigurationException e) {
                // Unreadable progress starts over empty rather than blocking the player's load.
            }
        }
    }

    public long getCoins() { return coins; }
    public void addCoins(long n) { coins = saturatingAdd(coins, n); }
    public void removeCoins(long n) { coins = Math.max(0L, coins - n); }

    public void addBrokenCrop() {
        totalCropsBroken = saturatingAdd(totalCropsBroken, 1L);
        lastCropBreakTime = System.currentTimeMillis();
    }
    public long getTotalCropsBroken() { return totalCropsBroken; }

    public String getMultiplierTier() { return multiplierTier; }
    public void setMultiplierTier(String tier) { multiplierTier = tier; }
    public long getMultiplierExpire() { return multiplierExpire; }
    public void setMultiplierExpire(long expire) { multiplierExpire = expire; }
    public long getLastCropBreakTime() { return lastCropBreakTime; }

    public int getLevel() { return progress.getInt("level", 0); }
    public long getXp() { return progress.getLong("xp", 0L); }

    /**
     * a + b, clamped to Long.MIN_VALUE/Long.MAX_VALUE instead of wrapping around.
     */
    public static long saturatingAdd(long a, long b) {
        try {
            return Math.addExact(a, b);
        } catch (ArithmeticException e) {
            return a < 0 ? Long.MIN_VALUE : Long.MAX_VALUE;
        }
    }
}
