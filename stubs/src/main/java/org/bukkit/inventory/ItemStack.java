/*
 * Stand-in for a Bukkit item stack (the host program's), written from the plugin's calls.
 */
package org.bukkit.inventory;

import org.bukkit.Material;

public class ItemStack {

	private final Material type;

	public ItemStack(Material type) {
		this.type = type;
	}

	public Material getType() {
		return type;
	}
}
