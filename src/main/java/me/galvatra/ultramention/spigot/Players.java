package me.galvatra.ultramention.spigot;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import me.galvatra.ultramention.spigot.storage.Persist;
import me.galvatra.ultramention.spigot.storage.Saveable;

import org.bukkit.entity.Player;

/**
 * Player settings by UUID: who turned mentions off, and whom each player ignores.
 */
public class Players implements Saveable {

    /**
     * Every static check reads this one shared instance, and load replaces it wholesale.
     */
    private static Players data = new Players();
    private final Set<UUID> mentionsDisabled = new HashSet<>();
    private final Map<UUID, Set<UUID>> ignored = new HashMap<>();

    public static boolean areMentionEnabled(Player player) {
        return !data.mentionsDisabled.contains(player.getUniqueId());
    }

    /**
     * True when mentioned ignores sender.
     */
    public static boolean isIgnored(Player mentioned, Player sender) {
        // A player who ignores nobody needs no map entry.
        return data.ignored.getOrDefault(mentioned.getUniqueId(), Collections.emptySet()).contains(sender.getUniqueId());
    }

    @Override
    public void save(Persist persist) {
        // Writes the shared data, not this instance. Gson skips static fields, so the file holds
        // just the two collections.
        persist.save(data);
    }

    @Override
    public void load(Persist persist) {
        Players loaded = persist.load(Players.class);
        // Without a saved file everyone can be mentioned and nobody is ignored.
        data = loaded != null ? loaded : new Players();
    }
}
