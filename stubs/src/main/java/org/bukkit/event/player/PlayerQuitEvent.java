/*
 * Stand-in for Bukkit's PlayerQuitEvent (the host program's): a player logs out, or is kicked.
 */
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerQuitEvent extends PlayerEvent {

	public PlayerQuitEvent(Player player) {
		super(player);
	}
}
