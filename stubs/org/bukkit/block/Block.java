// Stand-in for the Bukkit API.
package org.bukkit.block;

import org.bukkit.Location;

public class Block {
    private final Location location;

    /** The block that holds the given point. */
    public Block(Location point) {
        location = new Location(point.getWorld(), point.getBlockX(), point.getBlockY(), point.getBlockZ());
    }

    public Location getLocation() {
        return location;
    }
}
