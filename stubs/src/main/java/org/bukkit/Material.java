// Stand-in for the Bukkit server API: the materials ServerGUI and its default config.yml name.
package org.bukkit;

public enum Material {
    COMPASS, STONE, GRAY_STAINED_GLASS_PANE, BLACK_STAINED_GLASS_PANE, GRASS_BLOCK, BOOK, EMERALD, RED_BED
}
