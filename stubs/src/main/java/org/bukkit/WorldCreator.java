/*
 * Stand-in for Bukkit's WorldCreator (the host program's), written from the plugin's calls: the
 * name of the world to load.
 */
package org.bukkit;

public class WorldCreator {

	private final String name;

	public WorldCreator(String name) {
		this.name = name;
	}

	public String name() {
		return name;
	}
}
