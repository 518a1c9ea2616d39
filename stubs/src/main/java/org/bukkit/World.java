/*
 * Stand-in for a Bukkit world (the host program's), written from the plugin's calls: a name and a
 * folder in the server folder; its players are the online players standing in it.
 */
package org.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

public class World {

	private final Server server;
	private final String name;
	private final File folder;

	public World(Server server, String name, File folder) {
		this.server = server;
		this.name = name;
		this.folder = folder;
	}

	public String getName() {
		return name;
	}

	public File getWorldFolder() {
		return folder;
	}

	/** A snapshot of the online players in this world. */
	public List<Player> getPlayers() {
		List<Player> here = new ArrayList<>();
		for (Player player : server.getOnlinePlayers()) {
			if (player.getWorld() == this) {
				here.add(player);
			}
		}
		return here;
	}

	/** Effects are a renderer's work: nothing to do here. */
	public void playEffect(Location location, Effect effect, int data) {
	}
}
