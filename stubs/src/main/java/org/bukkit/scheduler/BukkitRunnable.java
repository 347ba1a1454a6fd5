// Stand-in for the Bukkit API: tasks run on daemon threads, 20 ticks a second.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {

    public BukkitTask runTaskAsynchronously(Plugin plugin) {
        return runTaskTimerAsynchronously(plugin, 0, 0);
    }

    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, long delay, long period) {
        Thread thread = new Thread(() -> {
            try {
                Thread.sleep(delay * 50);
                run();
                while (period > 0) {
                    Thread.sleep(period * 50);
                    run();
                }
            } catch (InterruptedException ignored) {
            }
        });
        thread.setDaemon(true);
        thread.start();
        // Unlike Bukkit's, this task can't be cancelled, and scheduling the runnable twice isn't
        // rejected.
        return new BukkitTask() {
        };
    }
}
