/*
 * Drives the AfkZonePro plug-in end to end with JUnit: start() boots it from plugin.yml into a
 * fresh temporary folder, run() feeds the server text lines such as join, move, click, cmd, quit
 * and stop, and ticks() advances its scheduler. Each helper returns only the lines printed during
 * its own call, cut from the server's shared output list. savedConfig() rereads config.yml from
 * disk, and startWithRewards() writes that file before start() so the plug-in loads it on enable.
 * start() must come first, as server is null until then.
 */
package com.dradevik.afkzonepro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each test loads AfkZonePro by its plugin.yml into the stand-in server and plays the server's part. */
class AfkZoneProTest {
    /**
     * JUnit gives each test a new empty folder, so no config.yml or zone carries over between
     * tests.
     */
    @TempDir
    File plugins;
    /**
     * Replaced by each start() without stopping the old server, whose scheduler ticks() no longer
     * advances.
     */
    Server server;

    private void start() throws Exception {
        server = Server.start(getClass().getClassLoader(), plugins);
    }

    /** An op, alice, with the wand makes zone z from (0, 64, 0) to (5, 66, 5). */
    private void startWithZone() throws Exception {
        start();
        // The wand must come first: each click line passes whatever is in inventory slot 0, which
        // is null for an empty inventory.
        run("join alice 0 64 0 op", "cmd alice afkwand", "click alice left 0 64 0", "click alice right 5 66 5",
                "cmd alice afkzonepro create z");
    }

    private File configFile() {
        return new File(plugins, "AfkZonePro/config.yml");
    }

    private void writeConfig(String yaml) throws Exception {
        configFile().getParentFile().mkdirs();
        Files.writeString(configFile().toPath(), yaml);
    }

    /** Zone z, with a sure chance reward, is written into config.yml before the start; carol joins in it. */
    private void startWithRewards(int guaranteedInterval, int chanceInterval, String guaranteedCommand) throws Exception {
        // Single quotes keep an empty command an empty string rather than a missing value; with
        // both intervals 0 and chance 100, a run is expected to pay both rewards.
        writeConfig("zones:\n  z:\n    corner1: world,0,64,0\n    corner2: world,5,66,5\n"
                + "    guaranteed-reward: {interval: " + guaranteedInterval + ", command: '" + guaranteedCommand + "'}\n"
                + "    chance-reward: {interval: " + chanceInterval + ", chance: 100, command: give %player% emerald 1}\n");
        start();
        // (1, 65, 1) lies inside z, which spans 0 to 5 in x and z and 64 to 66 in y.
        run("join carol 1 65 1");
    }

    /** Returns what the action printed. */
    private List<String> printed(Runnable action) {
        int from = server.output.size();
        action.run();
        // Copied because subList is only a view of output, which later prints keep growing.
        return new ArrayList<>(server.output.subList(from, server.output.size()));
    }

    private List<String> run(String... lines) {
        return printed(() -> List.of(lines).forEach(server::handle));
    }

    private List<String> ticks(long ticks) {
        return printed(() -> server.getScheduler().tick(ticks));
    }

    private FileConfiguration savedConfig() {
        return FileConfiguration.load(configFile());
    }

    @Test
    void enablesWithDefaultConfigAndSavesOnDisable() throws Exception {
        startWithZone();
        assertEquals("[AfkZonePro] AfkZonePro has been enabled!", server.output.get(0));
        assertEquals(3600, savedConfig().getInt("default-settings.guaranteed-reward.interval", 0));
        // Deleting the file first proves that stopping writes it again; corners come back as
        // doubles, so 0 becomes 0.0.
        configFile().delete();
        assertEquals(List.of("[AfkZonePro] AfkZonePro has been disabled!"), run("stop"));
        assertEquals("world,0.0,64.0,0.0", savedConfig().getString("zones.z.corner1"));
    }

    @Test
    void wandIsGivenToOpsOnly() throws Exception {
        start();
        assertEquals(List.of("alice: You have received an AFK zone selector wand!",
                "CONSOLE: This command can only be used by players!",
                "bob: You don't have permission to use this command!"),
                run("join alice 0 64 0 op", "cmd alice afkwand", "afkwand", "join bob 0 64 0", "cmd bob afkwand"));
        ItemStack wand = server.getPlayer("alice").getInventory().getItem(0);
        assertEquals(Material.BLAZE_ROD, wand.getType());
        assertEquals(ChatColor.GOLD + "AFK Zone Selector", wand.getItemMeta().getDisplayName());
        assertEquals(2, wand.getItemMeta().getLore().size());
    }

