/*
 * Holds one configured mention group: the key typed after the prefix, the permission that picks
 * its recipients, a cooldown in seconds, and an optional sound, chat format and notification texts
 * that the chat listener reads.
 */
package me.galvatra.ultramention.spigot.mentions;

import java.util.List;

public class Mention {

    private final String key;
    private final String permission;
    private final int delay;
    private final String sound;
    private final String format;
    private List<String> text;
    private String actionBar;
    private List<String> title;

    public Mention(String key, String permission, int delay, String sound, String format, List<String> text, String actionBar, List<String> title) {
        this.key = key;
        this.permission = permission;
        this.delay = delay;
        this.sound = sound;
        this.format = format;
        this.text = text;
        this.actionBar = actionBar;
        this.title = title;
    }

    public String getKey() {
        return key;
    }

    public String getPermission() {
        return permission;
    }

    public int getDelay() {
        return delay;
    }

    public String getSound() {
        return sound;
    }

    public String getFormat() {
        return format;
    }

    /**
     * A null or empty list counts as no text, while an action bar needs only to be non-null.
     */
    public boolean hasText() {
        return text != null && text.size() > 0;
    }

    public List<String> getText() {
        return text;
    }

    public boolean hasActionBar() {
        return actionBar != null;
    }

    public String getActionBar() {
        return actionBar;
    }

    /**
     * The chat listener reads indexes 0 and 1 whenever this returns true, so a configured title
     * needs at least two lines.
     */
    public boolean hasTitle() {
        return title != null && title.size() > 0;
    }

    public List<String> getTitle() {
        return title;
    }
}
