/*
 * Static helpers that turn raw or config-supplied text into colored chat and action-bar output,
 * and play sounds named in the config. The placeholder-aware message and action-bar overloads pass
 * through getFormattedMessage. It replaces literal placeholder keys, then runs PlaceholderAPI for
 * players when that is enabled, and finally translates '&' color codes. The id-based overloads
 * read their text from the plugin config captured at class load, and use the given default when
 * the path is missing.
 */
package me.galvatra.ultramention.spigot.utils;

import java.util.HashMap;
import java.util.Map;

import me.clip.placeholderapi.PlaceholderAPI;
import me.galvatra.ultramention.spigot.UM;
import com.cryptomorin.xseries.messages.ActionBar;
import com.cryptomorin.xseries.XSound;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class Utils {

    /**
     * Captured once when the class initializes, so UM.I must already be set by then, and a config
     * object swapped in later is not seen.
     */
    private static final FileConfiguration config = UM.I.getConfig();

    public static String color(String message) {
        return ChatColor.translateAlternateColorCodes('&', message);
    }

    public static void sendMessage(CommandSender sender, String message) {
        // Only adds the prefix and colors the text, with no placeholder or PlaceholderAPI pass.
        sender.sendMessage(color(UM.getPrefix() + " " + message));
    }

    public static String getFormattedMessage(CommandSender sender, String message, Map<String, String> placeh) {
        // Copies the caller's map so the puts below neither change it nor fail on an unmodifiable
        // map.
        Map<String, String> placeholders = new HashMap<>(placeh);

        // %prefix% always wins, but %player% is only a default; a caller-supplied "%player%" →
        // "Steve" is kept over the sender's name.
        placeholders.put("%prefix%", UM.getPrefix());
        if (!placeholders.containsKey("%player%")) placeholders.put("%player%", sender.getName());

        // The order of keys is HashMap iteration order, so a substituted value containing another
        // key may or may not be expanded.
        for (String key : placeholders.keySet()) {
            // Keys and values are taken literally, so a value may hold "$" or "\".
            message = message.replace(key, placeholders.get(key));
        }

        // Runs after the literal keys so their values can carry PlaceholderAPI placeholders;
        // console senders skip this pass.
        if (UM.isPAPIEnabled() && sender instanceof Player) {
            message = PlaceholderAPI.setPlaceholders((Player) sender, message);
        }

        // Coloring comes last so '&' codes from values and PlaceholderAPI output are translated
        // too.
        return color(message);
    }

    public static void sendMessage(CommandSender sender, String message, Map<String, String> placeholders) {
        sender.sendMessage(getFormattedMessage(sender, message, placeholders));
    }

    public static void sendMessage(CommandSender sender, String id, String def) {
        sendMessage(sender, id, def, new HashMap<>());
    }

    public static void sendMessage(CommandSender sender, String id, String def, Map<String, String> placeholders) {
        sendMessage(sender, config.getString(id, def), placeholders);
    }

    public static void sendActionBar(Player player, String message) {
        sendActionBar(player, message, new HashMap<>());
    }

    public static void sendActionBar(Player player, String message, Map<String, String> placeholders) {
        ActionBar.sendActionBar(player, getFormattedMessage(player, message, placeholders));
    }

    public static void sendActionBar(Player player, String id, String def) {
        sendActionBar(player, id, def, new HashMap<>());
    }

    public static void sendActionBar(Player player, String id, String def, Map<String, String> placeholders) {
        ActionBar.sendActionBar(player, getFormattedMessage(player, config.getString(id, def), placeholders));
    }

    public static void playSound(Player player, String sound) {
        // An unrecognized name falls back to a fixed sound instead of playing nothing.
        XSound xs = XSound.matchXSound(sound).orElse(XSound.ENTITY_ZOMBIE_BREAK_WOODEN_DOOR);
        if (xs.isSupported()) xs.play(player);
        else UM.L.warning("Sound " + sound + " is not supported by your server !");
    }

    public static void playSoundIfEnabled(Player player, String id) {
        // A missing, empty or unrecognized sound name plays nothing and logs nothing, unlike
        // playSound.
        String sound = config.getString("sounds." + id);
        if (sound == null || sound.isEmpty()) return;

        XSound xs = XSound.matchXSound(sound).orElse(null);
        if (xs == null) return;

        if (xs.isSupported()) xs.play(player);
        else UM.L.warning("Sound " + sound + " is not supported by your server !");
    }

    public static void playSound(Player player, String id, String def) {
        // For id "mention" this reads "sounds.mention"; def applies only when that path is absent.
        playSound(player, config.getString("sounds." + id, def));
    }

}
