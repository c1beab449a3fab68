// Stand-in for the Bukkit server API: the server. It loads the plug-ins in ./plugins/, delivers their
// events and commands, and reads console lines that play the players (see README.md). Plug-in messages
// go to a stand-in for the BungeeCord proxy, which prints them.
package org.bukkit;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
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

public class Server {
    final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            System.out.println(message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    };
    private final File folder;
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, Player> players = new HashMap<>();
    private final Map<Method, Listener> handlers = new LinkedHashMap<>();
    private final Set<List<Object>> channels = new HashSet<>();

    /** A server whose plug-ins keep their data in folder/plugins/. */
    public Server(File folder) {
        this.folder = folder;
        Bukkit.server = this;
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."));
        File pluginsFolder = new File("plugins");
        pluginsFolder.mkdirs();
        for (File jar : pluginsFolder.listFiles((dir, name) -> name.endsWith(".jar"))) {
            server.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader()));
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.equals("stop")) {
            try {
                server.run(line);
            } catch (Exception e) {
                e.printStackTrace(System.out);
            }
        }
        server.run("stop");
    }

    /** Loads the plug-in whose plugin.yml the loader holds, and enables it. */
    public void load(ClassLoader loader) throws Exception {
        FileConfiguration description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new FileConfiguration(in);
        }
        String name = description.getString("name", null);
        Map<String, Command> commands = new HashMap<>();
        ConfigurationSection section = description.getConfigurationSection("commands");
        if (section != null) {
            for (String command : section.getKeys(false)) {
                commands.put(command, new Command(command, section.getString(command + ".usage", "/" + command)));
            }
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getString("main", null))
                .getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(folder, "plugins/" + name), commands);
        plugins.add(plugin);
        plugin.onEnable();
    }

    /** Runs one console line. */
    public void run(String line) throws Exception {
        String[] words = line.split(" ");
        Player player = words.length > 1 ? players.get(words[1]) : null;
        switch (words[0]) {
            case "join" -> {
                if (player != null) {
                    player.playedBefore = true;
                } else {
                    player = new Player(words[1], this);
                    players.put(words[1], player);
                }
                callEvent(new PlayerJoinEvent(player));
            }
            case "op" -> player.op = true;
            case "chat" -> player.performCommand(line.split(" ", 3)[2]);
            case "use" -> callEvent(new PlayerInteractEvent(player,
                    player.getInventory().getItem(Integer.parseInt(words[2])), Action.RIGHT_CLICK_AIR));
            case "click" -> {
                Inventory view = player.getOpenInventory();
                int slot = Integer.parseInt(words[2]);
                ItemStack item = slot < view.getSize() ? view.getItem(slot)
                        : player.getInventory().getItem(slot - view.getSize());
                callEvent(new InventoryClickEvent(view, slot, item, player));
            }
            case "drag" -> callEvent(new InventoryDragEvent(player.getOpenInventory()));
            case "look" -> {
                Inventory view = player.getOpenInventory();
                System.out.println(view.getTitle());
                for (int slot = 0; slot < view.getSize(); slot++) {
                    ItemStack item = view.getItem(slot);
                    if (item != null) {
                        ItemMeta meta = item.getItemMeta();
                        System.out.println(slot + " " + item.getType() + " \"" + meta.getDisplayName() + "\""
                                + (meta.getLore() == null ? "" : " " + meta.getLore()));
                    }
                }
            }
            case "stop" -> plugins.forEach(JavaPlugin::onDisable);
            default -> dispatchCommand(console, line);
        }
    }

    private void callEvent(Event event) throws Exception {
        for (Map.Entry<Method, Listener> handler : handlers.entrySet()) {
            // Handlers run in registration order, without Bukkit's EventPriority sorting or
            // ignoreCancelled check, and the (cancelled) line is this server's own output.
            if (handler.getKey().getParameterTypes()[0].isInstance(event)) {
                handler.getKey().invoke(handler.getValue(), event);
            }
        }
        if (event.isCancelled()) {
            System.out.println("(cancelled)");
        }
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        // Printed for every sender, the console too; in Bukkit this log line comes from a player
        // typing a command, not from dispatchCommand.
        System.out.println(sender.getName() + " issued server command: /" + commandLine);
        String[] words = commandLine.split(" ");
        for (JavaPlugin plugin : plugins) {
            Command command = plugin.getCommand(words[0]);
            if (command != null) {
                return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
            }
        }
        sender.sendMessage("Unknown command");
        return false;
    }

    /** The stand-in for the BungeeCord proxy: prints the strings of each message it gets. */
    public void sendPluginMessage(Player player, JavaPlugin source, String channel, byte[] message) {
        if (!channels.contains(List.of(source, channel))) {
            // Bukkit throws ChannelNotRegisteredException here rather than
            // IllegalArgumentException.
            throw new IllegalArgumentException("Plugin has not registered outgoing channel " + channel);
        }
        StringBuilder text = new StringBuilder("[" + channel + "] " + player.getName() + ":");
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(message))) {
            while (in.available() > 0) {
                text.append(' ').append(in.readUTF());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.out.println(text);
    }

    /** Stands in for the messenger: this server keeps the registered channels. */
    public Server getMessenger() {
        return this;
    }

    public void registerOutgoingPluginChannel(JavaPlugin plugin, String channel) {
        channels.add(List.of(plugin, channel));
    }

    /** Stands in for the plugin manager: this server keeps the event handlers. */
    public Server getPluginManager() {
        return this;
    }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        // Only public methods are found, where Bukkit also registers declared non-public handlers.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) {
                // Keyed by method, so registering a second instance of the same listener class
                // replaces the first; Bukkit keeps both.
                handlers.put(method, listener);
            }
        }
    }
}
