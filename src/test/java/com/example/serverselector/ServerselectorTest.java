/*
 * Drives the plug-in through console lines of the Server class and checks the text they print.
 * start points System.out at a buffer, builds a Server on a temporary folder, loads the plug-in
 * from the test class path and joins Steve. run feeds lines and then drains the buffer, so each
 * call returns only its own output. start must come before run or inMenu, which use the server
 * field it sets, and restoreConsole puts System.out back after each test.
 */
package com.example.serverselector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Loads the plug-in into the stand-in server as its start does, and reads what the server prints. */
class ServerselectorTest {
    @TempDir
    Path folder;
    private final PrintStream console = System.out;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Server server;

    /** Starts with this config.yml (the jar's default when null), then Steve joins; returns the output. */
    private String start(String config) throws Exception {
        // With null nothing is written, so the plug-in must supply config.yml itself, as the first
        // test checks.
        if (config != null) {
            writeConfig(config);
        }
        // Redirected before load, which prints the enable message; autoflush puts each println
        // into the buffer at once.
        System.setOut(new PrintStream(out, true));
        server = new Server(folder.toFile());
        server.load(getClass().getClassLoader());
        return run("join Steve");
    }

    private void writeConfig(String config) throws Exception {
        // Load gives the plug-in plugins/ plus its plugin.yml name as its data folder, and the log
        // prefix shows that name is ServerGUI.
        Files.createDirectories(folder.resolve("plugins/ServerGUI"));
        Files.writeString(folder.resolve("plugins/ServerGUI/config.yml"), config);
    }

    private String run(String... lines) throws Exception {
        for (String line : lines) {
            server.run(line);
        }
        String output = out.toString();
        // Reset so a later call never returns output of earlier lines.
        out.reset();
        return output;
    }

    private String inMenu(String line) throws Exception {
        run("chat Steve servergui");
        return run(line);
    }

    @AfterEach
    void restoreConsole() {
        System.setOut(console);
    }

    @Test
    void startWritesDefaultConfigAndStopDisables() throws Exception {
        assertEquals("[ServerGUI] ServerGUI has been enabled!\n", start(null));
        assertTrue(Files.exists(folder.resolve("plugins/ServerGUI/config.yml")));
        assertEquals("[ServerGUI] ServerGUI has been disabled!\n", run("stop"));
    }

    @Test
    void menuIsBuiltFromConfigAndUnknownMaterialsFallBack() throws Exception {
        String log = start("gui: {title: '&6Pick', size: 9}\nselector: {material: nope, name: '&6Sel', lore: ['&7x']}\n"
                + "items: {a: {slot: 2, material: book, name: '&aA', lore: ['&7one']}, b: {slot: 4, material: NOPE}}");
        // Unknown materials warn at enable and fall back: the selector to COMPASS, item b to
        // STONE.
        assertTrue(log.contains("WARNING: Invalid material for selector item: nope\n"), log);
        assertTrue(log.contains("WARNING: Invalid material for item b: NOPE\n"), log);
        assertTrue(run("look Steve").contains("\n0 COMPASS \"§6Sel\" [§7x]\n"));
        String menu = inMenu("look Steve");
        assertTrue(menu.startsWith("§6Pick\n0 GRAY_STAINED_GLASS_PANE"), menu);
        // Item b sets no name or lore, so it shows Server and []; empty slots such as 3 get a gray
        // pane with a blank name.
        assertTrue(menu.contains("\n2 BOOK \"§aA\" [§7one]\n3 GRAY_STAINED_GLASS_PANE \" \"\n4 STONE \"Server\" []\n"), menu);
    }

    @Test
    void decorationAlternatesEdgeAndInnerPanesOrUsesOneColour() throws Exception {
        start(null);
        String menu = inMenu("look Steve");
        // Slots 9 and 17 are row edges and get gray, while inner slots 10 and 16 get black.
        assertTrue(menu.contains("\n9 GRAY_STAINED_GLASS_PANE \" \"\n10 BLACK_STAINED_GLASS_PANE"), menu);
        assertTrue(menu.contains("\n16 BLACK_STAINED_GLASS_PANE \" \"\n17 GRAY_STAINED_GLASS_PANE"), menu);
        // This replaces the whole file, so the reload reads only this key.
        writeConfig("decoration: {alternate-colors: false}");
        run("servergui reload");
        assertTrue(inMenu("look Steve").contains("\n10 GRAY_STAINED_GLASS_PANE"));
    }

