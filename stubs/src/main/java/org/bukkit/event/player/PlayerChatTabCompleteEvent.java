// Stand-in for the Bukkit API.
package org.bukkit.event.player;

import java.util.Collection;

import org.bukkit.entity.Player;

public class PlayerChatTabCompleteEvent extends PlayerEvent {

    private final String message;
    private final Collection<String> completions;

    /**
     * Bukkit rejects a null message or completions; this stub doesn't check.
     */
    public PlayerChatTabCompleteEvent(Player who, String message, Collection<String> completions) {
        super(who);
        this.message = message;
        this.completions = completions;
    }

    public String getLastToken() {
        return message.substring(message.lastIndexOf(' ') + 1);
    }

    public Collection<String> getTabCompletions() {
        return completions;
    }
}
