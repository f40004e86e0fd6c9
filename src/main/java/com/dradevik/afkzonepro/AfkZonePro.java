/*
 * Runs a Bukkit plugin that tracks players standing inside box-shaped zones and pays them rewards
 * by running console commands on a timer. Zones are loaded from the config on enable, created from
 * a two-corner wand selection plus a command, and written back on create and on disable. Move and
 * join events record each player's zone and entry time in three maps keyed by player UUID. A task
 * repeating every 1200 ticks reads those maps to grant the guaranteed reward, and on that same
 * pass may roll for the chance reward.
 */
package com.dradevik.afkzonepro;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class AfkZonePro extends JavaPlugin implements Listener {
    
    /**
     * Zones keyed by name; the same name is stored as the value in playersInZone and used as the
     * config key under "zones".
     */
    private Map<String, AfkZone> afkZones = new HashMap<>();
    /**
     * Marks a player as tracked and names their zone; entries are added and removed together with
     * the two timestamp maps below.
     */
    private Map<UUID, String> playersInZone = new ConcurrentHashMap<>();
    /**
     * Epoch milliseconds when the player entered the zone or last received the guaranteed reward.
     */
    private Map<UUID, Long> playerTimeInZone = new ConcurrentHashMap<>();
    /**
     * Epoch milliseconds of the last chance check; it starts equal to the entry time.
     */
    private Map<UUID, Long> playerChanceTime = new ConcurrentHashMap<>();
    /**
     * Unfinished or finished wand selection per player, kept until they quit so one corner can be
     * re-picked without redoing the other.
     */
    private Map<UUID, Selection> playerSelections = new HashMap<>();
    private Map<UUID, ItemStack> afkWands = new HashMap<>();
    
    @Override
    public void onEnable() {
        // Writes the bundled config only when none exists yet, so the zones section read next
        // comes from the server's own file.
        saveDefaultConfig();
        loadAfkZones();
        
        getServer().getPluginManager().registerEvents(this, this);
        // Both commands must be declared in plugin.yml, or getCommand returns null here.
        getCommand("afkwand").setExecutor(new AfkWandCommand());
        getCommand("afkzonepro").setExecutor(new AfkZoneProCommand());
        
        // Start reward checking task
        Bukkit.getScheduler().scheduleSyncRepeatingTask(this, this::checkRewards, 20L, 1200L); // 60 seconds
        
        getLogger().info("AfkZonePro has been enabled!");
    }
    
    @Override
    public void onDisable() {
        // Writes every in-memory zone back so edits made while running survive a restart.
        saveAfkZones();
        getLogger().info("AfkZonePro has been disabled!");
    }
    
    /**
     * Rebuilds the zone map from each child of the "zones" section; a corner string must have the
     * "world,x,y,z" form written by serializeLocation.
     */
    private void loadAfkZones() {
        ConfigurationSection zonesSection = getConfig().getConfigurationSection("zones");
        if (zonesSection != null) {
            for (String zoneName : zonesSection.getKeys(false)) {
                ConfigurationSection zoneSection = zonesSection.getConfigurationSection(zoneName);
                Location corner1 = deserializeLocation(zoneSection.getString("corner1"));
                Location corner2 = deserializeLocation(zoneSection.getString("corner2"));
                
                // A zone missing these keys gets 60 seconds and a 10% chance here, not the
                // 3600-second defaults that the create subcommand uses.
                int guaranteedInterval = zoneSection.getInt("guaranteed-reward.interval", 60);
                // An empty command is later skipped by executeReward, so a zone with no command
                // gives nothing for that reward.
                String guaranteedCommand = zoneSection.getString("guaranteed-reward.command", "");
                
                int chanceInterval = zoneSection.getInt("chance-reward.interval", 60);
                double chancePercentage = zoneSection.getDouble("chance-reward.chance", 10.0);
                String chanceCommand = zoneSection.getString("chance-reward.command", "");
                
                AfkZone zone = new AfkZone(zoneName, corner1, corner2, guaranteedInterval, guaranteedCommand,
                                          chanceInterval, chancePercentage, chanceCommand);
                afkZones.put(zoneName, zone);
            }
        }
    }
    
    /**
     * Only sets keys for zones still in memory; stale sections of deleted zones are not removed
     * here, which is why the delete subcommand clears them itself.
     */
    private void saveAfkZones() {
        for (Map.Entry<String, AfkZone> entry : afkZones.entrySet()) {
            String zoneName = entry.getKey();
            AfkZone zone = entry.getValue();
            
            String path = "zones." + zoneName + ".";
            getConfig().set(path + "corner1", serializeLocation(zone.getCorner1()));
            getConfig().set(path + "corner2", serializeLocation(zone.getCorner2()));
            getConfig().set(path + "guaranteed-reward.interval", zone.getGuaranteedInterval());
            getConfig().set(path + "guaranteed-reward.command", zone.getGuaranteedCommand());
            getConfig().set(path + "chance-reward.interval", zone.getChanceInterval());
            getConfig().set(path + "chance-reward.chance", zone.getChancePercentage());
            getConfig().set(path + "chance-reward.command", zone.getChanceCommand());
        }
        saveConfig();
    }
    
    /**
     * Stores world name and exact coordinates but not yaw or pitch, e.g. a corner at x 10, y 64, z
     * -5 in world "world" becomes "world,10.0,64.0,-5.0".
     */
    private String serializeLocation(Location location) {
        return location.getWorld().getName() + "," + location.getX() + "," + location.getY() + "," + location.getZ();
    }
    
    /**
     * Splits on commas and expects exactly the four parts written by serializeLocation, looking
     * the world up by name at load time.
     */
    private Location deserializeLocation(String serialized) {
        String[] parts = serialized.split(",");
        return new Location(Bukkit.getWorld(parts[0]), 
                           Double.parseDouble(parts[1]), 
                           Double.parseDouble(parts[2]), 
                           Double.parseDouble(parts[3]));
    }
    
    /**
     * Runs on the main thread, first after 20 ticks and then every 1200 ticks (60 seconds at 20
     * ticks per second), so a reward arrives on the first check at or past its interval, up to a
     * minute late.
     */
    private void checkRewards() {
        for (Map.Entry<UUID, String> entry : playersInZone.entrySet()) {
            UUID playerId = entry.getKey();
            String zoneName = entry.getValue();
            AfkZone zone = afkZones.get(zoneName);
            
            // A player can still be mapped to a zone that the delete subcommand removed; they get
            // nothing until a block move with no zone clears their entry.
            if (zone == null) {
                continue;
            }
            
            // Bukkit.getPlayer gives null for players who are not online.
            Player player = Bukkit.getPlayer(playerId);
            if (player == null || !player.isOnline()) {
                continue;
            }
            
            // Whole seconds since the player entered this zone or last got a guaranteed reward.
            // For example, 3,605,000 ms elapsed gives 3605, which meets a 3600 interval. Entries
            // are only added to all three maps together, so the timestamp is expected to be present
            // whenever the zone entry is.
            long timeInZone = (System.currentTimeMillis() - playerTimeInZone.get(playerId)) / 1000; // in seconds
            
            // Check guaranteed reward
            if (timeInZone >= zone.getGuaranteedInterval()) {
                executeReward(player, zone.getGuaranteedCommand());
                // Restarting the count at reward time drops any overshoot: a reward paid at 3605
                // seconds starts the next count from 0, not 5.
                playerTimeInZone.put(playerId, System.currentTimeMillis()); // Reset timer
                
                // Check chance reward (only if guaranteed was given). It has its own timer, so a
                // chance interval longer than the guaranteed one is still reached.
                if ((playerTimeInZone.get(playerId) - playerChanceTime.get(playerId)) / 1000 >= zone.getChanceInterval()) {
                    // Taking the new reward time as the chance baseline makes the next roll wait a
                    // full chance interval; with a 60-second guaranteed interval and a 180-second
                    // chance interval, a roll happens on about every third reward.
                    playerChanceTime.put(playerId, playerTimeInZone.get(playerId));
                    double random = new Random().nextDouble() * 100;
                    // The roll lies in [0, 100), so a 10.0 chance passes about one time in ten and
                    // 100.0 always passes.
                    if (random <= zone.getChancePercentage()) {
                        executeReward(player, zone.getChanceCommand());
                        player.sendMessage(ChatColor.GREEN + "You received a special reward for staying in the AFK zone!");
                    }
                }
            }
        }
    }
    
    /**
     * Runs the command as the console, so it has console permissions, after replacing every
     * "%player%"; for a player named Builder, "give %player% diamond 1" becomes "give Builder
     * diamond 1".
     */
    private void executeReward(Player player, String command) {
        if (command == null || command.isEmpty()) {
            return;
        }
        
        // Replace placeholders
        String finalCommand = command.replace("%player%", player.getName());
        
        // Execute as console
        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), finalCommand);
    }
    
    /**
     * The wand is recognised only by its exact gold display name as set in createAfkWand; material
     * and lore are not checked.
     */
    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        ItemStack item = event.getItem();

        if (item == null || !item.hasItemMeta() || !item.getItemMeta().hasDisplayName() || 
            !item.getItemMeta().getDisplayName().equals(ChatColor.GOLD + "AFK Zone Selector")) {
            return;
        }

        // Cancelling stops a left click from breaking the block and a right click from using it;
        // it also applies to clicks in the air.
        event.setCancelled(true);

        // getOrDefault followed by put stores a new Selection on first use so later clicks update
        // the same object.
        Selection selection = playerSelections.getOrDefault(player.getUniqueId(), new Selection());
        playerSelections.put(player.getUniqueId(), selection);

        // Only block clicks set corners, so getClickedBlock is present here; clicks in the air
        // leave the selection unchanged.
        if (event.getAction() == Action.LEFT_CLICK_BLOCK) {
            selection.setCorner1(event.getClickedBlock().getLocation());
            player.sendMessage(ChatColor.GREEN + "First corner selected at " + formatLocation(selection.getCorner1()));
        }
        else if (event.getAction() == Action.RIGHT_CLICK_BLOCK) {
            selection.setCorner2(event.getClickedBlock().getLocation());
            player.sendMessage(ChatColor.GREEN + "Second corner selected at " + formatLocation(selection.getCorner2()));
        }
    }

    /**
     * Shows block coordinates, which floor the exact position, e.g. x 10.7 shows as 10 and x -0.5
     * as -1.
     */
    private String formatLocation(Location loc) {
        return loc.getWorld().getName() + " (" + loc.getBlockX() + ", " + loc.getBlockY() + ", " + loc.getBlockZ() + ")";
    }

    /**
     * When zones overlap, the first match in the zone map's iteration order wins, and HashMap
     * order is unspecified.
     */
    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        UUID playerId = player.getUniqueId();
        
        // Only check if player moved to a different block
        if (event.getFrom().getBlockX() == event.getTo().getBlockX() && 
            event.getFrom().getBlockY() == event.getTo().getBlockY() && 
            event.getFrom().getBlockZ() == event.getTo().getBlockZ()) {
            // Head turns and movement within one block end here, so zone checks run only on block
            // changes.
            return;
        }
        
        // Set when any zone contains the destination, deciding below whether a tracked player has
        // left.
        boolean foundZone = false;
        
        for (AfkZone zone : afkZones.values()) {
            if (zone.isInZone(event.getTo())) {
                foundZone = true;
                
                // Player entered a new zone or changed zones
                if (!zone.getName().equals(playersInZone.get(playerId))) {
                    playersInZone.put(playerId, zone.getName());
                    playerTimeInZone.put(playerId, System.currentTimeMillis());
                    // Starts the chance timer at the same instant as the guaranteed timer.
                    playerChanceTime.put(playerId, playerTimeInZone.get(playerId));
                    player.sendMessage(ChatColor.GREEN + "You entered the AFK zone: " + ChatColor.YELLOW + zone.getName());
                }
                break;
            }
        }
        
        // Only players already tracked get the leave message; untracked players moving outside all
        // zones change nothing.
        if (!foundZone && playersInZone.containsKey(playerId)) {
            // Player left the zone
            String oldZone = playersInZone.get(playerId);
            playersInZone.remove(playerId);
            playerTimeInZone.remove(playerId);
            playerChanceTime.remove(playerId);
            player.sendMessage(ChatColor.RED + "You left the AFK zone: " + ChatColor.YELLOW + oldZone);
        }
    }
    
    /**
     * Joining does not fire a move event, so a player who logs in inside a zone is tracked here,
     * with both timers starting at the join.
     */
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        
        // Check if player is in any zone when they join
        for (AfkZone zone : afkZones.values()) {
            if (zone.isInZone(player.getLocation())) {
                playersInZone.put(player.getUniqueId(), zone.getName());
                playerTimeInZone.put(player.getUniqueId(), System.currentTimeMillis());
                playerChanceTime.put(player.getUniqueId(), playerTimeInZone.get(player.getUniqueId()));
                player.sendMessage(ChatColor.GREEN + "You are in the AFK zone: " + ChatColor.YELLOW + zone.getName());
                break;
            }
        }
    }
    
    /**
     * Clears all per-player state, so time spent in a zone does not carry over to the next session
     * and any selection is lost.
     */
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        UUID playerId = event.getPlayer().getUniqueId();
        playersInZone.remove(playerId);
        playerTimeInZone.remove(playerId);
        playerChanceTime.remove(playerId);
        playerSelections.remove(playerId);
        afkWands.remove(playerId);
    }

    /**
     * The display name set here must stay identical to the one onPlayerInteract compares against,
     * or the wand stops selecting corners.
     */
    private ItemStack createAfkWand() {
        ItemStack wand = new ItemStack(Material.BLAZE_ROD);
        ItemMeta meta = wand.getItemMeta();
        meta.setDisplayName(ChatColor.GOLD + "AFK Zone Selector");
        List<String> lore = new ArrayList<>();
        lore.add(ChatColor.YELLOW + "Left click to select corner 1");
        lore.add(ChatColor.YELLOW + "Right click to select corner 2");
        meta.setLore(lore);
        wand.setItemMeta(meta);
        return wand;
    }

    /**
     * Gives an admin player a new wand each time it is run, adding it to their inventory.
     */
    private class AfkWandCommand implements CommandExecutor {
        @Override
        public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
            if (!(sender instanceof Player)) {
                sender.sendMessage(ChatColor.RED + "This command can only be used by players!");
                return true;
            }

            Player player = (Player) sender;
            if (!player.hasPermission("afkzonepro.admin")) {
                player.sendMessage(ChatColor.RED + "You don't have permission to use this command!");
                return true;
            }

            ItemStack wand = createAfkWand();
            player.getInventory().addItem(wand);
            // Records the latest wand issued to the player; the entry is dropped on quit.
            afkWands.put(player.getUniqueId(), wand);
            player.sendMessage(ChatColor.GREEN + "You have received an AFK zone selector wand!");
            return true;
        }
    }

    /**
     * Matches the subcommand case-insensitively, while zone names stay case-sensitive both as map
     * keys and as config keys.
     */
    private class AfkZoneProCommand implements CommandExecutor {
        @Override
        public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
            if (!(sender instanceof Player)) {
                sender.sendMessage(ChatColor.RED + "This command can only be used by players!");
                return true;
            }

            Player player = (Player) sender;
            if (!player.hasPermission("afkzonepro.admin")) {
                player.sendMessage(ChatColor.RED + "You don't have permission to use this command!");
                return true;
            }

            if (args.length < 1) {
                player.sendMessage(ChatColor.RED + "Usage: /afkzonepro create <name>");
                return true;
            }

            if (args[0].equalsIgnoreCase("create")) {
                if (args.length < 2) {
                    player.sendMessage(ChatColor.RED + "Usage: /afkzonepro create <name>");
                    return true;
                }

                String zoneName = args[1];
                // A dot would split the name into nested config sections that cannot be loaded.
                if (zoneName.contains(".")) {
                    player.sendMessage(ChatColor.RED + "Zone names cannot contain dots!");
                    return true;
                }
                // The selection survives this command, so several zones can be made from the same
                // corners.
                Selection selection = playerSelections.get(player.getUniqueId());
                
                if (selection == null || !selection.isComplete()) {
                    player.sendMessage(ChatColor.RED + "Please select both corners using the AFK wand first!");
                    return true;
                }

                // Later wand clicks replace the selection's references rather than changing these
                // Location objects, so the new zone keeps the corners picked now.
                AfkZone zone = new AfkZone(zoneName, selection.getCorner1(), selection.getCorner2(),
                        getConfig().getInt("default-settings.guaranteed-reward.interval", 3600),
                        getConfig().getString("default-settings.guaranteed-reward.command", "give %player% diamond 1"),
                        getConfig().getInt("default-settings.chance-reward.interval", 3600),
                        getConfig().getDouble("default-settings.chance-reward.chance", 10.0),
                        getConfig().getString("default-settings.chance-reward.command", "give %player% emerald 1"));

                // Reusing an existing name replaces that zone; players mapped to it keep their
                // timers because only the name is compared.
                afkZones.put(zoneName, zone);
                // Saves every zone, not only the new one, to keep the config in step with memory.
                saveAfkZones();
                player.sendMessage(ChatColor.GREEN + "AFK zone " + ChatColor.YELLOW + zoneName + ChatColor.GREEN + " has been created!");
                return true;
            }
            else if (args[0].equalsIgnoreCase("list")) {
                player.sendMessage(ChatColor.GREEN + "AFK Zones:");
                // Names come out in HashMap order, which is unspecified.
                for (String zoneName : afkZones.keySet()) {
                    player.sendMessage(ChatColor.YELLOW + "- " + zoneName);
                }
                return true;
            }
            else if (args[0].equalsIgnoreCase("delete")) {
                if (args.length < 2) {
                    player.sendMessage(ChatColor.RED + "Usage: /afkzonepro delete <name>");
                    return true;
                }

                String zoneName = args[1];
                // Removes the zone from memory and from the config; tracked players in it are left
                // as described in checkRewards.
                if (afkZones.containsKey(zoneName)) {
                    afkZones.remove(zoneName);
                    // Setting the section to null deletes it, which saveAfkZones would not do.
                    getConfig().set("zones." + zoneName, null);
                    saveConfig();
                    player.sendMessage(ChatColor.GREEN + "AFK zone " + ChatColor.YELLOW + zoneName + ChatColor.GREEN + " has been deleted!");
                } else {
                    player.sendMessage(ChatColor.RED + "AFK zone " + ChatColor.YELLOW + zoneName + ChatColor.RED + " does not exist!");
                }
                return true;
            }

            player.sendMessage(ChatColor.RED + "Unknown command. Use /afkzonepro create <name>, /afkzonepro list, or /afkzonepro delete <name>");
            return true;
        }
    }

    /**
     * Immutable zone definition: a box between two corners plus both reward settings, with no
     * setters after construction.
     */
    public class AfkZone {
        private String name;
        private Location corner1;
        private Location corner2;
        private int guaranteedInterval;
        private String guaranteedCommand;
        private int chanceInterval;
        private double chancePercentage;
        private String chanceCommand;

        public AfkZone(String name, Location corner1, Location corner2, int guaranteedInterval, String guaranteedCommand,
                      int chanceInterval, double chancePercentage, String chanceCommand) {
            this.name = name;
            this.corner1 = corner1;
            this.corner2 = corner2;
            this.guaranteedInterval = guaranteedInterval;
            this.guaranteedCommand = guaranteedCommand;
            this.chanceInterval = chanceInterval;
            this.chancePercentage = chancePercentage;
            this.chanceCommand = chanceCommand;
        }

        /**
         * Uses per-axis min and max, so corner order does not matter; only corner1's world is
         * compared. Corners are block origins, so with corners at x 0 and x 10 the range is 0.0 to
         * 10.0 and a player at x 10.5 on the far block is outside.
         */
        public boolean isInZone(Location location) {
            return location.getWorld().equals(corner1.getWorld()) &&
                   location.getX() >= Math.min(corner1.getX(), corner2.getX()) &&
                   location.getX() <= Math.max(corner1.getX(), corner2.getX()) &&
                   location.getY() >= Math.min(corner1.getY(), corner2.getY()) &&
                   location.getY() <= Math.max(corner1.getY(), corner2.getY()) &&
                   location.getZ() >= Math.min(corner1.getZ(), corner2.getZ()) &&
                   location.getZ() <= Math.max(corner1.getZ(), corner2.getZ());
        }

        public String getName() {
            return name;
        }

        public Location getCorner1() {
            return corner1;
        }

        public Location getCorner2() {
            return corner2;
        }

        public int getGuaranteedInterval() {
            return guaranteedInterval;
        }

        public String getGuaranteedCommand() {
            return guaranteedCommand;
        }

        public int getChanceInterval() {
            return chanceInterval;
        }

        public double getChancePercentage() {
            return chancePercentage;
        }

        public String getChanceCommand() {
            return chanceCommand;
        }
    }

    /**
     * Mutable pair of wand-picked corners, either of which may be null until clicked.
     */
    public class Selection {
        private Location corner1;
        private Location corner2;

        public void setCorner1(Location location) {
            this.corner1 = location;
        }

        public void setCorner2(Location location) {
            this.corner2 = location;
        }

        public Location getCorner1() {
            return corner1;
        }

        public Location getCorner2() {
            return corner2;
        }

        /**
         * The create subcommand requires both corners, regardless of whether they lie in the same
         * world.
         */
        public boolean isComplete() {
            return corner1 != null && corner2 != null;
        }
    }
}
