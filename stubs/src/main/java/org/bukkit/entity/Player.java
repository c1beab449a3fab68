// Stand-in for the Bukkit server API: a player on the stand-in server; its messages print as "[NAME] text".
package org.bukkit.entity;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.java.JavaPlugin;

public class Player implements CommandSender {
    private final String name;
    private final Server server;
    private final Inventory inventory = new Inventory(36, "Crafting");
    private Inventory openInventory;
    /** Set by the stand-in server: the op command and a second join. */
    public boolean op;
    public boolean playedBefore;

    public Player(String name, Server server) {
        this.name = name;
        this.server = server;
    }

    @Override
    public String getName() {
        return name;
    }

    public boolean hasPlayedBefore() {
        return playedBefore;
    }

    /** Operators hold every permission, as for permissions that default to op. */
    @Override
    public boolean hasPermission(String permission) {
        return op;
    }

    @Override
    public void sendMessage(String message) {
        System.out.println("[" + name + "] " + message);
    }

    public boolean performCommand(String command) {
        return server.dispatchCommand(this, command);
    }

    public Inventory getInventory() {
        return inventory;
    }

    /** The inventory opened last, or the player's own when none is open. */
    public Inventory getOpenInventory() {
        return openInventory == null ? inventory : openInventory;
    }

    public void openInventory(Inventory inventory) {
        openInventory = inventory;
        System.out.println(name + " opened " + inventory.getTitle());
    }

    public void closeInventory() {
        if (openInventory != null) {
            System.out.println(name + " closed " + openInventory.getTitle());
            openInventory = null;
        }
    }

    public void sendPluginMessage(JavaPlugin source, String channel, byte[] message) {
        server.sendPluginMessage(this, source, channel, message);
    }
}
