// Stand-in for the Bukkit API.
package org.bukkit.scheduler;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

/** Runs tasks on the server thread, counted in ticks (20 a second) that the server advances. */
public class BukkitScheduler {
    private final Map<Runnable, long[]> tasks = new LinkedHashMap<>();
    private long currentTick;

    public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
        // Scheduling the same Runnable twice replaces its entry; Bukkit runs both.
        tasks.put(task, new long[] {currentTick + delay, period});
        return tasks.size();
    }

    /** Advances the given number of ticks, running each task on the ticks it is due. */
    public void tick(long ticks) {
        for (long end = currentTick + ticks; currentTick < end;) {
            currentTick++;
            tasks.forEach((task, due) -> {
                if (due[0] <= currentTick) {
                    due[0] += due[1];
                    task.run();
                }
            });
        }
    }
}
