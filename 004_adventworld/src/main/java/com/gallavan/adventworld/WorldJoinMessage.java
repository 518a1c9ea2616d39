/*
 * When a player changes world, fills three message templates from the plugin config and walks
 * every online player to send the enabled ones. Nothing is sent unless the mover's new world is
 * the one named under Enabled worlds. The player message goes to the mover, the global one to
 * everyone online, and the local one to those sharing the mover's new world.
 */
package com.gallavan.adventworld;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;

public class WorldJoinMessage implements Listener {
	
	private AdventWorld plugin;
	
	public WorldJoinMessage(AdventWorld plugin) {
		
		this.plugin = plugin;
	}
	
	@EventHandler
	public void onWorldJoin(PlayerChangedWorldEvent event) {
		
			final Player player = event.getPlayer();		
			final String playerName = player.getName();
			// Bukkit.getWorld gives null for a name with no loaded world, so the identity check
			// below then fails and nothing is sent.
			final World worlds = Bukkit.getWorld(plugin.getConfig().getString("Enabled worlds"));			
			// replace inserts the world and player names as they are, "$" and "\" included.
			final String playerMessage = plugin.getConfig().getString("Player join message.World join message (player)").replace("<world>", player.getWorld().getName());
			final String globalMessage = plugin.getConfig().getString("Global join message.World join message (global)").replace("<world>", player.getWorld().getName());
			final String localMessage = plugin.getConfig().getString("Local join message.World join message (local)").replace("<player>", playerName);
			
			for (final Player aPlayer : Bukkit.getOnlinePlayers()) {
				
			 if (aPlayer.isOnline() && player.getWorld() == worlds) {
				 
				if (plugin.getConfig().getBoolean("Player join message.Enabled") == true && aPlayer == player) {
				 
				 // This runs inside the loop, so the mover receives it on his own turn only.
				 player.sendMessage(playerMessage);
				 	
				}
				 
				if (plugin.getConfig().getBoolean("Global join message.Enabled") == true) {
					 
					// The player name is substituted here for each recipient, since only the world
					// was filled into the global template above.
					aPlayer.sendMessage(globalMessage.replace("<player>", playerName));
					
				}
				 
				if (plugin.getConfig().getBoolean("Local join message.Enabled") == true && aPlayer.getWorld() == player.getWorld()) {
					 
					 aPlayer.sendMessage(localMessage);
					 
				}
			 				 	
			     }

		   	  }
			
	    }

}
