package com.velrono.vTarla;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Starts the stand-in server in a temporary folder and loads the built plug-in through it, as a server owner would.
 */
abstract class ServerTest {
    @TempDir
    Path dir;
    final List<String> log = Collections.synchronizedList(new ArrayList<>());
    StandInServer server;
    VTarla plugin;

    void start() throws Exception {
        server = new StandInServer(dir.toFile(), log::add);
        plugin = (VTarla) server.load(new File("target/classes"));
    }

    void restart() throws Exception {
        run("stop");
        start();
    }

    /** Runs console lines and returns what they printed. */
    String run(String... lines) {
        int from = log.size();
        for (String line : lines) server.line(line);
        synchronized (log) { return String.join("\n", log.subList(from, log.size())); }
    }

    /** A player joins and the test waits until the player's data has loaded. */
    Player join(String name, String world) {
        run("join " + name + " " + world);
        Player p = Bukkit.getPlayerExact(name);
        for (int i = 0; i < 100 && !plugin.getCoinManager().isLoaded(p); i++) server.waitTicks(1);
        assertTrue(plugin.getCoinManager().isLoaded(p), name + " did not load");
        return p;
    }

    /** Resolves placeholders once the once-a-second cache has been rebuilt. */
    String papi(String name, String text) {
        server.waitTicks(21);
        return run("papi " + name + " " + text);
    }

    void set(String path, Object value) { plugin.getConfig().set(path, value); }

    @AfterEach
    void stop() {
        if (plugin != null && plugin.isEnabled()) run("stop");
    }
}
