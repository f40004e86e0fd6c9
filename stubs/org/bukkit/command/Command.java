// Stand-in for the Bukkit API, so AfkZonePro builds and runs without a Minecraft server.
package org.bukkit.command;

public class Command {
}
