// Stand-in for the Bukkit API's Server and for the Minecraft server itself, so AfkZonePro builds and
// runs without one: it loads the plug-in by its plugin.yml and plays players' and the console's parts
// from lines of text. It is no Minecraft server.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final World world = new World("world");
    private final CommandSender console = new CommandSender("CONSOLE", true);
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private JavaPlugin plugin;
    /** Every line printed: players' messages after their names, log lines and console commands. */
    public final List<String> output = new ArrayList<>();

    /**
     * Loads the plug-in whose plugin.yml the class loader holds, with its data folder in the given
     * plugins folder, and enables it.
     */
    @SuppressWarnings("unchecked")
    public static Server start(ClassLoader loader, File pluginsFolder) throws ReflectiveOperationException {
        Server server = new Server();
        Bukkit.server = server;
        Map<String, Object> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
        for (String command : ((Map<String, Object>) description.get("commands")).keySet()) {
            server.commands.put(command, new PluginCommand());
        }
        String name = (String) description.get("name");
        server.plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        server.plugin.init(server, name, new File(pluginsFolder, name));
        server.plugin.onEnable();
        return server;
    }

    /**
     * Starts the plug-in jar named by the first argument, with its data folder under plugins/, and
     * runs console lines from standard input at 20 ticks a second.
     */
    public static void main(String[] args) throws Exception {
        URL jar = new File(args[0]).toURI().toURL();
        Server server = start(new URLClassLoader(new URL[] {jar}, Server.class.getClassLoader()), new File("plugins"));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null;) {
                    lines.add(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        for (long start = System.currentTimeMillis(), ticks = 0, waitUntil = 0;;) {
            long now = System.currentTimeMillis();
            long due = (now - start) / 50;
            server.scheduler.tick(due - ticks);
            ticks = due;
            if (now < waitUntil) {
                Thread.sleep(50);
                continue;
            }
            String line = lines.poll(50, TimeUnit.MILLISECONDS);
            if (line == null) {
                continue;
            } else if (line.startsWith("wait ")) {
                waitUntil = now + (long) (Double.parseDouble(line.substring(5)) * 1000);
            } else if (!server.handle(line)) {
                return;
            }
        }
    }

    /**
     * Runs one console line: join, move, click, cmd, quit or stop as the README tells, or else a
     * console command. Returns false once the server has stopped.
     */
    public boolean handle(String line) {
        String[] words = line.trim().split("\\s+");
        Player player = words.length > 1 ? players.get(words[1]) : null;
        switch (words[0]) {
            case "join":
                player = new Player(words[1], words.length > 5 && words[5].equals("op"), location(words, 2));
                players.put(words[1], player);
                pluginManager.callEvent(new PlayerJoinEvent(player));
                break;
            case "move":
                Location to = location(words, 2);
                pluginManager.callEvent(new PlayerMoveEvent(player, player.getLocation(), to));
                player.teleport(to);
                break;
            case "click":
                boolean onBlock = words.length > 3;
                Action action = Action.valueOf(words[2].toUpperCase() + (onBlock ? "_CLICK_BLOCK" : "_CLICK_AIR"));
                pluginManager.callEvent(new PlayerInteractEvent(player, action, player.getInventory().getItem(0),
                        onBlock ? new Block(location(words, 3)) : null));
                break;
            case "cmd":
                dispatchCommand(player, String.join(" ", Arrays.copyOfRange(words, 2, words.length)));
                break;
            case "quit":
                pluginManager.callEvent(new PlayerQuitEvent(player));
                players.remove(words[1]);
                break;
            case "stop":
                plugin.onDisable();
                return false;
            default:
                dispatchCommand(console, line.trim());
        }
        return true;
    }

    private Location location(String[] words, int from) {
        return new Location(world, Double.parseDouble(words[from]), Double.parseDouble(words[from + 1]),
                Double.parseDouble(words[from + 2]));
    }

    /** Prints the line without its colour codes. */
    public void print(String line) {
        line = line.replaceAll("\u00a7.", "");
        output.add(line);
        System.out.println(line);
    }

    /** Sends a command that plugin.yml declares to its executor; prints any other as run. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        PluginCommand command = commands.get(words[0]);
        // An undeclared command is only printed as run, where Bukkit tells the sender it is
        // unknown; both return false.
        if (command == null) {
            print(sender.getName() + " ran: " + commandLine);
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public World getWorld(String name) {
        return world.getName().equals(name) ? world : null;
    }

    public Player getPlayer(UUID id) {
        return players.values().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public Player getPlayer(String name) {
        return players.get(name);
    }

    public CommandSender getConsoleSender() {
        return console;
    }
}
