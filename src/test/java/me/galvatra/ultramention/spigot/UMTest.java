/*
 * Drives UM end to end through Host. start copies the bundled config.yml, rewritten by regex
 * pairs, into the plugin folder and enables the plugin. The tests then join HostPlayers with
 * chosen permissions, send chat or tab completion as events, and compare the returned message and
 * each player's received log. Each test gets a new temp folder and Host, but UM's static fields,
 * the Players data and the update URL property are shared across the JVM.
 */
package me.galvatra.ultramention.spigot;

import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.UUID;

import com.sun.net.httpserver.HttpServer;
import host.Host;
import host.HostPlayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

class UMTest {

    static {
        // Refused, so that only the update test's own server answers a check.
        System.setProperty("ultramention.updateUrl", "http://127.0.0.1:1/");
    }

    @TempDir
    File dir;

    /**
     * Enables the plugin with the default config, each regex in edits replaced by the next entry.
     */
    private Host start(String... edits) throws Exception {
        // Vault and PlaceholderAPI are named, so isVaultEnabled and isPAPIEnabled report true.
        Host host = new Host(dir, getClass().getClassLoader(), "Vault", "PlaceholderAPI");
        // Read relative to the working directory, so the tests must run from the project root.
        String config = new String(Files.readAllBytes(Paths.get("src/main/resources/config.yml")), StandardCharsets.UTF_8);
        // Takes regex and replacement pairs; an odd count throws ArrayIndexOutOfBoundsException.
        // replaceAll changes every match and reads $ in a replacement as a group reference, which
        // is why callers escape it as \\$.
        for (int i = 0; i < edits.length; i += 2)
            config = config.replaceAll(edits[i], edits[i + 1]);
        host.plugin.getDataFolder().mkdirs();
        // Written before onEnable so that the plugin starts from the edited file.
        Files.write(new File(host.plugin.getDataFolder(), "config.yml").toPath(), config.getBytes(StandardCharsets.UTF_8));
        host.plugin.onEnable();
        return host;
    }

    @Test
    void enableWritesTheDefaultConfigAndMentionsAPlayer() throws Exception {
        // No other plugins are named, so this runs without Vault or PlaceholderAPI.
        Host host = new Host(dir, getClass().getClassLoader());
        host.plugin.onEnable();
        assertTrue(new File(dir, "plugins/UltraMention/config.yml").isFile());
        HostPlayer alice = host.join("Alice");
        HostPlayer bob = host.join("Bob");
        // @Bob becomes the default chatFormat '&e&l%player%' with the name filled in and the &
        // codes turned into section codes, followed by a reset.
        assertEquals("hi \u00a7e\u00a7lBob\u00a7r", host.chat(alice, "hi @Bob"));
        // Only the mentioned player is notified, with a sound and then a title; the sender gets
        // nothing.
        assertEquals(asList("sound ENTITY_EXPERIENCE_ORB_PICKUP", "title HEY ! / Alice has mentioned you !"), bob.received);
        assertTrue(alice.received.isEmpty());
    }

    @Test
    void mentionSendsTextAndActionBarWhenEnabled() throws Exception {
        // Every 'enabled: false' becomes true, which adds the text and action bar lines. The
        // replacement Ultra\\$Mention writes Ultra$Mention, and its $ must survive into the text.
        Host host = start("enabled: false", "enabled: true", "UltraMention", "Ultra\\$Mention");
        HostPlayer alice = host.join("Alice");
        HostPlayer bob = host.join("Bob");
        host.chat(alice, "@Bob");
        assertEquals(asList("sound ENTITY_EXPERIENCE_ORB_PICKUP", "text [Ultra$Mention] HEY ! Alice has mentioned you !",
                "actionbar HEY ! Alice has mentioned you !", "title HEY ! / Alice has mentioned you !"), bob.received);
    }

    @Test
    void mentionCostsMoneyAndLevelsOrIsRefused() throws Exception {
        // With price 5 and xp 2, a balance of 7 and level 3 drop to 2 and 1 after the first
        // mention.
        Host host = start("price: 0", "price: 5", "xp: 0", "xp: 2");
        HostPlayer alice = host.join("Alice");
        HostPlayer bob = host.join("Bob");
        alice.balance = 7;
        alice.level = 3;
        assertEquals("\u00a7e\u00a7lBob\u00a7r", host.chat(alice, "@Bob"));
        assertEquals(2, alice.balance);
        assertEquals(1, alice.level);

        bob.received.clear();
        // A balance of 2 is below the price of 5, so the mention is refused, the message stays as
        // typed and only the sender is told why.
        assertEquals("@Bob", host.chat(alice, "@Bob"));
        assertEquals(asList("actionbar You don't have enough money to mention this player !"), alice.received);
        alice.balance = 5;
        alice.received.clear();
        // A balance of 5 now covers the price but level 1 is below 2; the unchanged balance shows
        // nothing is taken when one check fails.
        assertEquals("@Bob", host.chat(alice, "@Bob"));
        assertEquals(asList("actionbar You don't have enough experience level to mention this player !"), alice.received);
        assertEquals(5, alice.balance);
        assertTrue(bob.received.isEmpty());
    }

