/*
 * Caps how many players may enter each of three configured worlds by handling every player
 * teleport. On each event the listener reads the world names, deny messages and limits from the
 * config again and resolves the names to loaded worlds. For an entry into a capped world that is
 * already full, it cancels the event unless the player holds that world's bypass node or is op.
 * The lobby world has no cap here. A cancelled event makes the teleport call in Commands return
 * false, and that is how the join command reports the failure.
 */
package com.gallavan.adventworld;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Effect;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerTeleportEvent;

public class MaxPlayerSize implements Listener {
	private AdventWorld plugin;

	public MaxPlayerSize(AdventWorld plugin) {
		this.plugin = plugin;
	}

	@EventHandler
	public void onPlayerTeleport(PlayerTeleportEvent e) {
		Player p = e.getPlayer();

		String worldOneName = plugin.getConfig().getString("worlds.FirstWorld.WorldName");
		String denyFirstWorld = plugin.getConfig().getString("worlds.FirstWorld.Deny Message When Full");
		String denySecondWorld = plugin.getConfig().getString("worlds.SecondWorld.Deny Message When Full");
		String denyThirdWorld = plugin.getConfig().getString("worlds.ThirdWorld.Deny Message When Full");

		World worldOne = Bukkit.getWorld(worldOneName);

		String worldTwoName = plugin.getConfig().getString("worlds.SecondWorld.WorldName");
		World worldTwo = Bukkit.getWorld(worldTwoName);

		String worldThreeName = plugin.getConfig().getString("worlds.ThirdWorld.WorldName");
		World worldThree = Bukkit.getWorld(worldThreeName);

		// The three checks are separate ifs, so if two configured names resolve to the same world,
		// both checks run for one teleport.
		if (e.getTo().getWorld() == worldOne && p.getWorld() != worldOne) {
			int limit = plugin.getConfig().getInt("worlds.FirstWorld.Max Player Size");
			// The count includes players already in the world; a teleport within it is not an
			// entry and is never limited. With a limit of 10 and 10 present, a newcomer is denied.
			// A missing limit reads as 0, so every entry counts as full.
			if (worldOne.getPlayers().size() >= limit) {
				if(p.hasPermission("adventworld.bypass.firstworldlimit") || p.isOp()) {
					p.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Due to special permissions you join a full world!");
				} else {
					// Cancelling keeps the player in the origin world. In the deny message every
					// "<world>" is replaced with the world name, so "<world> is full" for a world
					// named mines becomes "mines is full".
					e.setCancelled(true);
					p.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + denyFirstWorld.replaceAll("<world>", worldOneName));
				}
			}
			// The effects play on every entry into this world, whether allowed, bypassed or
			// denied, at the player's origin location because the move has not happened yet.
			p.getWorld().playEffect(p.getLocation(), Effect.MOBSPAWNER_FLAMES, 4);
			p.getWorld().playEffect(p.getLocation(), Effect.GHAST_SHRIEK, 4);
		}

		// Same rules as the first world, using the SecondWorld keys and the secondworldlimit
		// bypass node.
		if (e.getTo().getWorld() == worldTwo && p.getWorld() != worldTwo) {
			int limit = plugin.getConfig().getInt("worlds.SecondWorld.Max Player Size");
			if (worldTwo.getPlayers().size() >= limit) {
				if(p.hasPermission("adventworld.bypass.secondworldlimit") || p.isOp()) {
					p.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Due to special permissions you join a full world!");
				} else {
					e.setCancelled(true);
					p.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + denySecondWorld.replaceAll("<world>", worldTwoName));
				}
			}
			p.getWorld().playEffect(p.getLocation(), Effect.MOBSPAWNER_FLAMES, 4);
			p.getWorld().playEffect(p.getLocation(), Effect.GHAST_SHRIEK, 4);
		}

		// Same rules as the first world, using the ThirdWorld keys and the thirdworldlimit bypass
		// node.
		if (e.getTo().getWorld() == worldThree && p.getWorld() != worldThree) {
			int limit = plugin.getConfig().getInt("worlds.ThirdWorld.Max Player Size");
			if (worldThree.getPlayers().size() >= limit) {
				if (p.hasPermission("adventworld.bypass.thirdworldlimit") || p.isOp()) {
					p.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Due to special permissions you join a full world!");
				} else {
					e.setCancelled(true);
					p.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + denyThirdWorld.replaceAll("<world>", worldThreeName));
				}
			}
			p.getWorld().playEffect(p.getLocation(), Effect.MOBSPAWNER_FLAMES, 4);
			p.getWorld().playEffect(p.getLocation(), Effect.GHAST_SHRIEK, 4);
		}
	}
}
