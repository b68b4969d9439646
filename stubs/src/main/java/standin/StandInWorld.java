/* Part of the stand-in of the Paper 1.21.1 server (not the real server): a world that only keeps block types and crop ages. */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.Ageable;
import org.bukkit.block.data.BlockData;

final class StandInWorld implements World {
    /** The crops the stand-in knows, with their maximum age as in the game. */
    private static final Map<Material, Integer> CROPS = Map.of(Material.WHEAT, 7, Material.CARROTS, 7, Material.POTATOES, 7,
            Material.BEETROOTS, 3, Material.NETHER_WART, 3);
    private record Pos(int x, int y, int z) { }
    private record State(Material type, int age) { }

    private final StandInServer server;
    private final String name;
    /** Derived from the name, so a world keeps its id across restarts, as a saved world does. */
    private final UUID uid;
    private final Map<Pos, State> blocks = new HashMap<>();

    StandInWorld(StandInServer server, String name) {
        this.server = server;
        this.name = name;
        uid = UUID.nameUUIDFromBytes(("World:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override public UUID getUID() { return uid; }
    @Override public String getName() { return name; }
    @Override public boolean isChunkLoaded(int x, int z) { return true; }
    @Override public Block getBlockAt(int x, int y, int z) { return new StandInBlock(new Pos(x, y, z)); }
    @Override public void playSound(Location at, Sound sound, float volume, float pitch) {
        server.print(name + " sound " + sound + " at " + StandInServer.where(at));
    }
    @Override public void spawnParticle(Particle particle, Location at, int count, double dx, double dy, double dz, double extra) {
        server.print(name + " particle " + particle + " x" + count + " at " + StandInServer.where(at));
    }

    /** A view of one position, as Paper's blocks are: it reads and writes the world's state. */
    private final class StandInBlock implements Block {
        private final Pos pos;
        StandInBlock(Pos pos) { this.pos = pos; }
        private State state() { return blocks.getOrDefault(pos, new State(Material.AIR, 0)); }
        @Override public World getWorld() { return StandInWorld.this; }
        @Override public int getX() { return pos.x; }
        @Override public int getY() { return pos.y; }
        @Override public int getZ() { return pos.z; }
        @Override public Location getLocation() { return new Location(StandInWorld.this, pos.x, pos.y, pos.z); }
        @Override public Material getType() { return state().type; }
        @Override public void setType(Material type) { setBlockData(() -> type, true); }
        /** A copy, as in Paper: a change shows only after setBlockData. */
        @Override public BlockData getBlockData() {
            State s = state();
            return CROPS.containsKey(s.type) ? new Crop(s.type, s.age) : s::type;
        }
        @Override public void setBlockData(BlockData data, boolean applyPhysics) {
            if (data.getMaterial() == Material.AIR) blocks.remove(pos);
            else blocks.put(pos, new State(data.getMaterial(), data instanceof Ageable a ? a.getAge() : 0));
        }
        @Override public String toString() {
            State s = state();
            return String.format(Locale.ROOT, "%s %d %d %d: %s", name, pos.x, pos.y, pos.z, s.type)
                    + (CROPS.containsKey(s.type) ? " age " + s.age : "");
        }
    }

    private static final class Crop implements Ageable {
        private final Material type;
        private int age;
        Crop(Material type, int age) { this.type = type; this.age = age; }
        @Override public Material getMaterial() { return type; }
        @Override public int getAge() { return age; }
        @Override public int getMaximumAge() { return CROPS.get(type); }
        @Override public void setAge(int age) {
            if (age < 0 || age > getMaximumAge()) throw new IllegalArgumentException("age must be between 0 and " + getMaximumAge());
            this.age = age;
        }
    }
}