    @Test
    void wandClicksOnBlocksSelectCorners() throws Exception {
        start();
        run("join alice 0 64 0 op", "cmd alice afkwand", "join bob 0 64 0 op");
        Player alice = server.getPlayer("alice");
        // Block floors each coordinate, so this point names block (1, 64, -3): floor(1.5) is 1 and
        // floor(-2.5) is -3.
        Block block = new Block(new Location(Bukkit.getWorld("world"), 1.5, 64, -2.5));
        PlayerInteractEvent click = new PlayerInteractEvent(alice, Action.LEFT_CLICK_BLOCK, alice.getInventory().getItem(0), block);
        assertEquals(List.of("alice: First corner selected at world (1, 64, -3)"),
                printed(() -> server.getPluginManager().callEvent(click)));
        assertTrue(click.isCancelled());
        assertEquals(List.of("alice: Second corner selected at world (4, 66, 5)"), run("click alice right 4 66 5"));
        // A plain blaze rod without the wand's name and lore stays uncancelled, so the wand is
        // told apart by more than its material.
        PlayerInteractEvent otherItem = new PlayerInteractEvent(alice, Action.LEFT_CLICK_BLOCK, new ItemStack(Material.BLAZE_ROD), block);
        server.getPluginManager().callEvent(otherItem);
        assertFalse(otherItem.isCancelled());
        assertEquals(List.of(), run("click alice left", "click alice right", "click bob left 1 1 1"));
    }

    @Test
    void createMakesZoneFromCornersWithDefaultsAndReplacesByName() throws Exception {
        // Only the default guaranteed command is set; a new zone is expected to copy it into its
        // own section.
        writeConfig("default-settings: {guaranteed-reward: {command: give %player% gold 1}}\n");
        startWithZone();
        assertEquals("alice: AFK zone z has been created!", server.output.get(server.output.size() - 1));
        assertEquals("world,0.0,64.0,0.0", savedConfig().getString("zones.z.corner1"));
        assertEquals("give %player% gold 1", savedConfig().getString("zones.z.guaranteed-reward.command"));
        run("click alice left 10 64 10", "click alice right 12 65 12", "cmd alice afkzonepro create z");
        // Creating z again replaces it: carol's (1, 65, 1) lies only in the old bounds, bob's (11,
        // 64, 11) in the new.
        assertEquals(List.of("bob: You are in the AFK zone: z"), run("join carol 1 65 1", "join bob 11 64 11"));
        // Dots are refused because configuration paths split on them, so a.b would nest as section
        // a with key b.
        assertEquals(List.of("alice: Zone names cannot contain dots!"), run("cmd alice afkzonepro create a.b"));
    }

    @Test
    void listNamesTheZones() throws Exception {
        startWithZone();
        run("cmd alice afkzonepro create y");
        assertEquals(List.of("alice: AFK Zones:", "alice: - y", "alice: - z"), run("cmd alice afkzonepro list"));
    }

    @Test
    void deleteRemovesZoneAndItsSection() throws Exception {
        startWithZone();
        assertEquals(List.of("alice: AFK zone z has been deleted!", "alice: AFK Zones:"),
                run("cmd alice afkzonepro delete z", "cmd alice afkzonepro list", "join bob 1 65 1"));
        assertNull(savedConfig().getConfigurationSection("zones.z"));
    }

    @Test
    void movingEntersSwitchesAndLeavesZones() throws Exception {
        startWithZone();
        run("click alice left 6 64 0", "click alice right 8 66 5", "cmd alice afkzonepro create y");
        // Stepping from z at x 5 into y at x 6 prints only the entry to y; the step within z to
        // (5.5, 65, 5.5) prints nothing.
        assertEquals(List.of("bob: You entered the AFK zone: z", "bob: You entered the AFK zone: y",
                "bob: You left the AFK zone: y"),
                run("join bob 20 64 20", "move bob 5 65 5", "move bob 5.5 65 5.5", "move bob 6 65 5", "move bob 9 65 5"));
    }

    @Test
    void joiningInZoneEntersItAndQuittingForgetsPlayer() throws Exception {
        startWithZone();
        assertEquals(List.of("carol: You are in the AFK zone: z"), run("join carol 1 65 1"));
        assertEquals(List.of("alice: Please select both corners using the AFK wand first!"),
                run("quit carol", "join carol 20 64 20", "move carol 21 64 20",
                        "quit alice", "join alice 20 64 20 op", "cmd alice afkzonepro create y"));
    }

