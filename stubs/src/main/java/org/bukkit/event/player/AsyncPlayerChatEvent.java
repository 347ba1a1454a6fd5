// Stand-in for the Bukkit API: nothing on this host cancels chat.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class AsyncPlayerChatEvent extends PlayerEvent {

    private String message;

    public AsyncPlayerChatEvent(Player who, String message) {
        super(who);
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Always false in this stub; Bukkit returns the flag set by setCancelled.
     */
    public boolean isCancelled() {
        return false;
    }
}
