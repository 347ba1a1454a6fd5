// Stand-in for the Bukkit API: a configuration read from a YAML file.
package org.bukkit.configuration.file;

import java.util.Map;

import org.bukkit.configuration.MemorySection;

public class FileConfiguration extends MemorySection {

    public FileConfiguration(Map<?, ?> map) {
        super("", map);
    }
}