    @Test
    void rewardTaskRunsCommandsForPlayersInZone() throws Exception {
        startWithRewards(0, 0, "give %player% diamond 1");
        List<String> rewards = List.of("CONSOLE ran: give carol diamond 1", "CONSOLE ran: give carol emerald 1",
                "carol: You received a special reward for staying in the AFK zone!");
        // The reward task first runs at tick 20 and then every 1200 ticks: 19 ticks show nothing,
        // the 20th pays, and the next payment comes at tick 1220.
        assertEquals(List.of(), ticks(19));
        assertEquals(rewards, ticks(1));
        assertEquals(List.of(), ticks(1199));
        assertEquals(rewards, ticks(1));
        // The sleeps expect intervals to count real seconds: after about 1.1 s only the 1-second
        // guaranteed reward is due, after about 2.2 s both, paid at the run at tick 1220.
        startWithRewards(1, 2, "give %player% diamond 1");
        Thread.sleep(1100);
        assertEquals(rewards.subList(0, 1), ticks(20));
        Thread.sleep(1100);
        assertEquals(rewards, ticks(1200));
    }

    @Test
    void zonesSurviveRestartButDeletedOnesDoNot() throws Exception {
        startWithZone();
        run("click alice left 10 64 10", "click alice right 12 65 12", "cmd alice afkzonepro create y",
                "cmd alice afkzonepro delete z", "stop");
        FileConfiguration config = savedConfig();
        // Edited after stop, so the restarted plug-in reads interval 0 for y and pays bob at tick
        // 20 with the command y got from the defaults.
        config.set("zones.y.guaranteed-reward.interval", 0);
        config.save(configFile());
        start();
        assertEquals(List.of("bob: You are in the AFK zone: y", "alice: AFK Zones:", "alice: - y"),
                run("join bob 11 64 11", "join alice 0 64 0 op", "cmd alice afkzonepro list"));
        assertEquals(List.of("CONSOLE ran: give bob diamond 1"), ticks(20));
    }

    @Test
    void boundsAreInclusiveWithCornersInEitherOrder() throws Exception {
        start();
        run("join alice 0 64 0 op", "cmd alice afkwand", "click alice left 5 66 5", "click alice right 0 64 0",
                "cmd alice afkzonepro create z", "join bob 20 64 20");
        // (0, 64, 0) and (5, 66, 5) count as inside, while (-0.5, 64, 0) and (4, 66.5, 4), just
        // past a face, do not.
        assertEquals(List.of("bob: You entered the AFK zone: z", "bob: You left the AFK zone: z",
                "bob: You entered the AFK zone: z", "bob: You left the AFK zone: z"),
                run("move bob 0 64 0", "move bob -0.5 64 0", "move bob 5 66 5", "move bob 4 66.5 4"));
    }

    @Test
    void noRewardWhenNotDueEmptyOrZoneDeleted() throws Exception {
        // Guaranteed interval 3600 is not due at tick 20, and the chance reward, though its
        // interval is 0, is expected not to pay either.
        startWithRewards(3600, 0, "give %player% diamond 1");
        assertEquals(List.of(), ticks(20));
        // An empty guaranteed command is expected to run nothing, not an empty console line.
        startWithRewards(0, 3600, "");
        assertEquals(List.of(), ticks(20));
        startWithRewards(0, 0, "give %player% diamond 1");
        // Alice joins outside z and deletes it; 1200 ticks cover only the run at tick 20, which
        // should then pay carol nothing.
        run("join alice 20 64 20 op", "cmd alice afkzonepro delete z");
        assertEquals(List.of(), ticks(1200));
    }

    @Test
    void commandErrors() throws Exception {
        start();
        // A bare afkzonepro answers, like create without a name, with the create usage; one corner
        // still counts as no selection.
        assertEquals(List.of("CONSOLE: This command can only be used by players!",
                "bob: You don't have permission to use this command!",
                "alice: Usage: /afkzonepro create <name>",
                "alice: Usage: /afkzonepro create <name>",
                "alice: Please select both corners using the AFK wand first!",
                "alice: You have received an AFK zone selector wand!",
                "alice: First corner selected at world (0, 64, 0)",
                "alice: Please select both corners using the AFK wand first!",
                "alice: Usage: /afkzonepro delete <name>",
                "alice: AFK zone nope does not exist!",
                "alice: Unknown command. Use /afkzonepro create <name>, /afkzonepro list, or /afkzonepro delete <name>"),
                run("afkzonepro list", "join bob 0 64 0", "cmd bob afkzonepro list", "join alice 0 64 0 op",
                        "cmd alice afkzonepro", "cmd alice afkzonepro create", "cmd alice afkzonepro create z",
                        "cmd alice afkwand", "click alice left 0 64 0", "cmd alice afkzonepro create z",
                        "cmd alice afkzonepro delete", "cmd alice afkzonepro delete nope", "cmd alice afkzonepro foo"));
    }
}
