/*
 * Regenerates a configured world from a template folder when players leave it, either by changing
 * world or by quitting while inside it. Each handler reads the FirstWorld settings from the plugin
 * config on every event. When the player count left in the world is at or below the configured
 * minimum, it unloads the world with save and deletes its folder through deleteDirectory. It then
 * unloads the template if loaded, copies the template folder in with copyDir and loads the result
 * with createWorld, while online players get chat notices and effects.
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
import org.bukkit.event.player.PlayerQuitEvent;

public class ResetWorld implements Listener {
	/**
	 * The owning plugin, used here only for its config.
	 */
	private AdventWorld plugin;
    public ResetWorld(AdventWorld plugin)
    {
        this.plugin = plugin;
    }
	/**
	 * Field initializers run before the constructor body, so AdventWorld.server must already be
	 * set when this listener is built, and the value is read once, not refreshed.
	 */
	private Server server = AdventWorld.server;
	 @EventHandler
	 public void onPlayerChangeWorld(PlayerChangedWorldEvent event)
	 {
		 int Unlimited = 99999;
		 // Settings are looked up again on every event rather than cached in fields.
		 String worldOneName = plugin.getConfig().getString("worlds.FirstWorld.WorldName");
		 // Bukkit.getWorld gives null when no world by that name is loaded.
		 World worldOne = Bukkit.getWorld(worldOneName);
		 // getInt gives 0 for a missing key, so regeneration then waits until the world is empty;
		 // with 2, it runs while 0, 1 or 2 players remain, per the <= test below.
		 int minimumPlayersForReload = plugin.getConfig().getInt("worlds.FirstWorld.Minimum Players For Reload");
		 String templateName = plugin.getConfig().getString("worlds.FirstWorld.Template World");
		 // This is null unless the template world is itself loaded, which decides whether stage
		 // two unloads it.
		 World template = Bukkit.getWorld(templateName);
		 // Both folders are resolved by name under the server's world container, whether or not
		 // those worlds are loaded.
		 File templateFolder = new File (server.getWorldContainer(), templateName);
		 File worldOneFolder = new File (server.getWorldContainer(), worldOneName);
		 // Reference comparison: it matches only the World object the server holds under
		 // worldOneName.
		 if (event.getFrom() == worldOne) {
			 	boolean regenerated = false;
			 	// The size test sits inside the loop, so it is evaluated again for each online
			 	// player rather than once per event.
			 	for(Player player : Bukkit.getOnlinePlayers()) {		 		 
	                if(worldOne.getPlayers().size() <= minimumPlayersForReload) {
	                	player.sendMessage(ChatColor.YELLOW + "" + ChatColor.GOLD + ChatColor.YELLOW + "");
		     	 		player.sendMessage(ChatColor.YELLOW + "---" + ChatColor.GOLD + plugin.getConfig().getString("Server Name") + " World Regeneration " + ChatColor.GREEN + "In Process!" + ChatColor.YELLOW + "---"); 
	                	player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "World regeneration in process! " + "World: " + ChatColor.GOLD + worldOneName);
                		// The file work sits under this check, so it runs once, on the first
                		// player's turn, while the notices go to everyone online.
                		if(!regenerated) {
                		regenerated = true;
                		player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.GREEN + "Stage one: Deleting old files");
            			if(worldOne.equals(null)) {
        					player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Error! The world " + worldOneName + " hasn't been loaded!");
        				}
		    					// This only reports; the handler goes on to the unload either way.
		    					if(!(worldOneFolder.exists())) {
		    						player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Error! There's no world called " + worldOneName + "!");
		    					}
		    						player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Unloading world: " + ChatColor.GOLD + worldOneName);
		    						// Unloading with save before deletion keeps the server from
		    						// holding or writing the files about to be removed. A world
		    						// that still holds players is not unloaded, and nothing is deleted.
		    						if(!Bukkit.getServer().unloadWorld(worldOne, true)) {
		    							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Error while unloading world: " + ChatColor.GOLD + worldOneName);
		    							// Returning ends the whole handler, so players later in
		    							// the loop get no notices for this event.
		    							return;
		    						}
		    						// The folder comes from the World object after the unload, and
		    						// it is also what the stage-two pass deletes if it survives.
		    						File folder = worldOne.getWorldFolder();
		    					if(!(new File (worldOne.getWorldFolder().getPath() + "/level.dat")).exists()) {
		    						player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Error! Could not find /level.dat!");
		    					}
		    					// Deletion is gated on level.dat, so a folder without it is left
		    					// here; the error check below reports it and the stage-two pass
		    					// deletes it.
		    					if((new File (worldOne.getWorldFolder().getPath() + "/level.dat")).exists()) {
		    						player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Deleting world files for " + ChatColor.GOLD + folder + ChatColor.RED + "... Please wait!");
		    						deleteDirectory(folder);
		    					}
		    					// Success is judged by the configured folder path, not by
		    					// deleteDirectory's return value.
		    					if(!(worldOneFolder.exists())) {
		    						player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Sucessfully deleted world: " + ChatColor.GOLD + worldOneName);
		    					}
		    					if((worldOneFolder.exists())) {
		    						player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Error while deleting world: " + ChatColor.GOLD + worldOneName);
		    					}
		    						player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.GREEN + "Stage two: Copying new files");
		    				// Unloading with save writes the template's loaded state to disk
		    				// before its folder is copied; an unloaded template needs no flush.
		    				if(template != null) {
		    						player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Unloading template world... Please wait!");
		    						Bukkit.unloadWorld(template, true);
		    					}
		    					// This second pass runs whenever the target folder is still
		    					// present, covering both a failed first delete and a folder that
		    					// had no level.dat.
		    					if(worldOneFolder.exists()) {
		    						player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Error! The old world hadn't been deleted properly!");
		    						player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Deleting world files... Please wait!");
		    						deleteDirectory(folder);
		    					}
		    				// This check only reports. With no template folder, copyDir opens the
		    				// missing path as a file, the FileNotFoundException makes it return
		    				// false, and the handler returns after the copy error.
		    				if(!templateFolder.exists() || !templateFolder.isDirectory()) {
		    						player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Error! The template world is invalid or missing!");
		    					}
		    					player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Copying the template directory... Please wait!");
		    					if(!copyDir(templateFolder, worldOneFolder)) {
		    						player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Error while copying the template world!");
		    						return;
		    					}
		    					player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Loading new world... Please wait!");
		    					// createWorld with only a name loads the folder just copied as the
		    					// world; its return value is not kept.
		    					server.createWorld(new WorldCreator(worldOneName));  
	                		}
	                		// This runs for every player who passes the size test, after the
	                		// one-time file work finished on the first such player's turn.
	                		String worldOneJoinCommand = plugin.getConfig().getString("worlds.FirstWorld.World Join Command");
	                		player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.GREEN + "World regeneration complete! Use /join " + worldOneJoinCommand);
		                	player.sendMessage(ChatColor.YELLOW + "---" + ChatColor.GOLD + plugin.getConfig().getString("Server Name") + " World Regeneration " + ChatColor.GREEN + "Complete!" + ChatColor.YELLOW + "---");
		                	player.sendMessage(ChatColor.YELLOW + "" + ChatColor.GOLD + ChatColor.YELLOW + "");
                        	// Both effects play at each notified player's own location.
                        	player.getWorld().playEffect(player.getLocation(), Effect.MOBSPAWNER_FLAMES, 4);
                			player.getWorld().playEffect(player.getLocation(), Effect.GHAST_SHRIEK, 4);
	                }
		 	}
		 	return;
	 }
}
	 @EventHandler
	 public void onPlayerQuit(PlayerQuitEvent event) {
		 Player player = event.getPlayer();
		 String worldOneName = plugin.getConfig().getString("worlds.FirstWorld.WorldName");
		 World worldOne = Bukkit.getWorld(worldOneName);
		 int minimumPlayersForReload = plugin.getConfig().getInt("worlds.FirstWorld.Minimum Players For Reload");
		 String templateName = plugin.getConfig().getString("worlds.FirstWorld.Template World");
		 World template = Bukkit.getWorld(templateName);
		 File templateFolder = new File (server.getWorldContainer(), templateName);
		 File worldOneFolder = new File (server.getWorldContainer(), worldOneName);
		 // Uses the world the quitting player is in as they leave; from here on the steps mirror
		 // the world-change handler.
		 if (player.getWorld() == worldOne) {
			 	boolean regenerated = false;
			 	for(Player players : Bukkit.getOnlinePlayers()) {		 		 
	                if(worldOne.getPlayers().size() <= minimumPlayersForReload) {
	                	players.sendMessage(ChatColor.YELLOW + "" + ChatColor.GOLD + ChatColor.YELLOW + "");
		     	 		players.sendMessage(ChatColor.YELLOW + "---" + ChatColor.GOLD + plugin.getConfig().getString("Server Name") + " World Regeneration " + ChatColor.GREEN + "In Process!" + ChatColor.YELLOW + "---"); 
	                	players.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "World regeneration in process! " + "World: " + ChatColor.GOLD + worldOneName);
                		if(!regenerated) {
                		regenerated = true;
                		players.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.GREEN + "Stage one: Deleting old files");
            			if(worldOne.equals(null)) {
        					players.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Error! The world " + worldOneName + " hasn't been loaded!");
        				}
		    					if(!(worldOneFolder.exists())) {
		    						players.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Error! There's no world called " + worldOneName + "!");
		    					}
		    						players.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Unloading world: " + ChatColor.GOLD + worldOneName);
		    						if(!Bukkit.getServer().unloadWorld(worldOne, true)) {
		    							players.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Error while unloading world: " + ChatColor.GOLD + worldOneName);
		    							// As in the world-change handler, a failed unload ends the
		    							// handler for all remaining players.
		    							return;
		    						}
		    						File folder = worldOne.getWorldFolder();
		    					if(!(new File (worldOne.getWorldFolder().getPath() + "/level.dat")).exists()) {
		    						players.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Error! Could not find /level.dat!");
		    					}
		    					if((new File (worldOne.getWorldFolder().getPath() + "/level.dat")).exists()) {
		    						players.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Deleting world files for " + ChatColor.GOLD + folder + ChatColor.RED + "... Please wait!");
		    						deleteDirectory(folder);
		    					}
		    					if(!(worldOneFolder.exists())) {
		    						players.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Sucessfully deleted world: " + ChatColor.GOLD + worldOneName);
		    					}
		    					if((worldOneFolder.exists())) {
		    						players.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Error while deleting world: " + ChatColor.GOLD + worldOneName);
		    					}
		    						players.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.GREEN + "Stage two: Copying new files");
		    				if(template != null) {
		    						players.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Unloading template world... Please wait!");
		    						Bukkit.unloadWorld(template, true);
		    					}
		    					if(worldOneFolder.exists()) {
		    						players.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Error! The old world hadn't been deleted properly!");
		    						players.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Deleting world files... Please wait!");
		    						deleteDirectory(folder);
		    					}
		    				if(!templateFolder.exists() || !templateFolder.isDirectory()) {
		    						players.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Error! The template world is invalid or missing!");
		    					}
		    					players.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Copying the template directory... Please wait!");
		    					if(!copyDir(templateFolder, worldOneFolder)) {
		    						players.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Error while copying the template world!");
		    						// A failed copy likewise ends the handler before the
		    						// completion notices and load.
		    						return;
		    					}
		    					players.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Loading new world... Please wait!");
		    					server.createWorld(new WorldCreator(worldOneName));  
	                		}
	                		String worldOneJoinCommand = plugin.getConfig().getString("worlds.FirstWorld.World Join Command");
	                		players.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.GREEN + "World regeneration complete! Use /join " + worldOneJoinCommand);
		                	players.sendMessage(ChatColor.YELLOW + "---" + ChatColor.GOLD + plugin.getConfig().getString("Server Name") + " World Regeneration " + ChatColor.GREEN + "Complete!" + ChatColor.YELLOW + "---");
		                	players.sendMessage(ChatColor.YELLOW + "" + ChatColor.GOLD + ChatColor.YELLOW + "");
                        	players.getWorld().playEffect(players.getLocation(), Effect.MOBSPAWNER_FLAMES, 4);
                			players.getWorld().playEffect(players.getLocation(), Effect.GHAST_SHRIEK, 4);
	                }
		 	}
		 	return;	 		 
	 }
}
	/**
	 * Recursively copies source into target, creating directories as needed. An IOException ends
	 * the copy and gives false.
	 */
	private static boolean copyDir(File source, File target) {
		try {
			// Per-world lock and uid files are not copied from the template
			ArrayList<String> ignore = new ArrayList<String>(Arrays.asList("uid.dat", "session.dat"));
			// The name test applies at every depth, so a uid.dat or session.dat in any subfolder
			// is skipped too, and a skipped entry still counts as success.
			if (!ignore.contains(source.getName())) {
				if (source.isDirectory()) {
					// mkdirs also creates missing parents, so the target may sit several levels
					// below an existing folder.
					if (!target.exists())
						target.mkdirs();
					String[] files = source.list();
					for (String file : files) {
						File srcFile = new File(source, file);
						File destFile = new File(target, file);
						// The first failing child stops the walk and the failure propagates up;
						// entries already copied stay in place.
						if (!copyDir(srcFile, destFile)) return false;
					}
				} else {
					// FileOutputStream replaces any existing file at target, and
					// try-with-resources closes both streams even when a read or write throws.
					try (InputStream in = new FileInputStream(source);
							OutputStream out = new FileOutputStream(target)) {
					byte[] buffer = new byte[1024];
					int length;
					// Copies in 1024-byte chunks until read gives -1 at end of file; a 2500-byte
					// file is written as 1024, 1024 and 452 bytes.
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
	 * Deletes depth first: files at each level are removed, subfolders are emptied recursively,
	 * and the folder itself goes last. The result only says whether path itself was deleted;
	 * File.delete fails on a folder that still has entries, so any child left behind makes it
	 * false, and a missing path also gives false.
	 */
	public static boolean deleteDirectory(File path) {
		if (path.exists()) {
			File[] files = path.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					deleteDirectory(files[i]);
				} else {
					// Per-entry delete results are not checked; only the final delete of path
					// reports failure.
					files[i].delete();
				}
			}
		}
		return (path.delete());
	}
}
