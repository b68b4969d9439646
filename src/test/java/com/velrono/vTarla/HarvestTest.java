/*
 * Drives the test server with console lines to check what breaking crops does in the farm world
 * tarla. A ripe wheat pays one coin, stays in place reset to age 0 and regrows, while unripe
 * crops, other blocks and crops in other worlds pay nothing. Further cases cover the limit of five
 * breaks within a second, the captcha menu that halts harvesting until the right item is clicked,
 * and a crop still waiting to regrow at shutdown that regrows after the next start.
 */
package com.velrono.vTarla;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class HarvestTest extends ServerTest {
    @Test
    void ripeCropPaysOnceStaysAndRegrowsWhileAPlayerIsNear() throws Exception {
        start();
        Player ali = join("Ali", "tarla");
        set("farm.regen-seconds", 1);
        run("crop tarla 1 64 1 WHEAT 7");
        // The first break of an age 7 wheat plays the crop-break sound to Ali and adds exactly one
        // coin and one broken crop.
        assertTrue(run("break Ali 1 64 1").contains("[Ali] sound: BLOCK_CROP_BREAK"));
        assertEquals(1, plugin.getCoinManager().getCoins(ali));
        assertEquals(1, plugin.getCoinManager().getPlayerData(ali).getTotalCropsBroken());
        // Breaking the same block again is cancelled at age 0 and pays nothing, so a reset crop
        // cannot be harvested twice.
        assertTrue(run("break Ali 1 64 1").contains("the block stays: tarla 1 64 1: WHEAT age 0"));
        assertEquals(1, plugin.getCoinManager().getCoins(ali));
        // With regen-seconds at 1, a wait of 2.5 seconds gives the regrowth time to run; the
        // particles appear at the block centre one block up, 1.5 65.0 1.5 for the crop at 1 64 1.
        assertTrue(run("wait 2.5").contains("tarla particle HAPPY_VILLAGER x5 at 1.5 65.0 1.5"));
        assertTrue(run("block tarla 1 64 1").contains("WHEAT age 7"));
    }

    @Test
    void unripeCropsAndOtherBlocksPayNothing() throws Exception {
        start();
        Player ali = join("Ali", "tarla");
        Player bob = join("Bob", "world");
        // Three blocks are placed: an unripe wheat at age 3 and a dirt block in tarla, and a ripe
        // wheat in the world named world.
        run("crop tarla 1 64 1 WHEAT 3", "crop tarla 2 64 1 DIRT 0", "crop world 1 64 1 WHEAT 7");
        assertTrue(run("break Ali 1 64 1").contains("the block stays: tarla 1 64 1: WHEAT age 3"));
        assertTrue(run("break Ali 2 64 1").contains("[Ali] broke tarla 2 64 1: DIRT"));
        // Bob's break in world is reported as a plain break rather than a harvest, although the
        // wheat is ripe.
        assertTrue(run("break Bob 1 64 1").contains("[Bob] broke world 1 64 1: WHEAT age 7"));
        // Summing both balances checks in one assertion that none of the three breaks paid.
        assertEquals(0, plugin.getCoinManager().getCoins(ali) + plugin.getCoinManager().getCoins(bob));
    }

    @Test
    void sixthBreakWithinASecondIsRefused() throws Exception {
        start();
        Player ali = join("Ali", "tarla");
        for (int x = 1; x <= 6; x++) run("crop tarla " + x + " 64 1 WHEAT 7");
        // Five breaks inside the same second each pay one coin and use up the allowance.
        run("break Ali 1 64 1", "break Ali 2 64 1", "break Ali 3 64 1", "break Ali 4 64 1", "break Ali 5 64 1");
        assertTrue(run("break Ali 6 64 1").contains("[Ali] chat: [vTarla] Çok hızlı kırıyorsun, yavaşla!"));
        assertEquals(5, plugin.getCoinManager().getCoins(ali));
        // The refused sixth crop is left ripe at age 7 instead of being reset.
        assertTrue(run("block tarla 6 64 1").contains("WHEAT age 7"));
    }

    @Test
    void captchaStopsHarvestingUntilTheTargetIsClicked() throws Exception {
        start();
        Player ali = join("Ali", "tarla");
        set("captcha.enabled", true);
        set("captcha.harvests-between", 1);
        run("crop tarla 1 64 1 WHEAT 7", "crop tarla 2 64 1 WHEAT 7", "break Ali 1 64 1");
        // With harvests-between at 1, the second break opens the 27-slot challenge menu instead of
        // paying, so the balance stays at 1.
        String challenge = run("break Ali 2 64 1");
        assertTrue(challenge.contains("[Ali] menu opened: Buğdayı seç! (27 slots)"));
        assertEquals(1, plugin.getCoinManager().getCoins(ali));
        // slot finds where CARROT sits in the printed menu; a wrong pick keeps the challenge open
        // and prints the menu again for the next click.
        String retry = run("click Ali " + slot(challenge, "CARROT"));
        assertTrue(retry.contains("[Ali] chat: [vTarla] Yanlış seçim, tekrar dene."));
        assertTrue(run("click Ali " + slot(retry, "WHEAT")).contains("[Ali] chat: [vTarla] Doğrulama başarılı, hasata devam!"));
        // Once the challenge is passed, the crop that triggered it pays, bringing the total to 2.
        run("break Ali 2 64 1");
        assertEquals(2, plugin.getCoinManager().getCoins(ali));
    }

    /**
     * Menu dumps list each item as two spaces, the slot number, a colon, the material and a space;
     * the first match's number is returned.
     */
    private static int slot(String menu, String material) {
        // The material is placed into the pattern as it stands, so it must not contain regex
        // characters.
        Matcher m = Pattern.compile("  (\\d+): " + material + " ").matcher(menu);
        assertTrue(m.find(), menu);
        return Integer.parseInt(m.group(1));
    }

    @Test
    void cropPendingAtStopRegrowsAfterTheNextStart() throws Exception {
        start();
        join("Ali", "tarla");
        set("farm.regen-seconds", 1);
        run("crop tarla 1 64 1 WHEAT 7", "break Ali 1 64 1");
        // restart runs stop and then a fresh start on the same temporary folder, so only what the
        // plugin wrote to disk carries over.
        restart();
        // The stand-in keeps no world on disk, so the saved world is laid out again.
        run("crop tarla 1 64 1 WHEAT 0");
        join("Ali", "tarla");
        // Ali rejoins before the wait, since the first test ties regrowth to a player being near.
        run("wait 2.5");
        assertTrue(run("block tarla 1 64 1").contains("WHEAT age 7"));
    }
}
