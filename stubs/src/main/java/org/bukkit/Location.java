/* Stand-in of the Paper 1.21.1 API (only what vTarla and the stand-in server use); not the real server. */
package org.bukkit;

public class Location implements Cloneable {
    private final World world;
    private double x, y, z;
    public Location(World world, double x, double y, double z) { this.world = world; this.x = x; this.y = y; this.z = z; }
    public World getWorld() { return world; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Location add(double x, double y, double z) { this.x += x; this.y += y; this.z += z; return this; }
    @Override public Location clone() { return new Location(world, x, y, z); }
}
