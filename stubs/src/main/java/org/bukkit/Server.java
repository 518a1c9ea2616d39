/*
 * Stand-in for the Bukkit server (the host program), written from the plugin's calls: it holds the
 * loaded worlds, the online players, the operators and granted permission nodes, and prints every
 * message a player gets as "[Name] text" with the colour codes stripped.
 */
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;

public class Server {

	private final File worldContainer;
	private final PrintStream out;
	private final PluginManager pluginManager = new PluginManager(this);
	private final Map<String, World> worlds = new LinkedHashMap<>();
	private final List<Player> players = new ArrayList<>();
	private final Set<Player> leaving = new HashSet<>();
	private final Set<String> ops = new HashSet<>();
	private final Map<String, Set<String>> permissions = new HashMap<>();

	public Server(File worldContainer, PrintStream out) {
		this.worldContainer = worldContainer;
		this.out = out;
		Bukkit.setServer(this);
	}

	public File getWorldContainer() {
		return worldContainer;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public List<World> getWorlds() {
		return new ArrayList<>(worlds.values());
	}

	public World getWorld(String name) {
		return worlds.get(name);
	}

	/** A snapshot: players who join or leave meanwhile don't change it. */
	public List<Player> getOnlinePlayers() {
		return new ArrayList<>(players);
	}

	/** The loaded world of that name, or its folder loaded (made, with a level.dat, when missing). */
	public World createWorld(WorldCreator creator) {
		World world = worlds.get(creator.name());
		if (world == null) {
			File folder = new File(worldContainer, creator.name());
			folder.mkdirs();
			try {
				new File(folder, "level.dat").createNewFile();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			world = new World(this, creator.name(), folder);
			worlds.put(world.getName(), world);
			print("Loaded world " + world.getName());
		}
		return world;
	}

	/** Refuses a world that isn't loaded or that still has players in it. */
	public boolean unloadWorld(World world, boolean save) {
		if (world == null || worlds.get(world.getName()) != world || !world.getPlayers().isEmpty()) {
			return false;
		}
		worlds.remove(world.getName());
		print("Unloaded world " + world.getName());
		return true;
	}

	// The server's own side, driven by the console stand-in

	public void print(String line) {
		out.println(line.replaceAll("\u00A7.", ""));
	}

	public void op(String name) {
		ops.add(name);
	}

	public void grant(String name, String node) {
		permissions.computeIfAbsent(name, key -> new HashSet<>()).add(node);
	}

	public boolean isOp(String name) {
		return ops.contains(name);
	}

	public boolean hasPermission(String name, String node) {
		return isOp(name) || permissions.getOrDefault(name, Set.of()).contains(node);
	}

	public Player getPlayer(String name) {
		for (Player player : players) {
			if (player.getName().equals(name)) {
				return player;
			}
		}
		return null;
	}

	public Player join(String name, World world) {
		Player player = new Player(this, name, new Location(world, 0, 64, 0));
		players.add(player);
		pluginManager.callEvent(new PlayerJoinEvent(player));
		return player;
	}

	/** The quit event fires while the player is still online; a player already leaving is left alone. */
	public void quit(Player player) {
		if (players.contains(player) && leaving.add(player)) {
			pluginManager.callEvent(new PlayerQuitEvent(player));
			players.remove(player);
			leaving.remove(player);
		}
	}

	public void kick(Player player, String reason) {
		if (players.contains(player) && !leaving.contains(player)) {
			print("[" + player.getName() + "] Kicked: " + reason);
			quit(player);
		}
	}
}
