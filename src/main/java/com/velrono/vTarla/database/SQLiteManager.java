package com.velrono.vTarla.database;

import com.velrono.vTarla.VTarla;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

/**
 * One SQLite connection, used only from one background thread, so queued reads and writes run in
 * submission order.
 */
public class SQLiteManager {
    private final VTarla plugin;
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> new Thread(r, "vTarla-DB"));
    private Connection connection;

    public SQLiteManager(VTarla plugin) { this.plugin = plugin; }

    public void connect() throws SQLException {
        plugin.getDataFolder().mkdirs();
        connection = DriverManager.getConnection("jdbc:sqlite:" + new File(plugin.getDataFolder(), "database.db").getAbsolutePath());
        try (Statement st = connection.createStatement()) {
            st.executeUpdate("CREATE TABLE IF NOT EXISTS players(uuid TEXT PRIMARY KEY, name TEXT, coins INTEGER NOT NULL DEFAULT 0,"
                    + " multiplier_tier TEXT NOT NULL DEFAULT 'none', total_crops_broken INTEGER NOT NULL DEFAULT 0,"
                    + " multiplier_expire INTEGER NOT NULL DEFAULT 0, progress TEXT)");
        }
    }

    public Connection getConnection() { return connection; }

    public void execute(Runnable task) {
        executor.execute(() -> {
            try {
                task.run();
            } catch (Exception e) {
                plugin.getLogger().log(Level.WARNING, "Arka plan görevi başarısız", e);
            }
        });
    }

    /**
     * Tasks already queued still run before the connection closes.
     */
    public void disconnect() {
        executor.shutdown();
        try {
            if (!executor.awaitTermination(60, TimeUnit.SECONDS))
                plugin.getLogger().warning("Veritabanı kuyruğu 60 sn içinde bitmedi; kalan kayıtlar yazılmayabilir.");
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Null when connect() failed during startup.
        if (connection == null) return;
        try {
            connection.close();
        } catch (SQLException e) {
            plugin.getLogger().warning("Veritabanı kapatılamadı: " + e.getMessage());
        }
    }
}
