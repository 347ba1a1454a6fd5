// Stand-in for the Bukkit API.
package org.bukkit.permissions;

public class Permission {

    private final String name;

    /**
     * The description is dropped here; Bukkit keeps it.
     */
    public Permission(String name, String description) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
