// Stand-in for a Spigot server's player: holds permissions, a level and a balance, and records what it receives, colours left out.
package host;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.chat.ComponentSerializer;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;

public class HostPlayer implements Player {

    public final List<String> received = new ArrayList<>();
    public final Set<String> permissions;
    public int level;
    public double balance;
    private final Host host;
    private final String name;

    HostPlayer(Host host, String name, String... permissions) {
        this.host = host;
        this.name = name;
        this.permissions = new HashSet<>(Arrays.asList(permissions));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        // Hashes the name alone; an offline-mode server hashes "OfflinePlayer:" followed by the
        // name.
        return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public boolean hasPermission(String name) {
        // Only the listed nodes count; Bukkit also grants default, operator and child permissions.
        return permissions.contains(name);
    }

    @Override
    public boolean isOnline() {
        return host.players.contains(this);
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public void giveExpLevels(int amount) {
        level += amount;
    }

    @Override
    public Location getLocation() {
        return new Location();
    }

    @Override
    public void sendMessage(String message) {
        received.add("text " + ChatColor.stripColor(message));
    }

    @Override
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        received.add("title " + ChatColor.stripColor(title) + " / " + ChatColor.stripColor(subtitle));
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        received.add("sound " + sound);
    }

    @Override
    public Spigot spigot() {
        return new Spigot() {
            @Override
            public void sendMessage(BaseComponent component) {
                received.add("json " + ComponentSerializer.toString(component));
            }

            @Override
            public void sendMessage(ChatMessageType position, BaseComponent... components) {
                // Records every position as actionbar; Spigot sends to the position given.
                received.add("actionbar " + BaseComponent.toPlainText(components));
            }
        };
    }
}
