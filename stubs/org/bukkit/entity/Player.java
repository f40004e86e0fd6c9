// Stand-in for the Bukkit API.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player extends CommandSender {
    private final UUID uniqueId;
    private final PlayerInventory inventory = new PlayerInventory();
    private Location location;

    public Player(String name, boolean op, Location location) {
        super(name, op);
        uniqueId = UUID.nameUUIDFromBytes(name.getBytes());
        this.location = location;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public boolean isOnline() {
        return Bukkit.getPlayer(uniqueId) == this;
    }

    public Location getLocation() {
        return location;
    }

    /**
     * Void and silent here; Bukkit's teleport returns a boolean and fires PlayerTeleportEvent.
     */
    public void teleport(Location location) {
        this.location = location;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }
}
