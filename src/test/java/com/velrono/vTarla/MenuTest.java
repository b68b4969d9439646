/*
 * Opens the plugin's chest menus through console commands and simulated clicks and asserts each
 * menu's title or its printed items. One test walks from the main menu into every submenu and
 * back, checks that a drag is cancelled and that no click takes an item, and that a disabled
 * market refuses both its button and its command. Another buys bread from the market at a 10
 * percent discount. The last checks the profile, multiplier, ranking, quest and level entries and
 * pages through the levels.
 */
package com.velrono.vTarla;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.junit.jupiter.api.Test;

class MenuTest extends ServerTest {
    @Test
    void mainMenuButtonsOpenEverySubmenuAndNoItemMoves() throws Exception {
        start();
        Player ali = join("Ali", "tarla");
        // tarla menu opens the main menu; slots 10, 11, 12, 14, 15 and 16 open submenus, and slot
        // 22 of Profil, Market, Çarpanlar and Sıralama leads back to it.
        run("as Ali tarla menu");
        assertTrue(run("click Ali 10").contains("[Ali] menu opened: Profil"));
        assertTrue(run("click Ali 22").contains("[Ali] menu opened: Tarla Menüsü"));
        assertTrue(run("click Ali 11").contains("[Ali] menu opened: Market"));
        run("click Ali 22");
        assertTrue(run("click Ali 12").contains("[Ali] menu opened: Çarpanlar"));
        run("click Ali 22");
        assertTrue(run("click Ali 14").contains("[Ali] menu opened: Sıralama"));
        run("click Ali 22");
        assertTrue(run("click Ali 15").contains("[Ali] menu opened: Görevler"));
        // The quests and levels submenus go back through slot 31 instead of 22.
        run("click Ali 31");
        assertTrue(run("click Ali 16").contains("[Ali] menu opened: Seviyeler"));
        run("click Ali 31", "click Ali 0");
        // The drag is built on Ali's open view and sent through the plugin manager, so the
        // plugin's listener must cancel it.
        InventoryDragEvent drag = new InventoryDragEvent(ali.getOpenInventory());
        Bukkit.getPluginManager().callEvent(drag);
        assertTrue(drag.isCancelled());
        // Slot 22 of the main menu itself closes the menu.
        assertTrue(run("click Ali 22").contains("[Ali] menu: closed"));
        // No line anywhere in the log may contain " took ", which checks that none of the clicks
        // above moved an item.
        assertFalse(String.join("\n", log).contains(" took "));
        set("market.enabled", false);
        // The main menu is opened again after market.enabled is set to false; both its market
        // button and the market command then give the refusal.
        run("as Ali tarla");
        assertTrue(run("click Ali 11").contains("Bu özellik kapalı."));
        assertTrue(run("as Ali tarla market").contains("Bu özellik kapalı."));
    }

    @Test
    void marketSellsAtTheDiscountedPrice() throws Exception {
        start();
        Player ali = join("Ali", "tarla");
        // A 10 percent discount and a grant of 100 coins; the listed 90 is what Ali is charged,
        // leaving 100 - 90 = 10.
        run("tarla indirim set 10", "tarla coin ver Ali 100");
        assertTrue(run("as Ali tarla market").contains("11: BREAD \"16 Ekmek\" [Fiyat: 90 coin]"));
        String bought = run("click Ali 11");
        // The purchase hands out the bread through a console give command.
        assertTrue(bought.contains("server command: give Ali bread 16"), bought);
        assertTrue(bought.contains("[Ali] chat: [vTarla] Satın alındı: 16 Ekmek"));
        assertEquals(10, plugin.getCoinManager().getCoins(ali));
        // A second purchase with only 10 coins is refused and leaves the balance unchanged.
        assertTrue(run("click Ali 11").contains("Yetersiz coin! Gereken: 90"));
        assertEquals(10, plugin.getCoinManager().getCoins(ali));
        // The purchase also counts one step of the daily alisveris quest, read through a
        // placeholder.
        assertEquals("1", papi("Ali", "%vtarla_quest_daily_alisveris_progress%"));
    }

    @Test
    void listMenusShowTheirEntriesAndPages() throws Exception {
        start();
        join("Ali", "tarla");
        assertTrue(run("as Ali tarla profil").contains("13: PLAYER_HEAD \"Ali\" [Coin: 0 | Kırılan ekin: 0 | Çarpan: 1.0x | Seviye: 0 | XP: 0/100]"));
        assertTrue(run("as Ali tarla carpan").contains("13: GOLD_INGOT \"Gümüş Çarpan (2.0x)\" [Fiyat: 2500 coin | Süre: 60 dk]"));
        assertTrue(run("as Ali tarla siralama").contains("13: BOOK \"En Zengin Çiftçiler\" [Coin sıralaması: | Henüz veri yok.]"));
        assertTrue(run("as Ali tarla gorevler").contains("11: CLOCK \"Günlük Görevler\" [Tamamlanan: 0]"));
        assertTrue(run("click Ali 11").contains("19: WHEAT \"Günlük Hasat\" [Günlük görev | İlerleme: 0/200 | Devam ediyor]"));
        // Cutting the levels menu to two content slots forces paging: each page shows two levels,
        // so the first page holds levels 1 and 2.
        plugin.getMenuManager().getMenuConfig("levels").set("content-slots", List.of(10, 11));
        String first = run("as Ali tarla seviyeler");
        assertTrue(first.contains("10: EXPERIENCE_BOTTLE \"Seviye 1\" [Gereken XP: 100 | XP'n: 0 | Kilitli]"), first);
        // No arrow is in slot 30 on the first page.
        assertFalse(first.contains("30: ARROW"));
        // Slot 32 moves one page forward, two levels on, so page two starts at level 3 and shows
        // the slot 30 arrow.
        String second = run("click Ali 32");
        assertTrue(second.contains("10: EXPERIENCE_BOTTLE \"Seviye 3\""));
        assertTrue(second.contains("30: ARROW"));
        // Two more forward clicks reach the page that starts at level 5.
        assertTrue(run("click Ali 32", "click Ali 32").contains("10: EXPERIENCE_BOTTLE \"Seviye 5\""));
    }
}
