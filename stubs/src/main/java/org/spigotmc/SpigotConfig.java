// Stand-in for Spigot: its presence marks a Spigot server.
package org.spigotmc;

public class SpigotConfig {
}
