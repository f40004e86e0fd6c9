// Stand-in for the Bukkit API.
package org.bukkit.command;

import org.bukkit.Bukkit;

/** The console or a player: what it is sent is printed after its name; an op has every permission. */
public class CommandSender {
    private final String name;
    private final boolean op;

    public CommandSender(String name, boolean op) {
        this.name = name;
        this.op = op;
    }

    public String getName() {
        return name;
    }

    public void sendMessage(String message) {
        Bukkit.getServer().print(name + ": " + message);
    }

    public boolean hasPermission(String permission) {
        // The permission name is ignored here; Bukkit also weighs a permission's default.
        return op;
    }
}
