// Stand-in for the Bukkit server API: the server, which runs plug-in commands and keeps their event
// handlers. Plug-in messages go to a stand-in for the BungeeCord proxy, which prints them.
package org.bukkit;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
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
    private final Map<Method, Listener> handlers = new LinkedHashMap<>();
    private final Set<List<Object>> channels = new HashSet<>();

    /** A server whose plug-ins keep their data in folder/plugins/. */
    public Server(File folder) {
        this.folder = folder;
        Bukkit.server = this;
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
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
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) {
                handlers.put(method, listener);
            }
        }
    }
}
