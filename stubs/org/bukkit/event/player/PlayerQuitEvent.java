// Stand-in for the Bukkit API, so AfkZonePro builds and runs without a Minecraft server.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerQuitEvent extends PlayerEvent {
    public PlayerQuitEvent(Player player) {
        super(player);
    }
}
