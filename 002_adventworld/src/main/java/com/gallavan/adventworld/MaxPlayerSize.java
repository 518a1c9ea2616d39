package com.gallavan.adventworld;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Effect;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerTeleportEvent;

/**
 * Cancels teleports into the first world once its player count reaches "Max Player Size".
 */
public class MaxPlayerSize implements Listener {
	private AdventWorld plugin;

	public MaxPlayerSize(AdventWorld plugin) {
		this.plugin = plugin;
	}
	@EventHandler
	public void onPlayerTeleport(PlayerTeleportEvent e) {
		Player p = e.getPlayer();
		String worldOneName = plugin.getConfig().getString("worlds.FirstWorld.WorldName");
		// Turn '&' colour codes from the config into Minecraft section-sign codes
		String deny = plugin.getConfig().getString("Deny Message When Full", "&cYou can not enter &7<world>&c because it is full!").replaceAll("(?i)&([a-fk-or0-9])", "\u00A7$1");
		World worldOne = Bukkit.getWorld(worldOneName);
		// Only entering from another world is checked, so leaving the world or moving within it
		// is never limited. The worlds are compared by reference.
		if (e.getTo().getWorld() == worldOne && p.getWorld() != worldOne) {
			int limit = plugin.getConfig().getInt("worlds.FirstWorld.Max Player Size");
			// The players already in the world are counted before the newcomer arrives. For
			// example, with a limit of 10 and 10 players inside, the next one is refused. A
			// missing limit reads 0, which refuses everyone without bypass.
			if (worldOne.getPlayers().size() >= limit) {
				if (p.hasPermission("adventworld.bypass.firstworldlimit") || p.isOp()) {
					p.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Due to special permissions you join a full world!");
				} else {
					e.setCancelled(true);
					p.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + deny.replaceAll("<world>", worldOneName));
				}
		  	}
			// The teleport has not happened yet, so these play at the starting point, whether or
			// not it was cancelled.
			p.getWorld().playEffect(p.getLocation(), Effect.MOBSPAWNER_FLAMES, 4);
	    	p.getWorld().playEffect(p.getLocation(), Effect.GHAST_SHRIEK, 4);
		}
	}

}
