/*
 * Stand-in for Bukkit's Material (the host program's), written from the plugin's calls: the empty
 * hand, the configured check-world item and one other item.
 */
package org.bukkit;

public enum Material {
	AIR, COMPASS, STICK;

	/** The material of that name, in any case, with spaces for underscores; null when there is none. */
	public static Material matchMaterial(String name) {
		try {
			return valueOf(name.trim().toUpperCase().replace(' ', '_'));
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
