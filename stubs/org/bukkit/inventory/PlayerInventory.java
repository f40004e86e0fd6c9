// Stand-in for the Bukkit API.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlayerInventory {
    private final List<ItemStack> items = new ArrayList<>();

    public void addItem(ItemStack... added) {
        // Items neither stack nor fill a fixed slot count as in Bukkit.
        items.addAll(Arrays.asList(added));
    }

    /** The item in the given slot, or null for an empty one. */
    public ItemStack getItem(int slot) {
        return slot < items.size() ? items.get(slot) : null;
    }
}
