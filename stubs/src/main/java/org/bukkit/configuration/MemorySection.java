// Stand-in for the Bukkit API: a section over a map read by SnakeYAML, with dotted paths.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemorySection implements ConfigurationSection {

    private final String name;
    private final Map<?, ?> map;

    protected MemorySection(String name, Map<?, ?> map) {
        this.name = name;
        this.map = map;
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        map.forEach((key, value) -> {
            keys.add(key.toString());
            if (deep && value instanceof Map)
                new MemorySection(null, (Map<?, ?>) value).getKeys(true).forEach(sub -> keys.add(key + "." + sub));
        });
        return keys;
    }

    @Override
    public Object get(String path) {
        // No defaults are consulted here, so a missing path gives null, while Bukkit falls back to
        // the configuration's defaults.
        Object value = map;
        for (String key : path.split("\\."))
            value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
        return value;
    }

    @Override
    public String getString(String path) {
        return getString(path, null);
    }

    @Override
    public String getString(String path, String def) {
        Object value = get(path);
        return value != null ? value.toString() : def;
    }

    @Override
    public int getInt(String path) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    @Override
    public double getDouble(String path) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        Object value = get(path);
        return value instanceof Boolean ? (Boolean) value : def;
    }

    @Override
    public boolean isString(String path) {
        return get(path) instanceof String;
    }

    @Override
    public boolean isList(String path) {
        return get(path) instanceof List;
    }

    @Override
    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        // Adds every element through String.valueOf, maps and null included; Bukkit keeps only
        // strings and primitive wrappers.
        if (isList(path))
            for (Object value : (List<?>) get(path))
                list.add(String.valueOf(value));
        return list;
    }

    @Override
    public boolean isConfigurationSection(String path) {
        return get(path) instanceof Map;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        return isConfigurationSection(path) ? new MemorySection(path.substring(path.lastIndexOf('.') + 1), (Map<?, ?>) get(path)) : null;
    }

    @Override
    public String getName() {
        return name;
    }
}
