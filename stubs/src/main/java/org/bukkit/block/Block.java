/* Stand-in of the Paper 1.21.1 API (only what vTarla and the stand-in server use); not the real server. */
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

public interface Block {
    World getWorld();
    int getX();
    int getY();
    int getZ();
    Location getLocation();
    Material getType();
    void setType(Material type);
    BlockData getBlockData();
    void setBlockData(BlockData data, boolean applyPhysics);
}
