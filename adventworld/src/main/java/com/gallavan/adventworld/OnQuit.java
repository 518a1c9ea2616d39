/*
 * Moves a player who quits while in the first world to the lobby's join coordinates. It reads the
 * world names and the lobby point from the same config keys that /join uses.
 */
package com.gallavan.adventworld;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class OnQuit implements Listener {
	private AdventWorld plugin;

	public OnQuit(AdventWorld plugin) {
		this.plugin = plugin;
	}

	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent event) {
		// The lobby location is built on every quit, before the world check, so it is computed
		// even for players who were never in the first world.
		Player player = event.getPlayer();
		String worldLobbyName = plugin.getConfig().getString("worlds.LobbyWorld.WorldName");
		World worldLobby = Bukkit.getWorld(worldLobbyName);
		int xl = plugin.getConfig().getInt("worlds.LobbyWorld.Lobby Join X Coord");
		int yl = plugin.getConfig().getInt("worlds.LobbyWorld.Lobby Join Y Coord");
		int zl = plugin.getConfig().getInt("worlds.LobbyWorld.Lobby Join Z Coord");
		Location worldLobbyTP = new Location(worldLobby, xl, yl, zl);

		String worldOneName = plugin.getConfig().getString("worlds.FirstWorld.WorldName");
		World worldOne = Bukkit.getWorld(worldOneName);

		// Worlds are compared by reference. If the first world is not loaded, worldOne is null and
		// no player matches.
		if (player.getWorld() == worldOne) {
			// The success messages are sent before the teleport call and whatever its outcome.
			player.sendMessage(ChatColor.YELLOW + "" + ChatColor.GOLD + "" + ChatColor.YELLOW);
			player.sendMessage(ChatColor.YELLOW + "---" + ChatColor.GOLD + "AdventWorld-Core" + ChatColor.YELLOW + "---");
			player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Teleporting to " + worldLobbyName + "!");
			player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "You have successfully teleported!");
			player.sendMessage(ChatColor.YELLOW + "---" + ChatColor.GOLD + "AdventWorld-Core" + ChatColor.YELLOW + "---");
			player.sendMessage(ChatColor.YELLOW + "" + ChatColor.GOLD + "" + ChatColor.YELLOW);
			player.teleport(worldLobbyTP);

			// Effects play at the player's location after the teleport call.
			player.getWorld().playEffect(player.getLocation(), Effect.MOBSPAWNER_FLAMES, 4);
   			player.getWorld().playEffect(player.getLocation(), Effect.GHAST_SHRIEK, 4);
		}
	}
}
