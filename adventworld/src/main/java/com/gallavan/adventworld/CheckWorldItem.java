package com.gallavan.adventworld;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Effect;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;

/**
 * This shows a player details about their current world when they right-click while holding the
 * configured item
 */
public class CheckWorldItem implements Listener {
	
    private AdventWorld plugin;
    public CheckWorldItem(AdventWorld plugin) {
      this.plugin = plugin;
    }
	
    // This is the check world item function
	
    @SuppressWarnings("deprecation")
	@EventHandler
	public void onPlayerInteractEvent(PlayerInteractEvent event) {
        // The config is read on every interact, so edits to these keys apply from the next click
        if (plugin.getConfig().getBoolean("Check World Item On")) {
            final Player player = event.getPlayer();
            // An unrecognised name gives null, which no held item type equals, so the item then
            // does nothing
            Material itemCheckWorld = Material.matchMaterial(plugin.getConfig().getString("Check World Item"));
			final World playerWorld = player.getWorld();
			
			// These are all variables for max player sizes and minimum players for resetting the worlds
			String maxWorldOneSize = plugin.getConfig().getString("worlds.FirstWorld.Max Player Size");
			// A missing key reads as 0
			int minimumPlayersForReloadWorldOne = plugin.getConfig().getInt("worlds.FirstWorld.Minimum Players For Reload");
			String maxWorldTwoSize = plugin.getConfig().getString("worlds.SecondWorld.Max Player Size");
			int minimumPlayersForReloadWorldTwo = plugin.getConfig().getInt("worlds.SecondWorld.Minimum Players For Reload");
			String maxWorldThreeSize = plugin.getConfig().getString("worlds.ThirdWorld.Max Player Size");
			int minimumPlayersForReloadWorldThree = plugin.getConfig().getInt("worlds.ThirdWorld.Minimum Players For Reload");
			
			// This is used to check if the player is allowed to use the check world item
			if(player.hasPermission("adventworld.checkworlditem") && (player.getInventory().getItemInHand().getType() == itemCheckWorld)) {
			    // Only right-clicks count; left-clicks and other actions are ignored
			    if (event.getAction() == Action.RIGHT_CLICK_BLOCK || event.getAction() == Action.RIGHT_CLICK_AIR) {
			    	
			    	// This is a blank colored line before the header
       		        player.sendMessage(ChatColor.YELLOW + "" + ChatColor.GOLD + "" + ChatColor.YELLOW);
					player.sendMessage(ChatColor.YELLOW + "---"  + ChatColor.GOLD + "AdventWorld-Core" + ChatColor.YELLOW + "---");
					
					// This tells them what world they're on and how many players are on their world
	        	    player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "World name: " + ChatColor.GOLD + playerWorld.getName());
					// This count includes the player who used the item
					player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Amount of players on this world: " + ChatColor.GOLD + playerWorld.getPlayers().size());
					
					// These are all variables for World names
					String worldOneName = plugin.getConfig().getString("worlds.FirstWorld.WorldName");
					// This is null when the named world is not loaded, so the matching check below
					// is never true
					World worldOne = Bukkit.getWorld(worldOneName);
					String worldTwoName = plugin.getConfig().getString("worlds.SecondWorld.WorldName");
					World worldTwo = Bukkit.getWorld(worldTwoName);
					String worldThreeName = plugin.getConfig().getString("worlds.ThirdWorld.WorldName");
					World worldThree = Bukkit.getWorld(worldThreeName);
					
					// These tell the player the max player size and minimum players for reset of the configured world they are on
					if(player.getWorld() == worldOne) {
			        	player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Max player size: " + ChatColor.GOLD + maxWorldOneSize);
			        	player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Players needed for reset: " + ChatColor.GOLD + minimumPlayersForReloadWorldOne);
					}
					// These checks are separate ifs, so two entries naming the same world print
					// both sets of lines
					if(player.getWorld() == worldTwo) {
			        	player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Max player size: " + ChatColor.GOLD + maxWorldTwoSize);
			        	player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Players needed for reset: " + ChatColor.GOLD + minimumPlayersForReloadWorldTwo);
					}
					if(player.getWorld() == worldThree) {
			        	player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Max player size: " + ChatColor.GOLD + maxWorldThreeSize);
			        	player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Players needed for reset: " + ChatColor.GOLD + minimumPlayersForReloadWorldThree);
					}
					
					// This is a if statement that tells the player their world's max player size and minimum players for reset
					// are unlimited and N/A because they are on a world that doesn't have a max player size
					if (!player.getWorld().equals(worldOne) && !player.getWorld().equals(worldTwo) && !player.getWorld().equals(worldThree)) {
			        	player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Max player size: " + ChatColor.GOLD + "Unlimited");
			        	player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Players needed for reset: " + ChatColor.GOLD + "N/A");
					}
			        
					// This lists the names of all online players who are in the same world as the player
			        for (Player aPlayer : Bukkit.getOnlinePlayers()) {
			            // This list includes the player who used the item
			            if (aPlayer.getWorld() == playerWorld) {
				        	player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Player in your world: " + ChatColor.GOLD + aPlayer.getName());
			            }
			        }
			        
			        // This is the closing header line
			        player.sendMessage(ChatColor.YELLOW + "---"  + ChatColor.GOLD + "AdventWorld-Core" + ChatColor.YELLOW + "---");
			        
			        // This is a blank colored line after the header
		        	player.sendMessage(ChatColor.YELLOW + "" + ChatColor.GOLD + "" + ChatColor.YELLOW);
			        
			        // These are the effects that play when the player used the Check World Item
			        player.getWorld().playEffect(player.getLocation(), Effect.MOBSPAWNER_FLAMES, 4);
			        // These play at the player's location, so nearby players see and hear them too
			        player.getWorld().playEffect(player.getLocation(), Effect.GHAST_SHRIEK, 4);
			    }
			}
        }
	}
}
