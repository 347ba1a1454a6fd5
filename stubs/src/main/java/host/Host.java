// Stand-in for a Spigot server: loads one plugin, brings players online and hands their chat and tab completion to it.
package host;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerChatTabCompleteEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Host implements Server, PluginManager, ServicesManager, Economy {

    public final List<HostPlayer> players = new ArrayList<>();
    public final JavaPlugin plugin;
    private final Map<String, Plugin> plugins = new HashMap<>();
    private final Map<String, Permission> permissions = new HashMap<>();
    private final List<Listener> listeners = new ArrayList<>();

    public Host(File serverFolder, ClassLoader loader, String... otherPlugins) throws ReflectiveOperationException {
        Bukkit.setServer(this);
        PluginDescriptionFile description = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml"));
        plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(description, new File(serverFolder, "plugins/" + description.getName()));
        for (String name : otherPlugins)
            plugins.put(name, new Plugin() {
            });
    }

    public HostPlayer join(String name, String... permissions) {
        HostPlayer player = new HostPlayer(this, name, permissions);
        players.add(player);
        callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public String chat(HostPlayer player, String message) {
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, message);
        callEvent(event);
        return event.getMessage();
    }

    public Collection<String> tabComplete(HostPlayer player, String message) {
        Collection<String> completions = new ArrayList<>();
        callEvent(new PlayerChatTabCompleteEvent(player, message, completions));
        return completions;
    }

    @Override
    public Collection<HostPlayer> getOnlinePlayers() {
        // Returns the live, changeable list, while Bukkit's server gives an unmodifiable view.
        return players;
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public ServicesManager getServicesManager() {
        return this;
    }

    @Override
    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    @Override
    public void callEvent(Event event) {
        // Calls every public @EventHandler method whose parameter accepts the event, on each
        // registered listener in turn, ignoring priority, and rethrows a handler's failure; Bukkit
        // orders handlers by EventPriority and logs a failing handler without stopping.
        for (Listener listener : listeners)
            for (Method method : listener.getClass().getMethods())
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event))
                    try {
                        method.invoke(listener, event);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        listeners.add(listener);
    }

    @Override
    public void addPermission(Permission perm) {
        if (permissions.putIfAbsent(perm.getName(), perm) != null)
            throw new IllegalArgumentException("The permission " + perm.getName() + " is already defined!");
    }

    @Override
    public Permission getPermission(String name) {
        return permissions.get(name);
    }

    @Override
    public <T> T load(Class<T> service) {
        // Hands back the Host itself as Economy whenever Vault is named; Bukkit's ServicesManager
        // returns the registered provider with the highest priority, or null.
        return service == Economy.class && plugins.containsKey("Vault") ? service.cast(this) : null;
    }

    @Override
    public double getBalance(OfflinePlayer player) {
        return ((HostPlayer) player).balance;
    }

    @Override
    public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
        ((HostPlayer) player).balance -= amount;
        return new EconomyResponse();
    }

    public static void main(String[] args) throws Exception {
        Host host = new Host(new File("."), new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, Host.class.getClassLoader()));
        host.plugin.onEnable();
        HostPlayer alice = host.join("Alice");
        host.join("Bob");
        System.out.println("chat: " + host.chat(alice, args[1]));
        for (HostPlayer player : host.players)
            System.out.println(player.getName() + " received: " + player.received);
        host.plugin.onDisable();
    }
}
