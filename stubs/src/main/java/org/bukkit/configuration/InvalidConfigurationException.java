/* Stand-in of the Paper 1.21.1 API (only what vTarla and the stand-in server use); not the real server. */
package org.bukkit.configuration;

public class InvalidConfigurationException extends Exception {
    public InvalidConfigurationException(String message, Throwable cause) { super(message, cause); }
}
