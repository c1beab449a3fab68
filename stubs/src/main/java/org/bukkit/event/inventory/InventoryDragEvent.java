// Stand-in for the Bukkit server API: a drag across slots of an inventory that a player has open.
package org.bukkit.event.inventory;

import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

public class InventoryDragEvent extends Event {
    private final Inventory view;

    public InventoryDragEvent(Inventory view) {
        this.view = view;
    }

    public Inventory getView() {
        return view;
    }
}
