package com.velrono.vTarla.utils;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.temporal.TemporalAdjusters;

/**
 * İlerleme matematiği — dönem anahtarı, ilerleme artırma ve zaman aralığı.
 * Diskten bağımsız, saf fonksiyonlar.
 */
public final class ProgressRules {

    /**
     * "daily", "weekly" veya "monthly" dönemi için verilen tarihin dönem anahtarı;
     * başka bir değer için {@link IllegalArgumentException} fırlatır.
     */
    public static String period(String bucket, LocalDate date) {
        return switch (bucket) {
            case "daily" -> date.toString();
            // Weekly key is the Monday on or before the date, so a Sunday maps to the Monday six
            // days earlier.
            case "weekly" -> date.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).toString();
            case "monthly" -> YearMonth.from(date).toString();
            default -> throw new IllegalArgumentException("Bilinmeyen dönem: " + bucket);
        };
    }

    /** İlerlemeyi Long.MAX_VALUE sınırında keser; negatif değerler yasaktır. */
    public static long add(long progress, long amount) {
        if (progress < 0L || amount < 0L) {
            throw new IllegalArgumentException("Negatif ilerleme");
        }
        // Compared as MAX - progress so the sum is never computed when it would overflow; progress
        // MAX-5 plus 10 returns MAX.
        if (amount > Long.MAX_VALUE - progress) {
            return Long.MAX_VALUE;
        }
        return progress + amount;
    }

    /**
     * {@code now} zamanı {@code [start, start + minutes*60)} aralığında mı
     * (minutes 0 veya negatifse her zaman false)?
     */
    public static boolean inWindow(Instant now, Instant start, long minutes) {
        if (minutes <= 0L) return false;
        if (now.isBefore(start)) return false;
        // multiplyExact throws ArithmeticException when minutes*60 overflows long; the end is
        // exclusive.
        return now.isBefore(start.plusSeconds(Math.multiplyExact(minutes, 60L)));
    }
}