    @Test
    void patternMapsDigitsRotatesOtherCharactersAndLeavesSpacesEmpty() throws Exception {
        start("""
                gui: {size: 18}
                items: {a: {slot: 0, material: BOOK}}
                decoration:
                  use-pattern: true
                  pattern: ['x12x 9', '1']
                  pattern-items: {one: {material: BLACK_STAINED_GLASS_PANE}, two: {material: STONE, name: '&cT'}}
                """);
        // Each pattern row takes 9 slots however short its string is, so the '1' of row two lands
        // at slot 9. The space leaves slot 4 empty, item a wins over the x at slot 0, and pattern
        // items print without lore.
        assertEquals("Server Selector\n0 BOOK \"Server\" []\n1 BLACK_STAINED_GLASS_PANE \" \"\n2 STONE \"§cT\"\n"
                + "3 BLACK_STAINED_GLASS_PANE \" \"\n5 STONE \"§cT\"\n9 BLACK_STAINED_GLASS_PANE \" \"\n", inMenu("look Steve"));
        assertEquals("(cancelled)\n", run("click Steve 4"));
    }

    @Test
    void selectorIsGivenOnFirstJoinOrOnEveryJoin() throws Exception {
        start("selector: {slot: 4}");
        writeConfig("selector: {slot: 5}");
        // The limit 3 drops the console's command echo and the reload reply; Steve has played
        // before, so no compass reaches slot 5.
        assertEquals("Crafting\n4 COMPASS \"§6Server Selector\" []\n", run("servergui reload", "join Steve", "look Steve").split("\n", 3)[2]);
        writeConfig("selector: {slot: 5}\ngive-on-every-join: true");
        assertTrue(run("servergui reload", "join Steve", "look Steve").contains("\n5 COMPASS"));
    }

    @Test
    void commandOpensMenuForPlayersOnly() throws Exception {
        start(null);
        assertTrue(run("chat Steve servergui").endsWith("\nSteve opened Server Selector\n"));
        // The console gets the players-only reply, then the usage line that Command.execute sends
        // when the executor returns false.
        assertTrue(run("servergui").endsWith("\nThis command can only be used by players.\n/servergui [reload]\n"));
    }

    @Test
    void reloadNeedsPermissionAndRebuildsMenu() throws Exception {
        start(null);
        writeConfig("gui: {title: New}");
        // Steve is not op and Player.hasPermission returns only the op flag, so the reload is
        // refused.
        assertTrue(run("chat Steve servergui reload", "chat Steve servergui").contains("§cYou don't have permission to reload the configuration.\n"));
        assertTrue(run("op Steve", "chat Steve servergui reload", "chat Steve servergui").endsWith("reloaded!\nSteve issued server command: /servergui\nSteve opened New\n"));
    }

    @Test
    void rightClickWithSelectorOpensMenu() throws Exception {
        start(null);
        assertEquals("Steve opened Server Selector\n(cancelled)\n", run("use Steve 0"));
        // Slot 1 is empty, so the event carries a null item and nothing prints.
        assertEquals("", run("use Steve 1"));
    }

    @Test
    void lockedSelectorClickOpensMenuElseGoesThrough() throws Exception {
        start(null);
        // No menu is open, so slot 0 is the selector in Steve's own inventory.
        assertEquals("Steve opened Server Selector\n(cancelled)\n", run("click Steve 0"));
        writeConfig("lock-selector-item: false");
        run("servergui reload", "join Alex");
        assertEquals("", run("click Alex 0"));
    }

    @Test
    void menuActionsRunAfterMenuCloses() throws Exception {
        start(null);
        // The menu closes before the action runs, and (cancelled) comes last since callEvent
        // prints it after all handlers.
        assertEquals("Steve closed Server Selector\n[BungeeCord] Steve: Connect lobby\n[Steve] §aConnecting to lobby...\n(cancelled)\n",
                inMenu("click Steve 11"));
        assertTrue(inMenu("click Steve 13").contains("\n[Steve] §eBe kind to other players.\n"));
        assertTrue(inMenu("click Steve 15").contains("\nCONSOLE issued server command: /give Steve emerald 1\n"));
        assertTrue(inMenu("click Steve 22").contains("\nSteve issued server command: /spawn\n"));
    }

    @Test
    void noneAndEmptyCommandsDoNothingAndPlayerCommandsNamePlayer() throws Exception {
        start("items: {a: {slot: 1, command: none here}, b: {slot: 2, command: ''}, c: {slot: 3, command: 'tell %player% hi'}}");
        // 'none here' and '' run nothing, so only the close shows.
        assertEquals("Steve closed Server Selector\n(cancelled)\n", inMenu("click Steve 1"));
        assertEquals("Steve closed Server Selector\n(cancelled)\n", inMenu("click Steve 2"));
        assertTrue(inMenu("click Steve 3").contains("\nSteve issued server command: /tell Steve hi\n"));
    }

    @Test
    void everyClickAndDragOnOpenMenuIsCancelled() throws Exception {
        start(null);
        run("chat Steve servergui");
        assertEquals("(cancelled)\n(cancelled)\n(cancelled)\n", run("click Steve 0", "click Steve 27", "drag Steve 1 2"));
    }
}
