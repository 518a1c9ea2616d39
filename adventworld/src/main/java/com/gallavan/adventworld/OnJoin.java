/*
 * Moves a player who joins while in FirstWorld to a lobby point set in config. Each join reads the
 * lobby world name and whole-number X, Y and Z values into a Location, then checks the player's
 * current world by identity. A player found in FirstWorld gets a framed chat notice, is
 * teleported, and triggers effects. Players in any other world get nothing.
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
import org.bukkit.event.player.PlayerJoinEvent;

public class OnJoin implements Listener {

	private AdventWorld plugin;

    public OnJoin(AdventWorld plugin) {

        this.plugin = plugin;
    }
    
		@EventHandler
		public void onPlayerJoin(PlayerJoinEvent event) {
			
			final Player player = event.getPlayer();
			
            String worldLobbyName = plugin.getConfig().getString("worlds.LobbyWorld.WorldName");
            
            World worldLobby = Bukkit.getWorld(worldLobbyName);
            
            int xl = plugin.getConfig().getInt("worlds.LobbyWorld.Lobby Join X Coord");
            int yl = plugin.getConfig().getInt("worlds.LobbyWorld.Lobby Join Y Coord");
            int zl = plugin.getConfig().getInt("worlds.LobbyWorld.Lobby Join Z Coord"); 
            
            // The int coordinates land on a block corner, so a Z of 10 puts the player at 10.0,
            // the edge of the block, not its center.
            Location worldLobbyTP = new Location(worldLobby, xl, yl, zl);
            
            // The lobby Location is built on every join, even when the check below fails and it
            // goes unused.
            String worldOneName = plugin.getConfig().getString("worlds.FirstWorld.WorldName");
            
            World worldOne = Bukkit.getWorld(worldOneName);
            
            if(player.getWorld() == worldOne) {
			
                player.sendMessage(ChatColor.YELLOW+""+ChatColor.GOLD+""+ChatColor.YELLOW);
                player.sendMessage(ChatColor.YELLOW + "---" + ChatColor.GOLD + "AdventWorld-Core" + ChatColor.YELLOW + "---");
                // The success messages go out before teleport runs, so they appear even if the
                // move does not happen.
                player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Teleporting to " + worldLobbyName + "!");
                player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "You have successfully teleported!");
                player.sendMessage(ChatColor.YELLOW + "---" + ChatColor.GOLD + "AdventWorld-Core" + ChatColor.YELLOW + "---");
                player.sendMessage(ChatColor.YELLOW+""+ChatColor.GOLD+""+ChatColor.YELLOW);

                player.teleport(worldLobbyTP);
                // This runs after teleport, so getWorld and getLocation now give the lobby and the
                // effects play at the arrival point.
                player.getWorld().playEffect(player.getLocation(), Effect.MOBSPAWNER_FLAMES, 4);
                player.getWorld().playEffect(player.getLocation(), Effect.GHAST_SHRIEK, 4);
            }
            
}
}
