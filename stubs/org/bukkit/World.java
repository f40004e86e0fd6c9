// Stand-in for the Bukkit API, so AfkZonePro builds and runs without a Minecraft server.
package org.bukkit;

public class World {
    private final String name;

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
