package com.velrono.vTarla;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class AdminTest extends ServerTest {
    @Test
    void playerDataLoadsInTheBackgroundAndSurvivesQuitAndRestart() throws Exception {
        start();
        join("Ali", "tarla");
        assertEquals("0 Yok 0", papi("Ali", "%vtarla_coins% %vtarla_multiplier_tier% %vtarla_level%"));
        // 150 xp reaches level 1 (100 xp), whose reward is 100 coins.
        run("tarla coin ver Ali 50", "tarla xp ver Ali 150", "quit Ali");
        restart();
        join("Ali", "tarla");
        assertEquals("150 1 150 250 60.0", papi("Ali", "%vtarla_coins% %vtarla_level% %vtarla_xp% %vtarla_next_level_xp% %vtarla_level_progress%"));
    }

    @Test
    void adminCommandsNeedThePermissionAndValidInput() throws Exception {
        start();
        Player ali = join("Ali", "tarla");
        join("Bob", "tarla");
        assertTrue(run("as Bob tarla coin ver Bob 5").contains("[Bob] chat: [vTarla] Bunun için yetkin yok."));
        run("op Bob");
        assertTrue(run("as Bob tarla coin ver Ali 5").contains("[Bob] chat: [vTarla] İşlem tamamlandı."));
        assertTrue(run("tarla coin ver Ali -5").contains("Hatalı kullanım"));
        assertTrue(run("tarla coin ver Ali beş").contains("Hatalı kullanım"));
        assertTrue(run("tarla coin ver Nobody 5").contains("Oyuncu bulunamadı."));
        run("tarla coin al Ali 9");
        assertEquals(0, plugin.getCoinManager().getCoins(ali));
        assertTrue(run("tarla indirim set 90").contains("[Ali] chat: [vTarla] Markette %75 indirim başladı!"));
        assertTrue(Files.readString(dir.resolve("plugins/vTarla/config.yml")).contains("current-discount: 75"));
        assertTrue(run("tarla indirim kaldir").contains("[Ali] chat: [vTarla] Market indirimi sona erdi."));
        assertTrue(run("tarla yardim").contains("[console] ===== vTarla Yardım ====="));
        assertTrue(run("tarla reload").contains("[console] [vTarla] Ayarlar yeniden yüklendi."));
        assertTrue(run("tarla menu").contains("Bu komut yalnızca oyuncular içindir."));
        var command = plugin.getCommand("tarla");
        assertEquals(List.of("carpan"), command.tabComplete(ali, "tarla", new String[]{"c"}));
        assertEquals(List.of("carpan", "coin"), command.tabComplete(Bukkit.getPlayerExact("Bob"), "tarla", new String[]{"c"}));
        assertEquals(List.of("ver", "sil"), command.tabComplete(Bukkit.getConsoleSender(), "tarla", new String[]{"coin", ""}));
    }

    @Test
    void barsShowInTheFarmWorldOnlyAndAfterAHarvestWhenSoSet() throws Exception {
        start();
        join("Ali", "tarla");
        join("Bob", "world");
        run("tarla coin ver Ali 7");
        String shown = run("wait 1.1");
        assertTrue(shown.contains("[Ali] actionbar: Coin: 7 | Çarpan: 1.0x | Seviye: 0"), shown);
        assertTrue(String.join("\n", log).contains("[Ali] bossbar changed: Coin: 7 | Seviye 0 (0/100 XP)"));
        assertFalse(String.join("\n", log).contains("[Bob] actionbar"));
        assertFalse(String.join("\n", log).contains("[Bob] bossbar"));
        assertTrue(run("tp Ali world 0 64 0").contains("[Ali] bossbar hidden"));
        run("tp Ali tarla 0.5 64 0.5");
        set("display.show-only-on-break", true);
        set("display.show-duration", 1);
        run("wait 1.1", "crop tarla 1 64 1 WHEAT 7");
        assertFalse(run("wait 1.1").contains("[Ali] actionbar: Coin"));
        assertTrue(run("break Ali 1 64 1").contains("[Ali] bossbar shown: Coin: 8"));
        assertTrue(run("wait 2.1").contains("[Ali] bossbar hidden"));
    }

    @Test
    void leaderboardComesFromTheDatabase() throws Exception {
        start();
        join("Ali", "tarla");
        join("Bob", "tarla");
        run("tarla coin ver Ali 30", "tarla coin ver Bob 20");
        plugin.getLeaderboardManager().updateLeaderboard();
        assertEquals("Ali 30 Bob 20 -", papi("Ali", "%vtarla_top_name_1% %vtarla_top_coins_1% %vtarla_top_name_2% %vtarla_top_coins_2% %vtarla_top_name_3%"));
        assertTrue(run("as Ali tarla siralama").contains("13: BOOK \"En Zengin Çiftçiler\" [Coin sıralaması: | 1. Ali - 30 coin | 2. Bob - 20 coin]"));
    }
}
