/* Stand-in of the Paper 1.21.1 API (only what vTarla and the stand-in server use); not the real server. */
package org.bukkit;

import java.util.UUID;
import org.bukkit.block.Block;

public interface World {
    UUID getUID();
    String getName();
    Block getBlockAt(int x, int y, int z);
    boolean isChunkLoaded(int x, int z);
    void playSound(Location location, Sound sound, float volume, float pitch);
    void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra);
}
