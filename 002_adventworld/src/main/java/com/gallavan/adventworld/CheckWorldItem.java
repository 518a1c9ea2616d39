/*
 * Shows world details to a player who right-clicks while holding a configured check item. Each
 * interaction event passes three gates in order: the "Check World Item On" config toggle, then the
 * permission and held-item match, then a right-click action. Only then is the chat report built
 * and sent, and the effects played. Config values are reread on every event, so edits apply
 * without re-registering the listener.
 */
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

public class CheckWorldItem implements Listener {

	private AdventWorld plugin;

    public CheckWorldItem(AdventWorld plugin) {

        this.plugin = plugin;
    }
	
    @EventHandler
	public void onPlayerInteractEvent(PlayerInteractEvent event) {

    	if (plugin.getConfig().getBoolean("Check World Item On")) {

    		final Player player = event.getPlayer();
    		
    		// If the configured name matches no material, matchMaterial returns null, so the
    		// held-item comparison below never succeeds and nothing is reported.
    		Material itemCheckWorld = Material.matchMaterial((plugin.getConfig().getString("Check World Item")));
    
    		if(     player.hasPermission("adventworld.checkworlditem") 
    		     && player.getInventory().getItemInHand().getType() == itemCheckWorld) {
    			
    			// Both right-click variants count, on a block or in the air, so left clicks with
    			// the item do nothing.
    			if (    event.getAction() == Action.RIGHT_CLICK_BLOCK
    				 || event.getAction() == Action.RIGHT_CLICK_AIR) {
    				
		            
		
			                World playerWorld = player.getWorld();
		
			                // The size is read as a string and only shown to players in
			                // FirstWorld; the reset threshold next to it is always shown, even in
			                // other worlds.
			                String maxWorldOneSize = plugin.getConfig().getString("worlds.FirstWorld.Max Player Size");
			                int minimumPlayersForReload = plugin.getConfig().getInt("worlds.FirstWorld.Minimum Players For Reload");
		                
			                // A line made only of color codes shows as an empty spacer line above
			                // and below the banner.
			                player.sendMessage(ChatColor.YELLOW+""+ChatColor.GOLD+""+ChatColor.YELLOW);
			                player.sendMessage(ChatColor.YELLOW + "---" + ChatColor.GOLD + "AdventWorld-Core" + ChatColor.YELLOW + "---");
		                    player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "World name: " + ChatColor.GOLD + playerWorld.getName());
		                    player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Amount of players on this world: " + ChatColor.GOLD + playerWorld.getPlayers().size());
		                    
		                    String worldOneName = plugin.getConfig().getString("worlds.FirstWorld.WorldName");
		                    
		                    // getWorld returns null when no world of that name is loaded, so the
		                    // identity check below then falls through to "Unlimited".
		                    World worldOne = Bukkit.getWorld(worldOneName);
		                    
		                    // Worlds are compared by reference, which holds because the server
		                    // keeps one World object per loaded world.
		                    if(player.getWorld() == worldOne) {
		                    	
		                        
		                        player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Max player size: " + ChatColor.GOLD + maxWorldOneSize);
		                   
		                    } else {
		                        player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Max player size: " + ChatColor.GOLD + "Unlimited");

		                    } 
		                    
		                
		                    player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Players needed for reset: " + ChatColor.GOLD + minimumPlayersForReload);
		                    // This prints the player list itself, not its size as on the earlier
		                    // count line.
		                    player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Players online: " + ChatColor.GOLD + playerWorld.getPlayers());
		                    player.sendMessage(ChatColor.YELLOW + "---" + ChatColor.GOLD + "AdventWorld-Core" + ChatColor.YELLOW + "---");
		                    player.sendMessage(ChatColor.YELLOW+""+ChatColor.GOLD+""+ChatColor.YELLOW);
		                    // Both effects play at the player's position, so everyone nearby in
		                    // that world sees and hears them.
		                    player.getWorld().playEffect(player.getLocation(), Effect.MOBSPAWNER_FLAMES, 4);
		                    player.getWorld().playEffect(player.getLocation(), Effect.GHAST_SHRIEK, 4);
				    	
		                   
    			}     	
    		}
    	}
	}
}
