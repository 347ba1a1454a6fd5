/*
 * Turns prefixed words in chat into mentions that notify other players. onChat first handles the
 * everyone and here aliases, then each configured Mention group whose key appears, then the
 * longest online player name after the prefix. Each match rewrites the chat text with a coloured
 * format and sends sounds, text, action bars or titles. mentionPlayer holds the standard
 * notification used by the alias and name paths. A concurrent cooldown map, filled by onChat and
 * cleaned by a one-second async timer, limits how often a sender can reuse a key or name.
 */
package me.galvatra.ultramention.spigot.listeners;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import me.clip.placeholderapi.PlaceholderAPI;
import me.galvatra.ultramention.spigot.Players;
import me.galvatra.ultramention.spigot.UM;
import me.galvatra.ultramention.spigot.mentions.Mention;
import me.galvatra.ultramention.spigot.mentions.MentionsManager;
import me.galvatra.ultramention.spigot.utils.Utils;
import com.cryptomorin.xseries.messages.Titles;
import com.cryptomorin.xseries.XSound;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerChatTabCompleteEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.scheduler.BukkitRunnable;

public class UListener implements Listener {

    private final String prefix;
    private final String chatFormat;
    private final FileConfiguration config;
    private final MentionsManager mentionsManager;
    /**
     * Keyed by a one-entry map of sender UUID to group key or player name, with the epoch
     * millisecond when the cooldown ends as the value; singleton maps compare by content, so a
     * freshly built key finds an earlier entry.
     */
    private final Map<Map<UUID, String>, Long> cooldowns = new ConcurrentHashMap<>();

    public UListener() {
        this.config = UM.I.getConfig();
        // Prefix and chat format are read once here, so later config edits to them need a new
        // listener.
        this.prefix = config.getString("mention.prefix", "@");
        this.chatFormat = config.getString("mention.chatFormat", "&e&l%player%");
        this.mentionsManager = new MentionsManager();

        // Drops expired cooldowns every 20 ticks (about one second); it runs off the main thread
        // while chat events also touch the map, hence the concurrent map.
        new BukkitRunnable() {
            @Override
            public void run() {
                // Only removes entries whose end time has passed; onChat compares end times
                // itself, so a late sweep does not extend a cooldown.
                cooldowns.values().removeIf(aLong -> System.currentTimeMillis() >= aLong);
            }
        }.runTaskTimerAsynchronously(UM.I, 0L, 20L);
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        // The notice goes only to holders of the reload permission, and only when the plugin
        // reports both a newer version and update checking enabled.
        if (e.getPlayer().hasPermission("ultramention.reload") && UM.isNewVersion() && UM.isUpdateCheck()) {
            // Chained components let each part keep its own colour and boldness; the last part
            // opens a page when clicked.
            final TextComponent message = new TextComponent("A new version of ");

            message.setColor(ChatColor.GREEN);

            final TextComponent pl1 = new TextComponent("ULTRA ");
            final TextComponent pl2 = new TextComponent("MENTION ");
            pl1.setColor(ChatColor.RED);
            pl1.setBold(true);
            pl2.setColor(ChatColor.YELLOW);
            pl2.setBold(true);

            message.addExtra(pl1);
            message.addExtra(pl2);

            final TextComponent msg = new TextComponent("is available. ");
            msg.setColor(ChatColor.GREEN);

            message.addExtra(msg);

            final TextComponent link = new TextComponent("Click here to download !");
            link.setColor(ChatColor.GOLD);
            link.setBold(true);
            link.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, "https://www.spigotmc.org/resources/ultramention-1-8-1-16-fully-customizable.83567/"));

            message.addExtra(link);

