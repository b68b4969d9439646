/* Stand-in of the Paper 1.21.1 API (only what vTarla and the stand-in server use); not the real server. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.NoSuchFileException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    private static Yaml yaml() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return new Yaml(options);
    }

    @Override public String saveToString() { return map.isEmpty() ? "" : yaml().dump(map); }

    @Override public void loadFromString(String contents) throws InvalidConfigurationException {
        Object root;
        try { root = yaml().load(contents); } catch (RuntimeException e) { throw new InvalidConfigurationException("Geçersiz YAML", e); }
        if (root != null && !(root instanceof Map)) throw new InvalidConfigurationException("Kök bir eşleme değil", null);
        map.clear();
        if (root != null) map.putAll(keysAsText((Map<?, ?>) root));
    }

    /** Keys become text, as in Bukkit, so a section written as "1:" is read with getKeys as "1". */
    private static Map<String, Object> keysAsText(Map<?, ?> source) {
        Map<String, Object> out = new LinkedHashMap<>();
        source.forEach((k, v) -> out.put(String.valueOf(k), v instanceof Map<?, ?> m ? keysAsText(m) : v));
        return out;
    }

    /** An empty configuration when the file is missing or cannot be read; a broken file is logged. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try { config.load(file); } catch (FileNotFoundException | NoSuchFileException ignored) {
        } catch (Exception e) { Logger.getLogger("Minecraft").log(Level.SEVERE, "Cannot load " + file, e); }
        return config;
    }
}
