/*
 * Regenerates the second configured world from its template when a player changes away from it,
 * using the SecondWorld config keys. The whole handler is skipped unless the Second World Enabled
 * flag is set. Once enabled, it checks the template folder before touching files, then unloads,
 * deletes, copies and reloads in the same order as the first-world listener. The class carries its
 * own copyDir and deleteDirectory, which do the recursive copy and depth-first delete.
 */
package com.gallavan.adventworld;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Effect;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;

/**
 * Only world changes are handled; quitting from inside the second world triggers nothing here.
 */
public class ResetWorld2 implements Listener {
	private AdventWorld plugin;
    public ResetWorld2(AdventWorld plugin)
    {
        this.plugin = plugin;
    }
	/**
	 * The field initializer runs before the constructor body, so AdventWorld.server must be set
	 * before this listener is constructed.
	 */
	private Server server = AdventWorld.server;
	 @EventHandler
	 public void onPlayerChangeWorld(PlayerChangedWorldEvent event)
	 {

		 // getBoolean gives false for a missing key, so the listener stays idle until the flag is
		 // set to true.
		 if(plugin.getConfig().getBoolean("Second World Enabled")) {
		 int Unlimited = 99999;
		 String worldTwoName = plugin.getConfig().getString("worlds.SecondWorld.WorldName");
		 World worldTwo = Bukkit.getWorld(worldTwoName);
		 // Compared with <= below; with 1, regeneration runs once one or no players remain in the
		 // world.
		 int minimumPlayersForReload = plugin.getConfig().getInt("worlds.SecondWorld.Minimum Players For Reload");
		 String templateName = plugin.getConfig().getString("worlds.SecondWorld.Template World");
		 World template = Bukkit.getWorld(templateName);
		 File templateFolder = new File (server.getWorldContainer(), templateName);
		 File worldTwoFolder = new File (server.getWorldContainer(), worldTwoName);
		 // Reference comparison against the World object the server holds under worldTwoName; it
		 // never matches when that world is not loaded.
		 if (event.getFrom() == worldTwo) {
			 	boolean regenerated = false;
			 	for(Player player : Bukkit.getOnlinePlayers()) {		 		 
	                // Evaluated again for each online player, not once per event.
	                if(worldTwo.getPlayers().size() <= minimumPlayersForReload) {
	                	player.sendMessage(ChatColor.YELLOW + "" + ChatColor.GOLD + ChatColor.YELLOW + "");
		     	 		player.sendMessage(ChatColor.YELLOW + "---" + ChatColor.GOLD + plugin.getConfig().getString("Server Name") + " World Regeneration " + ChatColor.GREEN + "In Process!" + ChatColor.YELLOW + "---"); 
	                	player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "World regeneration in process! " + "World: " + ChatColor.GOLD + worldTwoName);
                		// The file work runs once, on the first player's turn.
                		if(!regenerated) {
                		regenerated = true;
                		// Nothing is deleted while the template is missing.
                		if(!templateFolder.exists() || !templateFolder.isDirectory()) {
                			player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Error! The template world is invalid or missing!");
                			// This return also ends the loop, so players later in the list get no
                			// notices for this event.
                			return;
                		}
                		player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.GREEN + "Stage one: Deleting old files");
            			if(worldTwo.equals(null)) {
        					player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Error! The world " + worldTwoName + " hasn't been loaded!");
        				}
		    					if(!(worldTwoFolder.exists())) {
		    						player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Error! There's no world called " + worldTwoName + "!");
		    					}
		    						player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Unloading world: " + ChatColor.GOLD + worldTwoName);
		    						// The world is unloaded with save before its files are
		    						// deleted, so the server does not hold or rewrite them. A world
		    						// that still holds players is not unloaded, and nothing is deleted.
		    						if(!Bukkit.getServer().unloadWorld(worldTwo, true)) {
		    							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Error while unloading world: " + ChatColor.GOLD + worldTwoName);
		    							return;
		    						}
		    						// The folder comes from the World object after unloading and
		    						// is reused by the stage-two delete pass.
		    						File folder = worldTwo.getWorldFolder();
		    					if(!(new File (worldTwo.getWorldFolder().getPath() + "/level.dat")).exists()) {
		    						player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Error! Could not find /level.dat!");
		    					}
		    					// Only a folder holding level.dat is deleted here; one without it
		    					// is caught by the pass in stage two.
		    					if((new File (worldTwo.getWorldFolder().getPath() + "/level.dat")).exists()) {
		    						player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Deleting world files for " + ChatColor.GOLD + folder + ChatColor.RED + "... Please wait!");
		    						deleteDirectory(folder);
		    					}
		    					if(!(worldTwoFolder.exists())) {
		    						player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Sucessfully deleted world: " + ChatColor.GOLD + worldTwoName);
		    					}
		    					if((worldTwoFolder.exists())) {
		    						player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Error while deleting world: " + ChatColor.GOLD + worldTwoName);
		    					}
		    						player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.GREEN + "Stage two: Copying new files");
		    				// Unloading with save writes the template's loaded state to disk
		    				// before its folder is copied.
		    				if(template != null) {
		    						player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Unloading template world... Please wait!");
		    						Bukkit.unloadWorld(template, true);
		    					}
		    					// Runs whenever the target folder still exists, whether the first
		    					// delete failed or was skipped.
		    					if(worldTwoFolder.exists()) {
		    						player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Error! The old world hadn't been deleted properly!");
		    						player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Deleting world files... Please wait!");
		    						deleteDirectory(folder);
		    					}
		    				// Because the template was checked before deletion, this only reports
		    				// a template that vanished in between.
		    				if(!templateFolder.exists() || !templateFolder.isDirectory()) {
		    						player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Error! The template world is invalid or missing!");
		    					}
		    					player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Copying the template directory... Please wait!");
		    					// On a failed copy the world stays unloaded and the completion
		    					// notices are not sent.
		    					if(!copyDir(templateFolder, worldTwoFolder)) {
		    						player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Error while copying the template world!");
		    						return;
		    					}
		    					player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Loading new world... Please wait!");
		    					// Loads the freshly copied folder as the world under its
		    					// configured name.
		    					server.createWorld(new WorldCreator(worldTwoName));  
	                		}
	                		// Reads the SecondWorld join command, whatever the variable name says.
	                		String worldOneJoinCommand = plugin.getConfig().getString("worlds.SecondWorld.World Join Command");
	                		player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.GREEN + "World regeneration complete! Use /join " + worldOneJoinCommand);
		                	player.sendMessage(ChatColor.YELLOW + "---" + ChatColor.GOLD + plugin.getConfig().getString("Server Name") + " World Regeneration " + ChatColor.GREEN + "Complete!" + ChatColor.YELLOW + "---");
		                	player.sendMessage(ChatColor.YELLOW + "" + ChatColor.GOLD + ChatColor.YELLOW + "");
                        	player.getWorld().playEffect(player.getLocation(), Effect.MOBSPAWNER_FLAMES, 4);
                			player.getWorld().playEffect(player.getLocation(), Effect.GHAST_SHRIEK, 4);
	                }
		 	}
		 	return;
	 }
}
	}
	/**
	 * Recursive copy. An IOException ends the copy and gives false.
	 */
	private static boolean copyDir(File source, File target) {
		try {
			// Per-world lock and uid files are not copied from the template
			ArrayList<String> ignore = new ArrayList<String>(Arrays.asList("uid.dat", "session.dat"));
			if (!ignore.contains(source.getName())) {
				if (source.isDirectory()) {
					if (!target.exists())
						target.mkdirs();
					String[] files = source.list();
					for (String file : files) {
						File srcFile = new File(source, file);
						File destFile = new File(target, file);
						// The first failing child stops the copy; entries already written stay.
						if (!copyDir(srcFile, destFile)) return false;
					}
				} else {
					try (InputStream in = new FileInputStream(source);
							OutputStream out = new FileOutputStream(target)) {
					byte[] buffer = new byte[1024];
					int length;
					while ((length = in.read(buffer)) > 0)
						out.write(buffer, 0, length);
					}
				}
			}
		} catch (IOException e) {
			return false;
		}
		return true;
	}
	/**
	 * Deletes files, then recurses into subfolders, then removes path; the result only tells
	 * whether path itself was removed, which fails if any child remains.
	 */
	public static boolean deleteDirectory(File path) {
		if (path.exists()) {
			File[] files = path.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					deleteDirectory(files[i]);
				} else {
					files[i].delete();
				}
			}
		}
		return (path.delete());
	}
}
