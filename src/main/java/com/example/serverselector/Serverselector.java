/*
 * A Bukkit plugin that builds a chest-style server menu from the config file, gives players a
 * selector item, and runs a configured action when a menu slot is clicked. loadGUI rebuilds all
 * the shared state (gui, guiTitle, commandMap, usedSlots, selectorItem) at enable and on
 * "/servergui reload", and the event handlers and the command only read it. The menu opens from
 * the command, from a right-click with the selector, or from clicking the selector inside an
 * inventory. A clicked slot's action string goes to executeCommand, which dispatches it by prefix,
 * and "server:" actions become BungeeCord Connect messages through connectToServer.
 */
package com.example.serverselector;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * One object serves as the plugin, as the event listener for its own handlers and as the owner of
 * the menu state.
 */
public class Serverselector extends JavaPlugin implements Listener {
    /**
     * Every player opens this same inventory object, and loadGUI replaces it with a new one.
     */
    private Inventory gui;
    /**
     * Maps a menu slot to its action string; a slot with no configured command is still stored
     * with an empty string.
     */
    private Map<Integer, String> commandMap = new HashMap<>();
    private String guiTitle;
    private int guiSize;
    private ItemStack selectorItem;
    /**
     * Slots that hold configured server items, so fillEmptySlots leaves them untouched.
     */
    private Set<Integer> usedSlots = new HashSet<>();

    @Override
    public void onEnable() {
        // Lägg till BungeeCord plugin channel support
        getServer().getMessenger().registerOutgoingPluginChannel(this, "BungeeCord");

        // Lägg till config-stöd
        saveDefaultConfig();
        // Runs before the listeners are registered, so gui, guiTitle and selectorItem are set
        // before any handler can fire.
        loadGUI();

        // Registrera event listener
        getServer().getPluginManager().registerEvents(this, this);

        // Registrera kommandot
        getCommand("servergui").setExecutor(new ServerGUICommand());

        getLogger().info("ServerGUI has been enabled!");
    }

    @Override
    public void onDisable() {
        getLogger().info("ServerGUI has been disabled!");
    }