    @Test
    void everyoneReachesAllOnlyWithThePermission() throws Exception {
        Host host = start();
        HostPlayer alice = host.join("Alice", "ultramention.everyone");
        HostPlayer bob = host.join("Bob");
        // With ultramention.everyone, every player, the sender included, gets the same
        // notification; the highlighted word ends in two resets.
        assertEquals("hi \u00a7e\u00a7leveryone\u00a7r\u00a7r", host.chat(alice, "hi @everyone"));
        assertEquals(asList("sound ENTITY_EXPERIENCE_ORB_PICKUP", "title HEY ! / Alice has mentioned you !"), alice.received);
        assertEquals(alice.received, bob.received);

        alice.received.clear();
        // Bob lacks the permission, so @here stays as typed, while @Alice in the same message is
        // still highlighted.
        assertEquals("@here \u00a7e\u00a7lAlice\u00a7r", host.chat(bob, "@here @Alice"));
        assertEquals(asList("sound ENTITY_EXPERIENCE_ORB_PICKUP", "title HEY ! / Bob has mentioned you !"), alice.received);
    }

    @Test
    void customMentionReachesTheHoldersOfItsPermission() throws Exception {
        Host host = start();
        HostPlayer alice = host.join("Alice");
        HostPlayer bob = host.join("Bob", "ultramention.staff");
        HostPlayer carol = host.join("Carol");
        // Only Bob holds ultramention.staff, so only he gets the custom mention's four notices, in
        // this order.
        assertEquals("\u00a7c\u00a7l@staff\u00a7r help", host.chat(alice, "@staff help"));
        assertEquals(asList("actionbar Alice mentioned the staff", "text Alice needs the staff !", "title STAFF / Alice needs you",
                "sound BLOCK_NOTE_BLOCK_PLING"), bob.received);
        assertTrue(alice.received.isEmpty() && carol.received.isEmpty());
        // Carol lacks ultramention.staff, yet her @staff is formatted: the permission picks the
        // recipients, not the sender.
        assertEquals("\u00a7c\u00a7l@staff\u00a7r hi \u00a7e\u00a7lBob\u00a7r", host.chat(carol, "@staff hi @Bob"));
    }

    @Test
    void theLongestNameIsMentionedAndARegexPrefixMatchesAsTyped() throws Exception {
        // The replacement writes prefix '$', a regex metacharacter, which must still match as the
        // literal character typed.
        Host host = start("prefix: '@'", "prefix: '\\$'");
        HostPlayer alice = host.join("Alice");
        HostPlayer bob = host.join("Bob");
        HostPlayer bobby = host.join("Bobby");
        // Both Bob and Bobby fit the text after $; the longer name wins, so only Bobby is
        // notified.
        assertEquals("hi \u00a7e\u00a7lBobby\u00a7r", host.chat(alice, "hi $Bobby"));
        assertTrue(bob.received.isEmpty() && !bobby.received.isEmpty());
    }

    @Test
    void tabCompletesOnlineNamesAfterThePrefix() throws Exception {
        Host host = start();
        HostPlayer alice = host.join("Alice");
        host.join("Bob");
        // Right after a bare prefix, every online name is offered in join order, the sender's own
        // included; a partly typed name gets none.
        assertEquals(asList("Alice", "Bob"), new ArrayList<>(host.tabComplete(alice, "hi @")));
        assertTrue(host.tabComplete(alice, "hi @B").isEmpty());
    }

