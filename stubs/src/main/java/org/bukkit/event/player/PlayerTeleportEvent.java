/*
 * Stand-in for Bukkit's PlayerTeleportEvent (the host program's): a player is about to be
 * teleported; a listener may cancel it.
 */
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class PlayerTeleportEvent extends PlayerEvent {

	private final Location to;
	private boolean cancelled;

	public PlayerTeleportEvent(Player player, Location to) {
		super(player);
		this.to = to;
	}

	public Location getTo() {
		return to;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}