            e.getPlayer().spigot().sendMessage(message);
        }
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent e) {
        final Player player = e.getPlayer();
        final String msg = e.getMessage();

        // Early exit for cancelled events and for messages that lack the literal prefix; this test
        // is case-sensitive, unlike the lowercased checks below.
        if (e.isCancelled() || !msg.contains(prefix))
            return;

        // CheckingAlias
        if (msg.toLowerCase().contains(prefix.toLowerCase() + "everyone") || msg.toLowerCase().contains(prefix.toLowerCase() + "here")) {
            // Without the everyone permission, the alias falls through and is matched as an
            // ordinary group key or name.
            if (player.hasPermission("ultramention.everyone")) {
                // If both aliases appear, everyone wins and only it is recoloured; for example,
                // "@here @everyone" rewrites only "@everyone".
                final String alias = msg.toLowerCase().contains(prefix.toLowerCase() + "everyone") ? "everyone" : "here";
                // Quoting the prefix keeps symbols such as "$" literal, and the case flags let
                // "@EveryOne" match just as the lowercased check did.
                final Pattern everyonePattern = Pattern.compile(Pattern.quote(prefix) + alias, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
                final Matcher everyoneMatcher = everyonePattern.matcher(e.getMessage());
                String everyoneFormat = chatFormat.replace("%player%", alias + "&r");
                if (UM.isPAPIEnabled())
                    everyoneFormat = PlaceholderAPI.setPlaceholders(player, everyoneFormat);
                // quoteReplacement stops a "$" or "\" in the coloured format from being read as a
                // group reference.
                String everyoneMessage = everyoneMatcher.replaceAll(Matcher.quoteReplacement(Utils.color(everyoneFormat)));
                e.setMessage(everyoneMessage + Utils.color("&r"));
                // Every online player, the sender included, gets the standard notification, and
                // the return skips group and name handling.
                Bukkit.getOnlinePlayers().forEach(recipient -> mentionPlayer(player, recipient));
                return;
            }
        }

        // MentionsManager
        mentionsManager.getMentions().stream()
                .filter(mention -> msg.toLowerCase().contains(prefix.toLowerCase() + mention.getKey().toLowerCase()))
                .filter(mention -> !cooldowns.containsKey(Collections.singletonMap(player.getUniqueId(), mention.getKey())) || cooldowns.get(Collections.singletonMap(player.getUniqueId(), mention.getKey())) < System.currentTimeMillis())
                .forEach(mention -> {
                    // OnlinePlayers with mention permission
                    final List<Player> players = Bukkit.getOnlinePlayers().stream().filter(onlinePlayer -> onlinePlayer.hasPermission(mention.getPermission())).collect(Collectors.toList());

                    // Chat Format
                    final Pattern mentionPattern = Pattern.compile(Pattern.quote(prefix) + mention.getKey(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
                    // Matches against the current message rather than msg, so each group builds on
                    // the rewrites already made by earlier groups.
                    final Matcher mentionMatcher = mentionPattern.matcher(e.getMessage());
                    // The reset code is added before placeholders and colouring, so the text after
                    // the mention does not inherit the group's colours.
                    String mentionFormat = mention.getFormat() + "&r";
                    if (UM.isPAPIEnabled())
                        mentionFormat = PlaceholderAPI.setPlaceholders(player, mentionFormat);
                    String mentionMessage = mentionMatcher.replaceAll(Matcher.quoteReplacement(Utils.color(mentionFormat)));
                    e.setMessage(mentionMessage);

                    // Mention Event
                    // ActionBar
                    if (mention.hasActionBar())
                        players.forEach(recipient -> Utils.sendActionBar(recipient, mention.getActionBar(), Collections.singletonMap("%player%", player.getName())));
                    // Text
                    if (mention.hasText())
                        players.forEach(recipient -> mention.getText().stream()
                                .map(s -> Utils.getFormattedMessage(recipient, s, Collections.singletonMap("%player%", player.getName())))
                                .forEach(recipient::sendMessage));
                    // Title
                    if (mention.hasTitle())
                        players.forEach(recipient -> Titles.sendTitle(recipient,
                                Utils.getFormattedMessage(player, mention.getTitle().get(0), Collections.singletonMap("%player%", player.getName())),
                                Utils.getFormattedMessage(player, mention.getTitle().get(1), Collections.singletonMap("%player%", player.getName()))));
                    // Sound
                    if (mention.getSound() != null && !mention.getSound().isEmpty()) {
                        // An unknown sound name is skipped silently, while a known name that this
                        // server does not support logs a warning.
                        final XSound xSound = XSound.matchXSound(mention.getSound()).orElse(null);
                        if (xSound != null) {
                            if (xSound.isSupported())
                                players.forEach(xSound::play);
                            else
                                UM.L.warning("Sound " + mention.getSound() + " is not supported by your server !");
                        }
                    }

                    // Delay
                    if (!player.hasPermission("ultramention.bypass.delay") && mention.getDelay() > 0) {
                        // The delay is in seconds; for example, a delay of 5 sets the end time to
                        // now plus 5000 ms for this sender and key.
                        cooldowns.put(Collections.singletonMap(player.getUniqueId(), mention.getKey()), System.currentTimeMillis() + mention.getDelay() * 1000);
                    }
                });

        // Checking Players
        Player mentioned = Bukkit.getOnlinePlayers().stream()
                .filter(p -> msg.toLowerCase().contains(prefix.toLowerCase() + p.getName().toLowerCase()))
                .max(Comparator.comparingInt(p -> p.getName().length()))
                .orElse(null);

        // The longest online name that follows the prefix is mentioned, so @Bobby picks Bobby
        // over Bob.
        if (mentioned == null || !mentioned.isOnline())
            return;
        // A target holding the bypass permission can be mentioned only by a sender who also holds
        // it.
        if (mentioned.hasPermission("ultramention.bypass") && !player.hasPermission("ultramention.bypass"))
            return;
        // This cooldown is checked before any cost is taken, so a sender who is still cooling down
        // pays nothing.
        if (cooldowns.containsKey(Collections.singletonMap(player.getUniqueId(), mentioned.getName())) && cooldowns.get(Collections.singletonMap(player.getUniqueId(), mentioned.getName())) > System.currentTimeMillis())
            return;
        if (player.equals(mentioned))
            return;
        if (!Players.areMentionEnabled(mentioned))
            return;
        if (Players.isIgnored(mentioned, player))
            return;

        // Chat Format
        final Pattern namePattern = Pattern.compile(Pattern.quote(prefix) + mentioned.getName(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        final Matcher nameMatcher = namePattern.matcher(e.getMessage());
        String nameFormat = chatFormat.replace("%player%", mentioned.getName() + "&r");
        // Placeholders here resolve against the mentioned player, while group formats resolve
        // against the sender.
        if (UM.isPAPIEnabled())
            nameFormat = PlaceholderAPI.setPlaceholders(mentioned, nameFormat);
        // The new text is built now but applied only after the costs pass, so a failed check
        // leaves the message unchanged.
        String nameMessage = nameMatcher.replaceAll(Matcher.quoteReplacement(Utils.color(nameFormat)));

        // Economy
        double price = config.getDouble("mention.price");
        // Money is charged only when Vault is enabled, an economy is registered and the price is
        // positive.
        final boolean paying = UM.isVaultEnabled() && UM.I.getEconomy() != null && price > 0;
        if (paying) {
            // The balance is checked before the XP step but withdrawn after it, so a sender who
            // fails the XP check loses no money.
            if (UM.I.getEconomy().getBalance(player) < price) {
                Utils.sendActionBar(player, "notEnoughMoney",
                        "&cYou don't have enough money to mention this player !");
                return;
            }
        }

        // XP
        int xp = config.getInt("mention.xp");
        // The XP cost is in whole levels; for example, a cost of 3 takes level 5 down to 2, while
        // a sender at level 2 is refused.
        if (xp > 0) {
            if (player.getLevel() < xp) {
                Utils.sendActionBar(player, "notEnoughXp",
                        "&cYou don't have enough experience level to mention this player !");
                return;
            }
            player.giveExpLevels(-xp);
        }
        // Money is taken only once the XP check has passed too.
        if (paying)
            UM.I.getEconomy().withdrawPlayer(player, price);

        e.setMessage(nameMessage);
        mentionPlayer(player, mentioned);

        // mention.delay is in seconds, as group delays are, and holders of the delay bypass
        // permission never get a cooldown.
        if (!player.hasPermission("ultramention.bypass.delay") && config.getInt("mention.delay") > 0) {
            cooldowns.put(Collections.singletonMap(player.getUniqueId(), mentioned.getName()), System.currentTimeMillis() + config.getInt("mention.delay") * 1000);
        }
    }

    @EventHandler
    public void onChatTab(PlayerChatTabCompleteEvent e) {
        // Completions are added only when the whole last token equals the prefix, ignoring case; a
        // partial token such as "@Bo" gets nothing from here.
        if (e.getLastToken().equalsIgnoreCase(prefix))
            e.getTabCompletions().addAll(Bukkit.getOnlinePlayers().stream().map(HumanEntity::getName).collect(Collectors.toList()));
    }

    /**
     * Sends the enabled notification channels to target; player, the sender, is the %player%
     * of the text, action bar and title.
     * Text and action bar are off by default, title on.
     */
    private void mentionPlayer(Player player, Player target) {
        Utils.playSoundIfEnabled(target, "mention");

        // Each channel setting is read from the config on every call, so toggling a channel takes
        // effect without a new listener.
        boolean textEnabled = config.getBoolean("mention.text.enabled", false);
        boolean actionbarEnabled = config.getBoolean("mention.actionbar.enabled", false);
        boolean titleEnabled = config.getBoolean("mention.title.enabled", true);

        if (textEnabled)
            Utils.sendMessage(target, "mention.text.message",
                    "%prefix% &c&lHEY ! &a%player%&7 has mentioned you !", Collections.singletonMap("%player%", player.getName()));
        if (actionbarEnabled)
            Utils.sendActionBar(target, "mention.actionbar.message",
                    "&c&lHEY ! &a%player%&7 has mentioned you !", Collections.singletonMap("%player%", player.getName()));
        if (titleEnabled)
            Titles.sendTitle(target, Utils.getFormattedMessage(player, config.getString("mention.title.title", "&c&lHEY !"), new HashMap<>()),
                    Utils.getFormattedMessage(player, config.getString("mention.title.subTitle", "&a%player%&7 has mentioned you !"), new HashMap<>()));
    }

}