    @Test
    @Timeout(10)
    void updateNoticeOnJoinOnlyForAnotherVersion() throws Exception {
        // Kept in an array so the handler lambda sees the later switch to the plugin's own
        // version.
        String[] latest = {"99.0"};
        // Port 0 lets the system pick a free port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = latest[0].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Overrides the refused address set in the static block, for every later check in this
        // JVM.
        System.setProperty("ultramention.updateUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        Host host = start();
        // The check runs on an async task; the @Timeout bounds this wait.
        while (!UM.isNewVersion())
            Thread.sleep(10);
        // A player holding ultramention.reload gets, as the first message on join, a JSON message
        // with an open_url action.
        assertTrue(host.join("Admin", "ultramention.reload").received.get(0).contains("\"open_url\""));
        // The static flag is still true here, so the empty log shows that updateCheck: false alone
        // holds the notice back.
        assertTrue(start("updateCheck: true", "updateCheck: false").join("Admin", "ultramention.reload").received.isEmpty());

        // Reporting the plugin's own version makes the next check clear the flag.
        latest[0] = host.plugin.getDescription().getVersion();
        host = start();
        while (UM.isNewVersion())
            Thread.sleep(10);
        assertTrue(host.join("Admin", "ultramention.reload").received.isEmpty());
    }

    @Test
    void playerSettingsAreLoadedOnEnableAndSavedOnDisable() throws Exception {
        Path file = new File(dir, "plugins/UltraMention/players.json").toPath();
        // Uses the Players field names: Bob has mentions off and Carol ignores Alice.
        String json = "{\"mentionsDisabled\":[\"" + uuid("Bob") + "\"],\"ignored\":{\"" + uuid("Carol") + "\":[\"" + uuid("Alice") + "\"]}}";
        Files.createDirectories(file.getParent());
        Files.write(file, json.getBytes(StandardCharsets.UTF_8));
        Host host = start();
        HostPlayer alice = host.join("Alice");
        host.join("Bob");
        host.join("Carol");
        // Both mentions fail, because Bob turned mentions off and Carol ignores the sender.
        assertEquals("@Bob @Carol", host.chat(alice, "@Bob @Carol"));
        // Index 2 is Carol, the third to join; ignoring works one way only, so her mention of
        // Alice goes through.
        assertEquals("\u00a7e\u00a7lAlice\u00a7r", host.chat(host.players.get(2), "@Alice"));

        // Deleted so that the comparison proves onDisable wrote the file again; with one entry per
        // collection, the JSON output matches the input exactly.
        Files.delete(file);
        host.plugin.onDisable();
        assertEquals(json, new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
    }

    private static UUID uuid(String name) {
        // Derived the same way as HostPlayer.getUniqueId, so the saved ids match the joined
        // players.
        return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void placeholderApiFillsTheChatFormat() throws Exception {
        // chatFormat now holds only a PlaceholderAPI placeholder, so the highlight is the bare
        // name.
        Host host = start("chatFormat: '&e&l%player%'", "chatFormat: '%player_name%'");
        // Arguments are evaluated left to right, so Alice joins, then Bob joins while the message
        // is built, all before the chat is sent.
        assertEquals("hi Bob", host.chat(host.join("Alice"), "hi @" + host.join("Bob").getName()));
    }

    @Test
    void selfMentionBypassAndCooldownsHoldMentionsBack() throws Exception {
        // delay 60 makes a repeated mention within the test fall inside the cooldown.
        Host host = start("delay: 0", "delay: 60");
        HostPlayer alice = host.join("Alice", "ultramention.staff");
        HostPlayer bob = host.join("Bob", "ultramention.bypass");
        HostPlayer carol = host.join("Carol", "ultramention.bypass", "ultramention.bypass.delay", "ultramention.staff");
        // Mentioning oneself, or a holder of ultramention.bypass, is left as typed and sends no
        // notice.
        assertEquals("@Alice", host.chat(alice, "@Alice"));
        assertEquals("@Bob", host.chat(alice, "@Bob"));
        assertTrue(alice.received.isEmpty() && bob.received.isEmpty());

        assertEquals("\u00a7e\u00a7lAlice\u00a7r", host.chat(bob, "@Alice"));
        // Repeated at once, the mention falls within the delay and stays as typed; @staff right
        // after it still works, so the custom mention keeps its own delay.
        assertEquals("@Alice", host.chat(bob, "@Alice"));
        assertEquals("\u00a7c\u00a7l@staff\u00a7r", host.chat(bob, "@staff"));
        assertEquals("@staff", host.chat(bob, "@staff"));
        // Carol holds ultramention.bypass.delay, so her repeats pass; she also holds
        // ultramention.bypass and can mention Bob, which Alice could not.
        for (int i = 0; i < 2; i++) {
            assertEquals("\u00a7e\u00a7lBob\u00a7r", host.chat(carol, "@Bob"));
            assertEquals("\u00a7c\u00a7l@staff\u00a7r", host.chat(carol, "@staff"));
        }
    }

    @Test
    void customMentionsLoadTextListsOrStringsAndNeedPermissionAndFormat() throws Exception {
        // (?s) lets .* run across lines, so the whole customMention section, up to the end of the
        // file, is replaced.
        Host host = start("(?s)customMention:.*", "customMention:\n"
                + "  list: {permission: p.list, format: L, text: {message: [a, b]}, title: {title: T}}\n"
                + "  single: {permission: p.single, format: S, text: {message: c}}\n"
                + "  same: {permission: p.single, format: M, text: {message: f}}\n"
                + "  noPermission: {format: N, text: {message: d}}\n"
                + "  noFormat: {permission: p.noformat, text: {message: e}}\n");
        // Alice is the only player and holds the permissions of three entries, so she is both
        // sender and recipient.
        HostPlayer alice = host.join("Alice", "p.list", "p.single", "p.noformat");
        assertEquals("L\u00a7r S\u00a7r", host.chat(alice, "@list") + " " + host.chat(alice, "@single"));
        // An entry without a permission or without a format is not applied, even though Alice
        // holds p.noformat.
        assertEquals("@noPermission @noFormat", host.chat(alice, "@noPermission") + " " + host.chat(alice, "@noFormat"));
        // Two entries may share a permission, and @same still uses its own format M.
        assertEquals("M\u00a7r", host.chat(alice, "@same"));
        // A message given as a list and one given as a single string both load, in order; the
        // texts of noPermission and noFormat never arrive.
        assertEquals(asList("text a", "text b", "text c", "text f"), alice.received);
    }
}