    /**
     * Rereads the config and rebuilds the whole menu; the clears come before the item loop, and
     * fillEmptySlots runs last because it needs the finished usedSlots.
     */
    private void loadGUI() {
        // Läs in konfigurationen
        reloadConfig();
        FileConfiguration config = getConfig();

        // Skapa GUI med namn från config
        guiTitle = ChatColor.translateAlternateColorCodes('&', config.getString("gui.title", "Server Selector"));
        // The default of 27 gives three rows of 9, the row width that the decoration code assumes.
        guiSize = config.getInt("gui.size", 27);
        gui = Bukkit.createInventory(null, guiSize, guiTitle);

        // Rensa tidigare laddade data
        commandMap.clear();
        usedSlots.clear();

        // Skapa valobjektet som alltid ska finnas
        String selectorMaterial = config.getString("selector.material", "COMPASS");
        String selectorName = ChatColor.translateAlternateColorCodes('&',
                config.getString("selector.name", "&6Server Selector"));
        List<String> selectorLore = config.getStringList("selector.lore");
        List<String> coloredLore = new ArrayList<>();

        // Översätt färgkoder i lore
        for (String loreLine : selectorLore) {
            coloredLore.add(ChatColor.translateAlternateColorCodes('&', loreLine));
        }

        try {
            // The name is upper-cased before lookup, so "compass" resolves to COMPASS; an unknown
            // name throws IllegalArgumentException, which the catch handles.
            selectorItem = new ItemStack(Material.valueOf(selectorMaterial.toUpperCase()));
            ItemMeta selectorMeta = selectorItem.getItemMeta();
            selectorMeta.setDisplayName(selectorName);
            selectorMeta.setLore(coloredLore);
            selectorItem.setItemMeta(selectorMeta);
        } catch (IllegalArgumentException e) {
            getLogger().warning("Invalid material for selector item: " + selectorMaterial);
            // The fallback keeps the configured name and lore, so the name-based selector checks
            // in the handlers still match it.
            selectorItem = new ItemStack(Material.COMPASS);
            ItemMeta fallbackMeta = selectorItem.getItemMeta();
            fallbackMeta.setDisplayName(selectorName);
            fallbackMeta.setLore(coloredLore);
            selectorItem.setItemMeta(fallbackMeta);
        }

        // Läs in serverikoner från config
        ConfigurationSection itemsSection = config.getConfigurationSection("items");

        if (itemsSection != null) {
            for (String key : itemsSection.getKeys(false)) {
                ConfigurationSection itemSection = itemsSection.getConfigurationSection(key);
                // Entries under "items" that are plain values rather than sections are skipped.
                if (itemSection == null) continue;

                // Two entries with the same slot both write to it, and the one read later replaces
                // the first one's item and command.
                int slot = itemSection.getInt("slot", 0);
                String material = itemSection.getString("material", "STONE");
                String name = itemSection.getString("name", "Server");
                List<String> lore = itemSection.getStringList("lore");
                // An empty command still puts the slot in commandMap, so clicking it closes the
                // menu and executeCommand then returns without doing anything.
                String command = itemSection.getString("command", "");

                ItemStack item;
                try {
                    item = new ItemStack(Material.valueOf(material.toUpperCase()));
                } catch (IllegalArgumentException e) {
                    getLogger().warning("Invalid material for item " + key + ": " + material);
                    item = new ItemStack(Material.STONE);
                }

                ItemMeta meta = item.getItemMeta();
                meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));

                List<String> coloredItemLore = new ArrayList<>();
                for (String loreLine : lore) {
                    coloredItemLore.add(ChatColor.translateAlternateColorCodes('&', loreLine));
                }
                meta.setLore(coloredItemLore);
                item.setItemMeta(meta);
                gui.setItem(slot, item);

                commandMap.put(slot, command);
                usedSlots.add(slot); // Markera denna slot som upptagen
            }
        }

        // Fyll resten av platserna med dekorativa glasruta's
        fillEmptySlots();
    }

    /**
     * Fills only slots not in usedSlots. When enabled is false the free slots stay empty.
     */
    private void fillEmptySlots() {
        ConfigurationSection decorationSection = getConfig().getConfigurationSection("decoration");
        boolean usePattern = false;
        List<String> pattern = new ArrayList<>();

        // Kontrollera om dekoration är aktiverad och om vi ska använda mönster
        if (decorationSection != null && decorationSection.getBoolean("enabled", true)) {
            usePattern = decorationSection.getBoolean("use-pattern", false);
            pattern = decorationSection.getStringList("pattern");
        }

        // Om mönster används, tolka det
        if (usePattern && !pattern.isEmpty()) {
            // Ladda items som används i mönstret
            List<ItemStack> decorationItems = new ArrayList<>();
            // decorationSection is non-null here, since usePattern can only become true inside the
            // guarded block above.
            ConfigurationSection patternItemsSection = decorationSection.getConfigurationSection("pattern-items");

            if (patternItemsSection != null) {
                // Pattern characters select items by the position of their keys in this section,
                // not by the key names: the first key answers '1', the second '2', and so on.
                for (String key : patternItemsSection.getKeys(false)) {
                    String material = patternItemsSection.getString(key + ".material", "GRAY_STAINED_GLASS_PANE");
                    // A single-space name keeps the pane's hover text blank.
                    String name = patternItemsSection.getString(key + ".name", " ");

                    ItemStack item;
                    try {
                        item = new ItemStack(Material.valueOf(material.toUpperCase()));
                    } catch (IllegalArgumentException e) {
                        item = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
                    }

                    ItemMeta meta = item.getItemMeta();
                    meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
                    item.setItemMeta(meta);
                    decorationItems.add(item);
                }
            }

            // Om inga pattern-items finns, använd standard glasruta
            if (decorationItems.isEmpty()) {
                ItemStack defaultPane = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
                ItemMeta meta = defaultPane.getItemMeta();
                meta.setDisplayName(" ");
                defaultPane.setItemMeta(meta);
                decorationItems.add(defaultPane);
            }

            int itemIndex = 0;

            // Tolka mönstret (rad för rad)
            for (int i = 0; i < guiSize; i++) {
                if (!usedSlots.contains(i)) { // Om platsen inte redan används
                    char patternChar = getPatternCharForSlot(i, pattern);

                    // Om tecknet inte är blankt, sätt en glasruta
                    if (patternChar != ' ') {
                        // Mappa patternChar till ett index i decorationItems
                        int itemId = (patternChar - '1');

                        // Om itemId inte finns i decorationItems, rotera genom dekorationsobjekten
                        if (itemId >= 0 && itemId < decorationItems.size()) {
                            gui.setItem(i, decorationItems.get(itemId));
                        } else {
                            // Unmatched characters take the items in turn across the menu in slot
                            // order, so with two items they alternate 0, 1, 0, 1 over those slots.
                            gui.setItem(i, decorationItems.get(itemIndex % decorationItems.size()));
                            itemIndex++;
                        }
                    } else {
                        // A blank character, or a position the pattern does not reach, leaves the
                        // slot empty.
                        gui.setItem(i, null); // Behåll tom plats
                    }
                }
            }
        } else if (decorationSection == null || decorationSection.getBoolean("enabled", true)) {
            // Fallback till traditionellt alternerande mönster om inte use-pattern är true
            Material[] glassPanes = {Material.GRAY_STAINED_GLASS_PANE, Material.BLACK_STAINED_GLASS_PANE};
            // Without a decoration section this is false, so every free slot gets the same grey
            // pane.
            boolean alternateColors = decorationSection != null && decorationSection.getBoolean("alternate-colors", true);

            for (int i = 0; i < guiSize; i++) {
                if (!usedSlots.contains(i)) { // Om platsen inte redan används
                    ItemStack pane;

                    if (alternateColors) {
                        // Kanterna får en färg, insidan en annan
                        boolean isEdge = i < 9 || i >= guiSize - 9 || i % 9 == 0 || i % 9 == 8;
                        pane = new ItemStack(isEdge ? glassPanes[0] : glassPanes[1]);
                    } else {
                        // En enda färg överallt
                        pane = new ItemStack(glassPanes[0]);
                    }

                    ItemMeta meta = pane.getItemMeta();
                    meta.setDisplayName(" ");
                    pane.setItemMeta(meta);
                    gui.setItem(i, pane);
                }
            }
        }
    }

    /**
     * Reads the pattern as rows of 9, one string per row; slot 13 gives row 1, column 4.
     */
    private char getPatternCharForSlot(int slot, List<String> pattern) {
        int row = slot / 9; // Raden i GUI:n
        int col = slot % 9; // Kolumnen i GUI:n

        // Kontrollera om vi har tillräckligt många rader i mönstret
        if (row < pattern.size()) {
            String rowPattern = pattern.get(row);

            // Kontrollera om vi har tillräckligt många tecken i raden
            if (col < rowPattern.length()) {
                return rowPattern.charAt(col);
            }
        }

        // Returnera mellanslag om mönstret inte definierar och som resultat blir tom
        return ' ';
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();

        // Ge spelaren valobjektet om det är deras första gång, eller om config tvingar ut det
        if (!player.hasPlayedBefore() || getConfig().getBoolean("give-on-every-join", false)) {
            // Spelaren får valobjektet i sitt inventory på den konfigurerade platsen
            player.getInventory().setItem(getConfig().getInt("selector.slot", 0), selectorItem);
        }
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Any view whose title equals guiTitle is handled as the menu.
        if (event.getView().getTitle().equals(guiTitle)) {
            // Cancelling before the null check also blocks clicks on empty slots, so nothing can
            // be placed in or taken from the menu.
            event.setCancelled(true);

            if (event.getCurrentItem() == null) {
                return;
            }

            Player player = (Player) event.getWhoClicked();
            // Raw slots 0 to guiSize-1 are the menu itself; clicks in the player's own inventory
            // below it get higher raw numbers.
            int slot = event.getRawSlot();

            if (commandMap.containsKey(slot)) {
                String command = commandMap.get(slot);
                // The menu closes before the action runs, so messages and server switches happen
                // with it already closed.
                player.closeInventory();
                executeCommand(player, command);
            }
        } else if (event.getCurrentItem() != null &&
                event.getCurrentItem().hasItemMeta() &&
                event.getCurrentItem().getItemMeta().hasDisplayName() &&
                selectorItem != null && selectorItem.hasItemMeta() &&
                event.getCurrentItem().getItemMeta().getDisplayName().equals(selectorItem.getItemMeta().getDisplayName())) {

            // Förhindra att spelaren kan flytta valobjektet om inställningen kräver det
            if (getConfig().getBoolean("lock-selector-item", true)) {
                // The selector is recognised by display name only, so any item with the same name
                // counts; with lock-selector-item off, the click goes through and the menu does
                // not open.
                event.setCancelled(true);
                Player player = (Player) event.getWhoClicked();
                player.openInventory(gui);
            }
        }
    }

    /**
     * Dispatches by prefix: "console:say hi %player%" runs "say hi" plus the player's name from
     * the console; "message:" sends colour-translated text without replacing %player%; anything
     * starting with "none" does nothing; any other string runs as the player with %player%
     * replaced.
     */
    private void executeCommand(Player player, String command) {
        if (command == null || command.isEmpty()) {
            return;
        }

        if (command.startsWith("console:")) {
            // "console:" is 8 characters long, so substring(8) begins right after the colon.
            String consoleCommand = command.substring(8).trim();
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), consoleCommand.replace("%player%", player.getName()));
        } else if (command.startsWith("server:")) {
            // Hantera serveranslutning
            String serverName = command.substring(7).trim();
            // Only this branch catches exceptions, and it reports failure both to the player and
            // to the log.
            try {
                connectToServer(player, serverName);
                player.sendMessage(ChatColor.GREEN + "Connecting to " + serverName + "...");
            } catch (Exception e) {
                player.sendMessage(ChatColor.RED + "Failed to connect to " + serverName);
                getLogger().warning("Failed to connect player " + player.getName() + " to server " + serverName);
                e.printStackTrace();
            }
        } else if (command.startsWith("message:")) {
            String message = command.substring(8).trim();
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
        } else if (command.startsWith("none")) {
            // Gör ingenting, används för dekorationer eller informationsalternativ
        } else {
            // Försök köra kommandot via spelaren
            player.performCommand(command.replace("%player%", player.getName()));
        }
    }

    /**
     * Builds a BungeeCord Connect request and sends it through the player's connection; the proxy
     * performs the switch and sends nothing back here.
     */
    private void connectToServer(Player player, String server) {
        // Skapa BungeeCord-anslutningsförfrågan
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);

        try {
            // The proxy expects the subchannel name "Connect" first and the target server name
            // second.
            out.writeUTF("Connect");
            out.writeUTF(server);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Skicka utgående plugin-meddelande till BungeeCord
        player.sendPluginMessage(this, "BungeeCord", b.toByteArray());
    }

    // Lägg till event handler för högerklicksöppning också (utöver /servergui-kommandot)
    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        ItemStack item = event.getItem();

        // Kontrollera om spelaren högerklickade med valobjektet
        if ((event.getAction() == Action.RIGHT_CLICK_AIR || event.getAction() == Action.RIGHT_CLICK_BLOCK) &&
                item != null && item.hasItemMeta() && item.getItemMeta().hasDisplayName() &&
                selectorItem != null && selectorItem.hasItemMeta() &&
                item.getItemMeta().getDisplayName().equals(selectorItem.getItemMeta().getDisplayName())) {
            // Right-clicks on air and on blocks both open the menu, and cancelling stops the
            // item's normal use.
            event.setCancelled(true);
            player.openInventory(gui);
        }
    }

    @EventHandler
    public void onInventoryDrag(InventoryDragEvent event) {
        if (event.getView().getTitle().equals(guiTitle)) {
            // Drags are cancelled because a drag is not reported as a click, and it could
            // otherwise put items into the menu.
            event.setCancelled(true);
        }
    }

    // Inre klass för att hantera kommandon
    private class ServerGUICommand implements CommandExecutor {
        @Override
        public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
            // The reload subcommand is checked first, so any sender with the permission can use
            // it, including the console.
            if (args.length > 0 && args[0].equalsIgnoreCase("reload")) {
                if (sender.hasPermission("servergui.reload")) {
                    loadGUI();
                    sender.sendMessage(ChatColor.GREEN + "ServerGUI configuration reloaded!");
                } else {
                    sender.sendMessage(ChatColor.RED + "You don't have permission to reload the configuration.");
                }
                return true;
            }

            if (sender instanceof Player player) {
                player.openInventory(gui);
                return true;
            } else {
                sender.sendMessage("This command can only be used by players.");
                // Returning false makes Bukkit show the command's usage text to the sender.
                return false;
            }
        }
    }
}
