// Stand-in for the Bukkit API.
package org.bukkit.plugin;

public interface ServicesManager {
    <T> T load(Class<T> service);
}
