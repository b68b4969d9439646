package com.velrono.vTarla.utils;

import org.bukkit.plugin.Plugin;

/**
 * Holds the owning plugin for scheduling helpers; VTarla sets it first thing in onEnable.
 */
public final class TaskManager {
    private static Plugin plugin;

    private TaskManager() {}

    public static void init(Plugin owner) { plugin = owner; }
}
