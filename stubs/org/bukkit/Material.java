// Stand-in for the Bukkit API, so AfkZonePro builds and runs without a Minecraft server.
package org.bukkit;

public enum Material {
    BLAZE_ROD
}
