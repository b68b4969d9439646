package com.velrono.vTarla;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class EventTest extends ServerTest {
    @Test
    void eventIsAnnouncedPostedMultipliesPayAndEnds() throws Exception {
        BlockingQueue<String> posts = new LinkedBlockingQueue<>();
        HttpServer hook = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        hook.createContext("/", exchange -> {
            posts.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        hook.start();
        try {
            start();
            Player ali = join("Ali", "tarla");
            join("Bob", "world");
            set("webhook.enabled", true);
            set("webhook.url", "http://127.0.0.1:" + hook.getAddress().getPort() + "/hook");
            String started = run("tarla etkinlik baslat 5 3");
            assertTrue(started.contains("[Ali] chat: HASAT ETKİNLİĞİ! 5 dakika boyunca 3.0x ödül!"));
            assertTrue(started.contains("[Ali] title: Hasat Etkinliği | 5 dakika 3.0x ödül"));
            assertTrue(started.contains("[Ali] sound: UI_TOAST_CHALLENGE_COMPLETE"));
            assertTrue(started.contains("[Ali] bossbar shown: Hasat Etkinliği 3.0x | 05:00 (GREEN, SOLID)"));
            assertFalse(started.contains("[Bob]"));
            assertEquals("{\"content\":\"Hasat etkinliği başladı: 3.0x ödül, 5 dakika.\"}", posts.poll(5, SECONDS));
            assertEquals("true 3.0", papi("Ali", "%vtarla_event_active% %vtarla_event_multiplier%"));
            run("crop tarla 1 64 1 WHEAT 7", "break Ali 1 64 1");
            assertEquals(3, plugin.getCoinManager().getCoins(ali));
            assertTrue(run("tarla etkinlik baslat 5 2").contains("Hatalı kullanım"));
            String ended = run("tarla etkinlik bitir");
            assertTrue(ended.contains("[Ali] chat: Hasat etkinliği sona erdi."));
            assertTrue(ended.contains("[Ali] bossbar hidden: Hasat Etkinliği"));
            assertEquals("{\"content\":\"Hasat etkinliği sona erdi.\"}", posts.poll(5, SECONDS));
            assertTrue(run("tarla etkinlik baslat 5 0.5").contains("Hatalı kullanım"));
        } finally {
            hook.stop(0);
        }
    }

    @Test
    void aWebhookThatCannotBeReachedIsLoggedAndTheEventGoesOn() throws Exception {
        start();
        join("Ali", "tarla");
        set("webhook.enabled", true);
        set("webhook.url", "http://127.0.0.1:1/hook");
        run("tarla etkinlik baslat 5 2");
        for (int i = 0; i < 100 && log.stream().noneMatch(line -> line.contains("Webhook gönderilemedi (event-start)")); i++) server.waitTicks(1);
        assertTrue(log.stream().anyMatch(line -> line.startsWith("[vTarla] WARNING: Webhook gönderilemedi (event-start)")), log::toString);
        assertEquals("true", papi("Ali", "%vtarla_event_active%"));
    }

    @Test
    void eventEndsByItselfWhenItsTimeIsUp() throws Exception {
        long now = System.currentTimeMillis();
        Files.createDirectories(dir.resolve("plugins/vTarla"));
        Files.writeString(dir.resolve("plugins/vTarla/event-state.yml"), "start: " + (now - 60000) + "\nend: " + (now + 2500) + "\nmultiplier: 2.0\n");
        start();
        join("Ali", "tarla");
        assertEquals("true", papi("Ali", "%vtarla_event_active%"));
        assertTrue(run("wait 2").contains("[Ali] chat: Hasat etkinliği sona erdi."));
        assertEquals("false", papi("Ali", "%vtarla_event_active%"));
    }

    @Test
    void scheduledEventStartsOnceInItsWindowEvenAcrossARestart() throws Exception {
        start();
        ZonedDateTime now = ZonedDateTime.now(ZoneId.of("Europe/Istanbul"));
        set("events.scheduler.schedules.aksam.enabled", true);
        set("events.scheduler.schedules.aksam.days", List.of(now.getDayOfWeek().name()));
        set("events.scheduler.schedules.aksam.time", now.format(DateTimeFormatter.ofPattern("HH:mm")));
        plugin.saveConfig();
        join("Ali", "tarla");
        run("wait 1.1");
        assertTrue(String.join("\n", log).contains("[Ali] chat: HASAT ETKİNLİĞİ! 60 dakika boyunca 2.0x ödül!"));
        run("tarla etkinlik bitir");
        restart();
        join("Ali", "tarla");
        run("wait 1.1");
        assertEquals(1, log.stream().filter(line -> line.contains("HASAT ETKİNLİĞİ!")).count());
    }
}
