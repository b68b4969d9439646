/*
 * Plays configured sounds and regrowth particles read from effects.<path> in the plugin config.
 * Each effect is off unless its enabled key is true. Bad sound or particle settings are caught,
 * and warn logs each failing config path only once per instance through the warned set.
 */
package com.velrono.vTarla.managers;

import com.velrono.vTarla.VTarla;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class EffectManager {
    private final VTarla plugin;
    private final Set<String> warned = new HashSet<>();

    public EffectManager(VTarla plugin) {
        this.plugin = plugin;
    }

    public void play(Player p, String path) {
        // Plays at the player's own location, heard only by that player.
        sound(p.getLocation(), p, path);
    }

    public void sound(Location loc, Player p, String path) {
        FileConfiguration cfg = plugin.getConfig();
        String base = "effects." + path;
        if (!cfg.getBoolean(base + ".enabled", false)) return;
        try {
            Sound sound = Sound.valueOf(cfg.getString(base + ".sound", "UI_BUTTON_CLICK").toUpperCase(Locale.ROOT));
            // Volume is clamped to 0–4 and pitch to 0.5–2, so a configured pitch of 3 plays at 2.
            float volume = (float) Math.clamp(cfg.getDouble(base + ".volume", .4), 0, 4);
            float pitch = (float) Math.clamp(cfg.getDouble(base + ".pitch", 1), .5, 2);
            // A null player plays the sound to everyone near the location through its world.
            if (p != null) p.playSound(loc, sound, volume, pitch);
            else loc.getWorld().playSound(loc, sound, volume, pitch);
        } catch (Exception e) {
            warn(base);
        }
    }

    public void regen(Location loc) {
        FileConfiguration cfg = plugin.getConfig();
        String base = "effects.regen.particle";
        if (cfg.getBoolean(base + ".enabled", false)) {
            try {
                Particle type = Particle.valueOf(cfg.getString(base + ".type", "HAPPY_VILLAGER").toUpperCase(Locale.ROOT));
                // Particles that take extra data are rejected, because the spawn call below passes
                // none; the rejection is logged through warn.
                if (type.getDataType() != Void.class) throw new IllegalArgumentException("Veri gerektiren partikül");
                // The particle is placed at the block's horizontal centre and raised by height.
                // Spread is used as the x and z offset, with a fixed 0.1 y offset and speed 0.
                loc.getWorld().spawnParticle(type, loc.clone().add(.5,
                                Math.clamp(cfg.getDouble(base + ".height", 1), -16, 32), .5),
                        Math.clamp(cfg.getInt(base + ".count", 5), 1, 100),
                        Math.clamp(cfg.getDouble(base + ".spread", .2), 0, 5), .1,
                        Math.clamp(cfg.getDouble(base + ".spread", .2), 0, 5), 0);
            } catch (Exception e) {
                warn(base);
            }
        }
        // The regen sound is played whether or not the particle part is enabled or failed.
        sound(loc, null, "regen.sound");
    }

    private void warn(String path) {
        if (warned.add(path)) plugin.getLogger().warning("Geçersiz efekt: " + path);
    }
}
