// Stand-in for the Bukkit API, so AfkZonePro builds and runs without a Minecraft server.
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
