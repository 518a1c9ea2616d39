/*
 * Stand-in for a Bukkit player inventory (the host program's), written from the plugin's calls:
 * only the item in hand, empty (air) at first.
 */
package org.bukkit.inventory;

import org.bukkit.Material;

public class PlayerInventory {

	private ItemStack itemInHand = new ItemStack(Material.AIR);

	public ItemStack getItemInHand() {
		return itemInHand;
	}

	public void setItemInHand(ItemStack item) {
		itemInHand = item;
	}
}
