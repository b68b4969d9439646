/* Stand-in of the Paper 1.21.1 API (only what vTarla and the stand-in server use); not the real server. */
package org.bukkit;

public enum Particle {
    HAPPY_VILLAGER(Void.class), COMPOSTER(Void.class), HEART(Void.class), DUST(Object.class);
    private final Class<?> dataType;
    Particle(Class<?> dataType) { this.dataType = dataType; }
    public Class<?> getDataType() { return dataType; }
}
