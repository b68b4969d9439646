/* Stand-in of the Paper 1.21.1 API (only what vTarla and the stand-in server use); not the real server. */
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** A section over a map of maps; paths are split on '.', and child sections are views of the nested maps. */
public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map;
    protected MemorySection(Map<String, Object> map) { this.map = map; }

    @SuppressWarnings("unchecked")
    private Map<String, Object> parent(String path, boolean create) {
        Map<String, Object> current = map;
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length - 1; i++) {
            Object next = current.get(parts[i]);
            if (!(next instanceof Map)) {
                if (!create) return null;
                next = new LinkedHashMap<String, Object>();
                current.put(parts[i], next);
            }
            current = (Map<String, Object>) next;
        }
        return current;
    }
    private static String last(String path) { return path.substring(path.lastIndexOf('.') + 1); }

    @Override public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        map.forEach((k, v) -> {
            keys.add(k);
            if (deep && v instanceof Map) for (String sub : getConfigurationSection(k).getKeys(true)) keys.add(k + "." + sub);
        });
        return keys;
    }
    @Override public boolean contains(String path) { return get(path) != null; }
    @Override public Object get(String path) { return get(path, null); }
    /**
     * An empty path looks up the key "" in this stub and so gives def; Bukkit returns the section
     * itself.
     */
    @Override public Object get(String path, Object def) {
        Map<String, Object> parent = parent(path, false);
        Object value = parent == null ? null : parent.get(last(path));
        return value == null ? def : value;
    }
    @Override public void set(String path, Object value) {
        if (value instanceof MemorySection section) value = section.map;
        if (value == null) { Map<String, Object> parent = parent(path, false); if (parent != null) parent.remove(last(path)); }
        else parent(path, true).put(last(path), value);
    }
    @Override public String getString(String path) { return getString(path, null); }
    @Override public String getString(String path, String def) { Object v = get(path); return v == null || v instanceof Map ? def : v.toString(); }
    @Override public int getInt(String path) { return getInt(path, 0); }
    @Override public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }
    @Override public long getLong(String path) { return getLong(path, 0L); }
    @Override public long getLong(String path, long def) { return get(path) instanceof Number n ? n.longValue() : def; }
    @Override public double getDouble(String path) { return getDouble(path, 0D); }
    @Override public double getDouble(String path, double def) { return get(path) instanceof Number n ? n.doubleValue() : def; }
    @Override public boolean getBoolean(String path) { return getBoolean(path, false); }
    @Override public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }
    @Override public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        // Any scalar is kept through toString here; Bukkit keeps only strings and primitive
        // wrappers.
        if (get(path) instanceof List<?> list) for (Object o : list) if (o != null && !(o instanceof Map || o instanceof List)) out.add(o.toString());
        return out;
    }
    @Override public List<Integer> getIntegerList(String path) {
        List<Integer> out = new ArrayList<>();
        // Strings are trimmed before parsing here, unlike Bukkit, and characters, which Bukkit
        // turns into their code, are dropped.
        if (get(path) instanceof List<?> list) for (Object o : list) {
            if (o instanceof Number n) out.add(n.intValue());
            else if (o instanceof String s) try { out.add(Integer.valueOf(s.trim())); } catch (NumberFormatException ignored) { }
        }
        return out;
    }
    @SuppressWarnings("unchecked")
    @Override public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof Map<?, ?> sub ? new MemorySection((Map<String, Object>) sub) : null;
    }
}
