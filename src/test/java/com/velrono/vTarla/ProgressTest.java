/*
 * Checks player progress through the plugin's commands, menus and placeholders. A daily harvest
 * quest counts crop breaks, pays its reward once and starts over when its stored period no longer
 * matches today. XP raises the level one threshold at a time with coin rewards, and the admin
 * commands add or set levels. A bought multiplier costs the discounted price, stacks with an event
 * multiplier and expires.
 */
package com.velrono.vTarla;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class ProgressTest extends ServerTest {
    @Test
    void questMovesWithHarvestsPaysOnceAndStartsAgainInANewPeriod() throws Exception {
        start();
        Player ali = join("Ali", "tarla");
        set("quests.daily.hasat.target", 2);
        // Two paid harvests reach the lowered target of 2 before the quests menu opens; slot 11
        // lists the daily quests.
        run("crop tarla 1 64 1 WHEAT 7", "crop tarla 2 64 1 WHEAT 7", "break Ali 1 64 1", "break Ali 2 64 1", "as Ali tarla gorevler");
        assertTrue(run("click Ali 11").contains("19: WHEAT \"Günlük Hasat\" [Günlük görev | İlerleme: 2/2 | Ödülü almak için tıkla!]"));
        assertTrue(run("click Ali 19").contains("19: WHEAT \"Günlük Hasat\" [Günlük görev | İlerleme: 2/2 | Ödül alındı]"));
        // The claim adds 100 coins and 20 XP on top of the 2 coins and 2 XP from the two harvests.
        assertEquals(2 + 100, plugin.getCoinManager().getCoins(ali));
        assertEquals(2 + 20, plugin.getCoinManager().getPlayerData(ali).getXp());
        // A second claim is refused and pays nothing.
        assertTrue(run("click Ali 19").contains("Bu görev henüz tamamlanmadı."));
        assertEquals(102, plugin.getCoinManager().getCoins(ali));
        assertEquals("1", papi("Ali", "%vtarla_quests_daily_completed%"));
        // Writing an old date into the stored daily period makes the next read treat it as a new
        // day, so progress starts again at 0.
        plugin.getCoinManager().getPlayerData(ali).progress.set("quests.daily.period", "2000-01-01");
        assertTrue(run("as Ali tarla gorevler", "click Ali 11").contains("İlerleme: 0/2 | Devam ediyor"));
    }

    @Test
    void xpRaisesTheLevelThroughEachThresholdAndAdminsSetIt() throws Exception {
        start();
        Player ali = join("Ali", "tarla");
        // 300 XP passes the level 1 and level 2 thresholds but not level 3, and each level-up
        // sends its own message; the two level rewards add up to 350 coins.
        String up = run("tarla xp ver Ali 300");
        assertTrue(up.contains("[Ali] chat: [vTarla] Tebrikler! Seviye 1 oldun!"));
        assertTrue(up.contains("[Ali] chat: [vTarla] Tebrikler! Seviye 2 oldun!"));
        assertFalse(up.contains("Seviye 3 oldun"));
        assertEquals(2, plugin.getCoinManager().getPlayerData(ali).getLevel());
        assertEquals(100 + 250, plugin.getCoinManager().getCoins(ali));
        // seviye ver adds to the current level (2 + 2 = 4), while seviye set below replaces it.
        run("tarla seviye ver Ali 2");
        assertEquals(4, plugin.getCoinManager().getPlayerData(ali).getLevel());
        run("tarla seviye set Ali 1");
        assertEquals(1, plugin.getCoinManager().getPlayerData(ali).getLevel());
        set("levels.enabled", false);
        // With levels.enabled false, both the xp and the level commands give the refusal.
        assertTrue(run("tarla xp ver Ali 5").contains("Bu özellik kapalı."));
        assertTrue(run("tarla seviye set Ali 3").contains("Bu özellik kapalı."));
    }

    @Test
    void boughtMultiplierCostsItsPriceRaisesPayAndExpires() throws Exception {
        start();
        Player ali = join("Ali", "tarla");
        set("multiplier.tiers.bronz.duration", 3);
        set("farm.crops.WHEAT.coins", 10);
        // At a 50 percent discount the bronze tier takes 500 of the 1000 coins.
        run("tarla indirim set 50", "tarla coin ver Ali 1000", "as Ali tarla carpan");
        assertTrue(run("click Ali 11").contains("[Ali] chat: [vTarla] Satın alındı: Bronz Çarpan (1.5x)"));
        assertEquals(500, plugin.getCoinManager().getCoins(ali));
        run("as Ali tarla carpan");
        // Buying the owned tier again is refused, slot 15 is refused as well, and no coins are
        // taken.
        assertTrue(run("click Ali 11").contains("Bu çarpan zaten sende."));
        assertTrue(run("click Ali 15").contains("Bunun için yetkin yok."));
        assertEquals(500, plugin.getCoinManager().getCoins(ali));
        // 10 coins, times 1.5 for the tier and 2 for the event.
        run("tarla etkinlik baslat 1 2", "crop tarla 1 64 1 WHEAT 7", "break Ali 1 64 1");
        // The harvest pays 30, which raises 500 to 530.
        assertEquals(530, plugin.getCoinManager().getCoins(ali));
        // The placeholders show the tier value 1.5, the combined 3.0 and one step of the weekly
        // carpan quest.
        assertEquals("1.5 3.0 1", papi("Ali", "%vtarla_multiplier_value% %vtarla_total_multiplier% %vtarla_quest_weekly_carpan_progress%"));
        // After 40 more ticks the bronze tier has run out, so its value falls back to 1.0 and the
        // tier reads Yok.
        server.waitTicks(40);
        assertEquals("1.0 Yok", papi("Ali", "%vtarla_multiplier_value% %vtarla_multiplier_tier%"));
    }
}
