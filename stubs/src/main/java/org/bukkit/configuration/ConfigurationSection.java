// Stand-in for the Bukkit API.
package org.bukkit.configuration;

import java.util.List;
import java.util.Set;

/**
 * Declares only some getters; Bukkit's interface also has setters and defaults.
 */
public interface ConfigurationSection {
    Set<String> getKeys(boolean deep);

    Object get(String path);

    String getString(String path);

    String getString(String path, String def);

    int getInt(String path);

    double getDouble(String path);

    boolean getBoolean(String path, boolean def);

    boolean isString(String path);

    boolean isList(String path);

    List<String> getStringList(String path);

    boolean isConfigurationSection(String path);

    ConfigurationSection getConfigurationSection(String path);

    String getName();
}
