/*
 * Stand-in for Bukkit's PlayerJoinEvent (the host program's): a player logged in.
 */
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerJoinEvent extends PlayerEvent {

	public PlayerJoinEvent(Player player) {
		super(player);
	}
}
