/*
 * Turns the plugin on by putting the instance and logger in static fields, writing the default
 * config, loading the saved player settings and registering the chat listener. When updateCheck
 * allows, an async task compares the version against the update URL and stores the result in a
 * volatile flag. onDisable saves the settings back.
 */
package me.galvatra.ultramention.spigot;

import java.io.IOException;
import java.net.URL;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.logging.Logger;

import me.galvatra.ultramention.spigot.listeners.UListener;
import me.galvatra.ultramention.spigot.storage.Persist;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Plugin entry point: writes the default config, loads the player settings, registers the chat
 * listener and checks for a newer version.
 */
public class UM extends JavaPlugin {

    /**
     * Set at the start of onEnable; getPrefix and isUpdateCheck dereference it, so they throw
     * NullPointerException if called before then.
     */
    public static UM I;
    public static Logger L;
    private static volatile boolean newVersion;
    private final Players players = new Players();

    @Override
    public void onEnable() {
        I = this;
        L = getLogger();
        saveDefaultConfig();
        // Replaces the static Players data that the static checks read; the players field is only
        // the handle for load and save.
        players.load(new Persist(getDataFolder()));
        Bukkit.getPluginManager().registerEvents(new UListener(), this);

        // The latest version is read off the main thread; the system property points the check
        // at another server.
        if (isUpdateCheck()) {
            new BukkitRunnable() {
                @Override
                public void run() {
                    try (Scanner scanner = new Scanner(new URL(System.getProperty("ultramention.updateUrl",
                            "https://api.spigotmc.org/legacy/update.php?resource=83567")).openStream())) {
                        // Compares with the first whitespace-separated token, and any difference
                        // counts: "1.0" against "99.0" gives true, an equal version gives false.
                        newVersion = !getDescription().getVersion().equals(scanner.next());
                    } catch (IOException | NoSuchElementException e) {
                        // An empty reply throws NoSuchElementException; either failure leaves the
                        // flag as it was.
                        L.warning("Could not check for updates: " + e);
                    }
                }
            }.runTaskAsynchronously(this);
        }
    }

    @Override
    public void onDisable() {
        players.save(new Persist(getDataFolder()));
    }

    public static boolean isPAPIEnabled() {
        return Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null;
    }

    public static boolean isVaultEnabled() {
        return Bukkit.getPluginManager().getPlugin("Vault") != null;
    }

    public Economy getEconomy() {
        // Null when no Economy provider is registered.
        return Bukkit.getServicesManager().load(Economy.class);
    }

    public static String getPrefix() {
        return I.getConfig().getString("prefix");
    }

    public static boolean isUpdateCheck() {
        // A missing updateCheck key counts as true.
        return I.getConfig().getBoolean("updateCheck", true);
    }

    public static boolean isNewVersion() {
        return newVersion;
    }
}
