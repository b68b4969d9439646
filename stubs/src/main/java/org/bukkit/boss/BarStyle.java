/* Stand-in of the Paper 1.21.1 API (only what vTarla and the stand-in server use); not the real server. */
package org.bukkit.boss;

public enum BarStyle { SOLID, SEGMENTED_6, SEGMENTED_10, SEGMENTED_12, SEGMENTED_20 }
