// Stand-in for the Bukkit API: the materials that tell XSeries to use the Bukkit API.
package org.bukkit;

public enum Material {
    OBSERVER, KNOWLEDGE_BOOK;

    public static Material getMaterial(String name) {
        for (Material material : values())
            if (material.name().equals(name))
                return material;
        return null;
    }
}
