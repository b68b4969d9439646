/*
 * Unit checks of the rule helpers without a server: the period keys for daily, weekly and monthly
 * quests, saturating progress addition, the time window check, and colour code conversion.
 */
package com.velrono.vTarla;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velrono.vTarla.utils.ColorUtil;
import com.velrono.vTarla.utils.ProgressRules;

import java.time.Instant;
import java.time.LocalDate;

import org.junit.jupiter.api.Test;

class RulesTest {
    @Test
    void periodKeysStartANewDayWeekAndMonth() {
        // 20 December 2026 is a Sunday, so its weekly key is the Monday before, 14 December, and
        // the next day starts the week keyed 21 December.
        LocalDate sunday = LocalDate.of(2026, 12, 20);
        assertEquals("2026-12-20", ProgressRules.period("daily", sunday));
        assertEquals("2026-12-14", ProgressRules.period("weekly", sunday));
        assertEquals("2026-12-21", ProgressRules.period("weekly", sunday.plusDays(1)));
        assertEquals("2026-12", ProgressRules.period("monthly", sunday));
        // An unknown period name throws instead of falling back to a default.
        assertThrows(IllegalArgumentException.class, () -> ProgressRules.period("yearly", sunday));
    }

    @Test
    void progressSaturatesAndRefusesNegatives() {
        // Adding 10 to Long.MAX_VALUE - 5 stays at Long.MAX_VALUE instead of wrapping to a
        // negative number.
        assertEquals(Long.MAX_VALUE, ProgressRules.add(Long.MAX_VALUE - 5, 10));
        assertEquals(7, ProgressRules.add(3, 4));
        assertThrows(IllegalArgumentException.class, () -> ProgressRules.add(3, -1));
    }

    @Test
    void windowIncludesItsStartAndExcludesItsEnd() {
        Instant start = Instant.parse("2026-12-19T17:00:00Z");
        assertTrue(ProgressRules.inWindow(start, start, 30));
        // The window length is in minutes: 1800 seconds after the start is exactly 30 minutes, the
        // end, and falls outside.
        assertFalse(ProgressRules.inWindow(start.plusSeconds(1800), start, 30));
        assertFalse(ProgressRules.inWindow(start.minusSeconds(1), start, 30));
        // A zero-length window contains nothing, not even its own start.
        assertFalse(ProgressRules.inWindow(start, start, 0));
    }

    @Test
    void colourCodesAndMiniMessageTagsMixInOneText() {
        // Legacy & codes and the <green> tag are converted in the same string, the tag becoming
        // §a.
        assertEquals("§8[§6vTarla§8] §aHazır", ColorUtil.colorize("&8[&6vTarla&8] <green>Hazır"));
    }
}
