/*
 * Sends messages when a player moves to another world: one to the mover, a global one to players
 * in other worlds and a local one to players already in the new world. One switch turns all of it
 * on or off, each message has its own enable switch, and an optional filter limits everything to
 * up to ten configured worlds. All text is read from the config on each event, with <world> and
 * <player> filled in.
 */
package com.gallavan.adventworld;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;

public class WorldJoinMessage implements Listener {
	
	private AdventWorld plugin;

	public WorldJoinMessage(AdventWorld instance){ plugin = instance; }

    @EventHandler
	public void onWorldJoin(PlayerChangedWorldEvent event) {

    	Player player = event.getPlayer();
		String playerName = player.getName();
		
		// A name whose world isn't loaded gives null here, so that slot can never match the
		// player's world.
		World worldOne = Bukkit.getWorld(plugin.getConfig().getString("Enabled worlds.World one"));
		World worldTwo = Bukkit.getWorld(plugin.getConfig().getString("Enabled worlds.World two"));
		World worldThree = Bukkit.getWorld(plugin.getConfig().getString("Enabled worlds.World three"));
		World worldFour = Bukkit.getWorld(plugin.getConfig().getString("Enabled worlds.World four"));
		World worldFive = Bukkit.getWorld(plugin.getConfig().getString("Enabled worlds.World five"));
		World worldSix = Bukkit.getWorld(plugin.getConfig().getString("Enabled worlds.World six"));
		World worldSeven = Bukkit.getWorld(plugin.getConfig().getString("Enabled worlds.World seven"));
		World worldEight = Bukkit.getWorld(plugin.getConfig().getString("Enabled worlds.World eight"));
		World worldNine = Bukkit.getWorld(plugin.getConfig().getString("Enabled worlds.World nine"));
		World worldTen = Bukkit.getWorld(plugin.getConfig().getString("Enabled worlds.World ten"));
		
	    // replace inserts the world and player names as they are, '$' and '\' included.
	    String playerMessage = plugin.getConfig().getString("Player join message.World join message (player)").replace("<world>",player.getWorld().getName());
	    String serverName = plugin.getConfig().getString("Server Name");
	    // The global text gets its <world> now and its <player> per recipient below; the local
	    // text only gets <player>, so any <world> in it is sent unchanged.
	    String globalMessage = plugin.getConfig().getString("Global join message.World join message (global)").replace("<world>", player.getWorld().getName());
	    String localMessage = plugin.getConfig().getString("Local join message.World join message (local)").replace("<player>", playerName);
		
		// With this switch off, no message of any kind is sent, not even to the mover.
		if (plugin.getConfig().getBoolean("World Messages Enabled")) {
			// The mover gets the player message once, when the world filter is off or lists the new world
			boolean listedWorld = (player.getWorld() == worldOne) || (player.getWorld() == worldTwo) || (player.getWorld() == worldThree) || (player.getWorld() == worldFour) || (player.getWorld() == worldFive)  || (player.getWorld() == worldSix) || (player.getWorld() == worldSeven) || (player.getWorld() == worldEight) || (player.getWorld() == worldNine) || (player.getWorld() == worldTen);
			if (!plugin.getConfig().getBoolean("Enable/disable worlds") || listedWorld) {
				if (plugin.getConfig().getBoolean("Player join message.Enabled")){
					if (plugin.getConfig().getBoolean("Player join message.Require permission")){
						if (player.hasPermission("adventworld.message.player") || player.isOp()) {
							player.sendMessage(ChatColor.BLUE + "[" + serverName + "] " + ChatColor.YELLOW + playerMessage);
						}
					}
					else {
						player.sendMessage(ChatColor.BLUE + "[" + serverName + "] " + ChatColor.YELLOW + playerMessage);
					}
				}
			}
	    	// Each other online player gets at most one of the two texts: the global text when in
	    	// another world, the local text when in the mover's new world. When the filter is on
	    	// and the world isn't listed, nobody gets anything; when the filter is off, the else
	    	// branch applies the same rules to every world.
	    	for( Player aPlayer : Bukkit.getOnlinePlayers() ){
	    		if (aPlayer.isOnline() && (aPlayer != (player))){
	    			if (plugin.getConfig().getBoolean("Enable/disable worlds")){
	    	    		if (listedWorld){
	    	     			if (plugin.getConfig().getBoolean("Global join message.Enabled")){
	    	    	     		// Example: a player who moves into a world with one other player
	    	    	     		// in it sends that player the local text and everyone elsewhere
	    	    	     		// the global text.
	    	    	     		if ((aPlayer.getWorld() != player.getWorld()) && (aPlayer != (player))) {
			       	     			if (plugin.getConfig().getBoolean("Global join message.Require permission")){
			       	     				if (aPlayer.hasPermission("adventworld.message.global") || aPlayer.isOp()) {
			       	     					aPlayer.sendMessage(ChatColor.BLUE + "[" + serverName + "] " + ChatColor.YELLOW + globalMessage.replace("<player>", playerName));
					                	}
			   	    	     			}
			   	    	     			else {
			       	     					aPlayer.sendMessage(ChatColor.BLUE + "[" + serverName + "] " + ChatColor.YELLOW + globalMessage.replace("<player>", playerName));
	    	    	     				}   	    	    	     			
	    	    	     			}
	    	    	     		}	
	    	    	     		if (plugin.getConfig().getBoolean("Local join message.Enabled")){
			       	     			if ((aPlayer.getWorld() == player.getWorld()) && (aPlayer != (player))){
					       	     		// The local message uses the global section's Require
					       	     		// permission switch and the adventworld.message.global
					       	     		// node rather than settings of its own.
					       	     		if (plugin.getConfig().getBoolean("Global join message.Require permission")){
	    			       	     			if (aPlayer.hasPermission("adventworld.message.global") || aPlayer.isOp()) {
					       	     				aPlayer.sendMessage(ChatColor.BLUE + "[" + serverName + "] " + ChatColor.YELLOW + localMessage);
	    			              			}
	    			   	    	     	}
	    			   	    	     	else {
					       	     			aPlayer.sendMessage(ChatColor.BLUE + "[" + serverName + "] " + ChatColor.YELLOW + localMessage);
		    	    	     			}   	    	    	     			
	    	    	     			}
	    	    	     		}
	    	     			}
	    	    		}
	    	    		else {
		    	     		if (plugin.getConfig().getBoolean("Global join message.Enabled")){
		    	    	     	if ((aPlayer.getWorld() != player.getWorld()) && (aPlayer != (player))) {
			       	     			if (plugin.getConfig().getBoolean("Global join message.Require permission")){
			       	     				if (aPlayer.hasPermission("adventworld.message.global") || aPlayer.isOp()) {
			       	     					aPlayer.sendMessage(ChatColor.BLUE + "[" + serverName + "] " + ChatColor.YELLOW + globalMessage.replace("<player>", playerName));
					                	}
			   	    	     			}
			   	    	     			else {
			       	     					aPlayer.sendMessage(ChatColor.BLUE + "[" + serverName + "] " + ChatColor.YELLOW + globalMessage.replace("<player>", playerName));
	    	    	     				}   	    	    	     			
	    	    	     			}
	    	    	     		}	
	    	    	     		if (plugin.getConfig().getBoolean("Local join message.Enabled")){
			       	     			if ((aPlayer.getWorld() == player.getWorld()) && (aPlayer != (player))){
					       	     		if (plugin.getConfig().getBoolean("Global join message.Require permission")){
	    			       	     			if (aPlayer.hasPermission("adventworld.message.global") || aPlayer.isOp()) {
					       	     				aPlayer.sendMessage(ChatColor.BLUE + "[" + serverName + "] " + ChatColor.YELLOW + localMessage);
	    			              			}
	    			   	    	     	}
	    			   	    	     	else {
					       	     			aPlayer.sendMessage(ChatColor.BLUE + "[" + serverName + "] " + ChatColor.YELLOW + localMessage);
		    	    	     			}   	    	    	     			
	    	    	     			}
	    	    	     		}
	    	    		}
	    			}
	   		}
		}
    }
}
