/*
 * Starts the server with the plugin and checks the ready log line, the config file written to the
 * plugin folder, that the tarla command opens the main menu and that a ripe crop can be harvested.
 * After stop it opens the SQLite database directly and reads the player's saved row.
 */
package com.velrono.vTarla;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

class StartTest extends ServerTest {
    @Test
    void startsWithLiveCommandAndListenersAndWritesQueuedSavesOnStop() throws Exception {
        start();
        assertTrue(log.contains("[vTarla] vTarla 1.0.0 hazır."), log::toString);
        assertTrue(dir.resolve("plugins/vTarla/config.yml").toFile().isFile());
        join("Ali", "tarla");
        assertTrue(run("as Ali tarla").contains("[Ali] menu opened: Tarla Menüsü (27 slots)"));
        run("crop tarla 1 64 1 WHEAT 7");
        // The break event is cancelled and the crop stays in place at age 0 rather than dropping.
        assertTrue(run("break Ali 1 64 1").contains("break cancelled, the block stays: tarla 1 64 1: WHEAT age 0"));
        run("stop");
        // The database is read only after stop, so the row proves that shutdown wrote Ali's
        // pending save: 1 coin, 1 broken crop and tier none.
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + dir.resolve("plugins/vTarla/database.db"));
             ResultSet rs = c.createStatement().executeQuery("SELECT name, coins, total_crops_broken, multiplier_tier FROM players")) {
            assertTrue(rs.next());
            assertEquals("Ali 1 1 none", rs.getString(1) + " " + rs.getLong(2) + " " + rs.getLong(3) + " " + rs.getString(4));
        }
    }
}
