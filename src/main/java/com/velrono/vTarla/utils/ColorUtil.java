package com.velrono.vTarla.utils;

import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

/**
 * Text in config may mix MiniMessage tags and legacy '&' or '§' codes. Legacy codes are turned
 * into the matching tags first, then the whole text is parsed as MiniMessage.
 */
public final class ColorUtil {
    private static final Pattern LEGACY = Pattern.compile("[&§]([0-9a-fk-orA-FK-OR])");
    private static final String CODES = "0123456789abcdefklmnor";
    private static final String[] TAGS = {"black", "dark_blue", "dark_green", "dark_aqua", "dark_red", "dark_purple",
            "gold", "gray", "dark_gray", "blue", "green", "aqua", "red", "light_purple", "yellow", "white",
            "obfuscated", "bold", "strikethrough", "underlined", "italic", "reset"};

    private ColorUtil() {}

    public static Component component(String text) {
        if (text == null) return Component.empty();
        String mini = LEGACY.matcher(text).replaceAll(m -> "<" + TAGS[CODES.indexOf(Character.toLowerCase(m.group(1).charAt(0)))] + ">");
        return MiniMessage.miniMessage().deserialize(mini);
    }

    /**
     * Section-sign text, for titles and plain string messages.
     */
    public static String colorize(String text) { return LegacyComponentSerializer.legacySection().serialize(component(text)); }
}
