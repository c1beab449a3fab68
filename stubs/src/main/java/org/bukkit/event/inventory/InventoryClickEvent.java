// Stand-in for the Bukkit server API: a click in an inventory that a player has open.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event {
    private final Inventory view;
    private final int rawSlot;
    private final ItemStack currentItem;
    private final Player whoClicked;

    public InventoryClickEvent(Inventory view, int rawSlot, ItemStack currentItem, Player whoClicked) {
        this.view = view;
        this.rawSlot = rawSlot;
        this.currentItem = currentItem;
        this.whoClicked = whoClicked;
    }

    /**
     * Returns the opened inventory itself, where Bukkit returns an InventoryView of top and bottom
     * inventories.
     */
    public Inventory getView() {
        return view;
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public ItemStack getCurrentItem() {
        return currentItem;
    }

    public Player getWhoClicked() {
        return whoClicked;
    }
}
