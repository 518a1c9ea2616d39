/*
 * Stand-in for a Bukkit player (the host program's), written from the plugin's calls. What the
 * player is told goes to the server's output as "[Name] text"; a teleport fires the cancellable
 * teleport event, then the world-change event when the world changed.
 */
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.PlayerInventory;

public class Player implements CommandSender {

	private final Server server;
	private final String name;
	private String displayName;
	private Location location;
	private final PlayerInventory inventory = new PlayerInventory();
	private final Set<Player> hidden = new HashSet<>();

	public Player(Server server, String name, Location location) {
		this.server = server;
		this.name = name;
		this.displayName = name;
		this.location = location;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	@Override
	public void sendMessage(String message) {
		server.print("[" + name + "] " + message);
	}

	public boolean isOp() {
		return server.isOp(name);
	}

	public boolean hasPermission(String node) {
		return server.hasPermission(name, node);
	}

	public boolean isOnline() {
		return server.getOnlinePlayers().contains(this);
	}

	public World getWorld() {
		return location.getWorld();
	}

	public Location getLocation() {
		return location;
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	public boolean teleport(Location to) {
		if (to.getWorld() == null) {
			throw new IllegalArgumentException("location.world");
		}
		PlayerTeleportEvent event = new PlayerTeleportEvent(this, to);
		server.getPluginManager().callEvent(event);
		if (event.isCancelled()) {
			return false;
		}
		World from = getWorld();
		// The player moves to the location that was passed in, even if a listener asked for
		// another; Bukkit moves the player to the event's destination, which its listeners can
		// change.
		location = to;
		if (from != to.getWorld()) {
			server.getPluginManager().callEvent(new PlayerChangedWorldEvent(this, from));
		}
		return true;
	}

	public void kickPlayer(String message) {
		server.kick(this, message);
	}

	public void showPlayer(Player player) {
		hidden.remove(player);
	}

	public void hidePlayer(Player player) {
		if (player != this) {
			hidden.add(player);
		}
	}

	/** What the tab list shows this player. */
	public boolean canSee(Player player) {
		return !hidden.contains(player);
	}

	@Override
	public String toString() {
		return "Player{name=" + name + "}";
	}
}
