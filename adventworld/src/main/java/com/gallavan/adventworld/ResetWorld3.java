/*
 * Rebuilds a configured "third" world from a template world whenever a player leaves it and few
 * enough players remain inside. The world-change handler reads all settings from the plugin config
 * on each event, then tells every online player which preconditions fail, with separate advice for
 * admins or ops and for other players. When the combined preconditions hold, it unloads the world,
 * deletes its folder, and copies the template folder in its place with the recursive copy helper.
 * It then loads both worlds again and announces completion. The copy and delete helpers work only
 * on files under the server's world container.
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
 * Must be registered as a listener for the handler to run; it keeps the plugin only to read its
 * config.
 */
public class ResetWorld3 implements Listener {
	private AdventWorld plugin;
	public ResetWorld3(AdventWorld plugin) {
		this.plugin = plugin;}
	/**
	 * Set once, when this listener is built, because field initializers run before the constructor
	 * body; a later change to AdventWorld.server is not seen here.
	 */
	private Server server = AdventWorld.server;
	/**
	 * The whole regeneration runs inside this handler, file deletion and copying included, so the
	 * server waits until it returns.
	 */
	@EventHandler
    public void onPlayerChangeWorld(PlayerChangedWorldEvent event) {
		// The config is read on every event, so edits to the loaded config take effect without
		// registering the listener again.
		if (plugin.getConfig().getBoolean("Third World Enabled") == true) {
			String worldThreeName = plugin.getConfig().getString("worlds.ThirdWorld.WorldName");
			World worldThree = Bukkit.getWorld(worldThreeName);
			// Bukkit's getInt gives 0 when the key is missing, so regeneration is then tried only
			// once the world is empty.
			int minimumPlayersForReload = plugin.getConfig().getInt("worlds.ThirdWorld.Minimum Players For Reload");
			String templateName = plugin.getConfig().getString("worlds.ThirdWorld.Template World");
			World template = Bukkit.getWorld(templateName);
			// Both folders are resolved by name under the world container, whether or not the
			// worlds are loaded, so the folder checks below work even for an unloaded world.
			File templateFolder = new File(server.getWorldContainer(), templateName);
			File worldThreeFolder = new File(server.getWorldContainer(), worldThreeName);
			// Compares references, so it matches only when the event's world is the same object
			// that Bukkit.getWorld returned for the configured name.
			if (event.getFrom() == worldThree) {
				// Every online player gets the notices, not just those in the world. The file work
				// below runs once, on the first turn of this loop.
				boolean regenerated = false;
				for(final Player player : Bukkit.getOnlinePlayers()) {
					// PlayerChangedWorldEvent fires after the move, so this count no longer
					// includes the leaving player. For example, with a minimum of 1 and one player
					// still inside, regeneration is tried but stops at the unload, which Bukkit
					// refuses while the world has players; with two players still inside,
					// nothing happens.
					if (worldThree.getPlayers().size() <= minimumPlayersForReload) {
	 					// The colour codes alone make a blank-looking spacer line that frames the
	 					// block of messages.
	 					player.sendMessage(ChatColor.YELLOW + "" + ChatColor.GOLD + ChatColor.YELLOW);
						player.sendMessage(ChatColor.YELLOW + "---" + ChatColor.GOLD + plugin.getConfig().getString("Server Name") + " World Regeneration " + ChatColor.GREEN + "In Process!" + ChatColor.YELLOW + "---");
						// These warning blocks only report. Whether regeneration runs is decided
						// by the combined test further down.
						if (worldThreeFolder.exists() == false) {
	 						player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "The world " + worldThreeName + " is not valid!");
	 						// A player with neither the adventworld.admin permission nor op status
	 						// gets the player advice. Anyone with either one gets the
	 						// administrator advice.
	 						if (player.hasPermission("adventworld.admin") == false && player.isOp() == false) {
	 							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.GOLD + "Player Resolutions:");
	 							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Contact a staff member...");
	 						} else {
	 							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.GOLD + "Administrator Resolutions:");
	 							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Create a world called " + worldThreeName);
	 							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Change the WorldName in the config to a valid world");
	 						}
							player.sendMessage(ChatColor.YELLOW + "---" + ChatColor.GOLD + plugin.getConfig().getString("Server Name") + " World Regeneration " + ChatColor.RED + "Failed!" + ChatColor.YELLOW + "---");
							player.sendMessage(ChatColor.YELLOW + "" + ChatColor.GOLD + ChatColor.YELLOW);
    						// The effects play at each player's own location, in whatever world
    						// that player is now in.
    						player.getWorld().playEffect(player.getLocation(), Effect.MOBSPAWNER_FLAMES, 4);
    						player.getWorld().playEffect(player.getLocation(), Effect.GHAST_SHRIEK, 4);
						}
						if (worldThree == null) {
							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "The world " + worldThreeName + " hasn't been loaded!");
	 						if (player.hasPermission("adventworld.admin") == false && player.isOp() == false) {
	 							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.GOLD + "Player Resolutions:");
	 							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Contact a staff member...");
	 						} else {
	 							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.GOLD + "Administrator Resolutions:");
	 							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Load the world called " + worldThreeName);
	 							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Change the WorldName in the config to a loaded world");
	 						}
							player.sendMessage(ChatColor.YELLOW + "---" + ChatColor.GOLD + plugin.getConfig().getString("Server Name") + " World Regeneration " + ChatColor.RED + "Failed!" + ChatColor.YELLOW + "---");
							player.sendMessage(ChatColor.YELLOW + "" + ChatColor.GOLD + ChatColor.YELLOW);
    						player.getWorld().playEffect(player.getLocation(), Effect.MOBSPAWNER_FLAMES, 4);
    						player.getWorld().playEffect(player.getLocation(), Effect.GHAST_SHRIEK, 4);
						}
						// A missing level.dat is only a warning here. Later, it also decides
						// whether stage one deletes the folder at all.
						if (new File(worldThree.getWorldFolder().getPath() + "/level.dat").exists() == false) {
	 						player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "/level.dat doesn't exist for " + worldThreeName + " but world regeneration will continue!");
	 						if (player.hasPermission("adventworld.admin") == false && player.isOp() == false) {
	 							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.GOLD + "Player Resolutions:");
	 							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Contact a staff member...");
	 						} else {
	 							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.GOLD + "Administrator Resolutions:");
	 							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Regenerate the world " + worldThreeName);
	 							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Properly reload/stop the server");
	 							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Reset the world settings");
	 						}
							player.sendMessage(ChatColor.YELLOW + "---" + ChatColor.GOLD + plugin.getConfig().getString("Server Name") + " World Regeneration " + ChatColor.RED + "Failed!" + ChatColor.YELLOW + "---");
							player.sendMessage(ChatColor.YELLOW + "" + ChatColor.GOLD + ChatColor.YELLOW);
    						player.getWorld().playEffect(player.getLocation(), Effect.MOBSPAWNER_FLAMES, 4);
    						player.getWorld().playEffect(player.getLocation(), Effect.GHAST_SHRIEK, 4);
				 		}
	 					if (template == null) {
	 						player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "The template world " + templateName + " hasn't been loaded but world regeneration will continue!");
	 						if (player.hasPermission("adventworld.admin") == false && player.isOp() == false) {
	 							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.GOLD + "Player Resolutions:");
	 							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Contact a staff member...");
	 						} else {
	 							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.GOLD + "Administrator Resolutions:");
	 							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Load the world called " + templateName);
	 							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Change the WorldName in the config to a loaded world");
	 						}
							player.sendMessage(ChatColor.YELLOW + "---" + ChatColor.GOLD + plugin.getConfig().getString("Server Name") + " World Regeneration " + ChatColor.RED + "Failed!" + ChatColor.YELLOW + "---");
	 						player.sendMessage(ChatColor.YELLOW + "" + ChatColor.GOLD + ChatColor.YELLOW);
    						player.getWorld().playEffect(player.getLocation(), Effect.MOBSPAWNER_FLAMES, 4);
    						player.getWorld().playEffect(player.getLocation(), Effect.GHAST_SHRIEK, 4);
				 		}
	 					if (templateFolder.exists() == false || templateFolder.isDirectory() == false) {
	 						player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "The template world " + templateName + " is invalid or missing!");
	 						if (player.hasPermission("adventworld.admin") == false && player.isOp() == false) {
	 							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.GOLD + "Player Resolutions:");
	 							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Contact a staff member...");
	 						} else {
	 							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.GOLD + "Administrator Resolutions:");
	 							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Create a world called " + templateName);
	 							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Change the WorldName in the config to a valid world");
	 						}
							player.sendMessage(ChatColor.YELLOW + "---" + ChatColor.GOLD + plugin.getConfig().getString("Server Name") + " World Regeneration " + ChatColor.RED + "Failed!" + ChatColor.YELLOW + "---");
							player.sendMessage(ChatColor.YELLOW + "" + ChatColor.GOLD + ChatColor.YELLOW);
    						player.getWorld().playEffect(player.getLocation(), Effect.MOBSPAWNER_FLAMES, 4);
    						player.getWorld().playEffect(player.getLocation(), Effect.GHAST_SHRIEK, 4);
				 		}
	 					// A template that holds players blocks regeneration, because the same
	 					// condition is tested again in the combined check.
	 					if (template != null && template.getPlayers().isEmpty() == false) {
							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "A user is in the template world " + templateName + " and regeneration cannot continue!");
	 						if (player.hasPermission("adventworld.admin") == false && player.isOp() == false) {
	 							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.GOLD + "Player Resolutions:");
	 							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "If you are the player in the world " + templateName + " then leave the world");
	 							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Contact a staff member...");
	 						} else {
	 							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.GOLD + "Administrator Resolutions:");
	 							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Kick all users out of the world " + templateName);
	 							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Create a template world that is unaccessible by players");
	 						}
							player.sendMessage(ChatColor.YELLOW + "---" + ChatColor.GOLD + plugin.getConfig().getString("Server Name") + " World Regeneration " + ChatColor.RED + "Failed!" + ChatColor.YELLOW + "---");
							player.sendMessage(ChatColor.YELLOW + "" + ChatColor.GOLD + ChatColor.YELLOW);
    						player.getWorld().playEffect(player.getLocation(), Effect.MOBSPAWNER_FLAMES, 4);
    						player.getWorld().playEffect(player.getLocation(), Effect.GHAST_SHRIEK, 4);
	 					}
	 					// Every precondition must hold together: target folder present, target
	 					// loaded, template folder present, and no player in the template.
	 					if (worldThreeFolder.exists() == true && worldThree != null && (templateFolder.exists() == true || templateFolder.isDirectory() == true) && (template == null || template.getPlayers().isEmpty() == true)) {
	 						player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "World regeneration in process! World: " + ChatColor.GOLD + worldThreeName);
	 						// Files change once, on the first player's turn. Later players get
	 						// just the completion messages below.
	 						if (regenerated == false) {
	 							regenerated = true;
	 							//delete files
	 							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.GREEN + "Stage one: Deleting old files");
	 							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Unloading world: " + ChatColor.GOLD + worldThreeName);
	 							// The world is unloaded with saving before its folder is deleted,
	 							// so the server no longer holds its region files open. A world
	 							// that still holds players is not unloaded, and nothing is deleted.
	 							if (Bukkit.getServer().unloadWorld(worldThree, true) == false) { //unload
	 								player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Error while unloading world: " + ChatColor.GOLD + worldThreeName);
	 								player.sendMessage(ChatColor.YELLOW + "---" + ChatColor.GOLD + plugin.getConfig().getString("Server Name") + " World Regeneration " + ChatColor.RED + "Failed!" + ChatColor.YELLOW + "---");
	 								// Returning ends the whole handler, so players later in the
	 								// loop get no messages about this attempt.
	 								return;
	 							}
		 						// The folder is taken from the unloaded World object, which still
		 						// reports its path.
		 						File folder = worldThree.getWorldFolder(); //getworldfolder
		 						// The folder is deleted only when it holds a level.dat. Otherwise
		 						// it stays, and the check below reports a deletion error.
		 						if (new File(worldThree.getWorldFolder().getPath() + "/level.dat").exists() == true) {
			 						player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Deleting world files for " + ChatColor.GOLD + folder + ChatColor.RED + "... Please wait!");
		 							deleteDirectory(folder); //deletefolder
		 						}
				 		        // Success is judged by whether the configured folder path still
				 		        // exists, not by what deleteDirectory returned.
				 		        if (worldThreeFolder.exists() == false) {
									player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Sucessfully deleted world: " + ChatColor.GOLD + worldThreeName);
				 		        }
				 		        if (worldThreeFolder.exists() == true) {
									player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Error while deleting world: " + ChatColor.GOLD + worldThreeName);
				 		        }
				 		        //copy new files
	 							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.GREEN + "Stage two: Copying new files");
				 		        if (template != null) {
				 		        	player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Unloading template world... Please wait!");
				 		        	// Unloading with save writes the template's loaded data to its
				 		        	// folder before the copy reads it; the result of the unload is
				 		        	// not checked.
				 		        	Bukkit.unloadWorld(template, true);
				 		        }
	 							//indicate error
				 		        if (worldThreeFolder.exists() == true) {
	 		 		        	player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Error! The old world hadn't been deleted properly!");
	 		 		        	player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Deleting world files... Please wait!");
	 							deleteDirectory(folder); //deletefolder
				 		        }
				 		        //copy new files
								player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Copying the template directory... Please wait!");
				 		        // On failure the handler returns with the third world still
				 		        // unloaded, and nothing here loads it again.
				 		        if (copyDir (templateFolder, worldThreeFolder) == false) { //copy files
				 		        	player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Error while copying the template world: " + ChatColor.GOLD + templateName);
				 		        	player.sendMessage(ChatColor.YELLOW + "---" + ChatColor.GOLD + plugin.getConfig().getString("Server Name") + " World Regeneration " + ChatColor.RED + "Failed!" + ChatColor.YELLOW + "---");
				 		        	return;
				 		        }
				 		        player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Loading new world... Please wait!");
				 		        // With a folder already present under this name, createWorld loads
				 		        // the copied files rather than generating fresh terrain.
				 		        server.createWorld(new WorldCreator(worldThreeName)); //create world
				 		        // The template unloaded above is loaded again for the next
				 		        // regeneration.
				 		        if (template != null) {
				 		        	server.createWorld(new WorldCreator(templateName));
				 		        }
	 						}
	 						// The join hint comes from config, so it shows whatever text is set
	 						// there.
	 						String worldThreeJoinCommand = plugin.getConfig().getString("worlds.ThirdWorld.World Join Command");
	 						player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.GREEN + "World regeneration complete! Use /join " + worldThreeJoinCommand);
							player.sendMessage(ChatColor.YELLOW + "---" + ChatColor.GOLD + plugin.getConfig().getString("Server Name") + " World Regeneration " + ChatColor.GREEN + "Complete!" + ChatColor.YELLOW + "---");
							player.sendMessage(ChatColor.YELLOW + "" + ChatColor.GOLD + ChatColor.YELLOW);
	 						// Completion effects are played once for each player, in that player's
	 						// current world.
	 						player.getWorld().playEffect(player.getLocation(), Effect.MOBSPAWNER_FLAMES, 4);
	 						player.getWorld().playEffect(player.getLocation(), Effect.GHAST_SHRIEK, 4);
	 					}
					}
				}
			}
		}
	}
	 /**
	  * Recursively copies source into target, creating directories as needed and overwriting
	  * existing files. Entries named uid.dat or session.dat are skipped at any depth. This keeps
	  * the copy from carrying the template's world id and session lock. Gives false when a file
	  * could not be read or written.
	  */
	 private static boolean copyDir(File source, File target) {
		 try {
		     // The skip list is built again on every recursive call. It is matched against the
		     // entry's own name only, so the skip applies at any depth.
		     ArrayList<String> ignore = new ArrayList<String>(Arrays.asList("uid.dat", "session.dat"));
		     if (!ignore.contains(source.getName())) {
		         if(source.isDirectory()) {
		             // The result of mkdirs is ignored; when the directory cannot be created,
		             // opening a file inside it throws, and the copy returns false.
		             if(!target.exists())
		                 target.mkdirs();
		             // Child names are resolved against both the source and the target, so the
		             // tree's shape is kept under the target.
		             String files[] = source.list();
		             for (String file : files) {
		                 File srcFile = new File(source, file);
		                 File destFile = new File(target, file);
		                 // The first failing child stops the copy and passes false up through each
		                 // level of the recursion.
		                 if (copyDir(srcFile, destFile) == false) return false;
		             }
		         } else {
		             // Try-with-resources closes both streams even when a read or write throws;
		             // the outer catch then turns that into false. FileOutputStream truncates an
		             // existing target file before writing.
		             try (InputStream in = new FileInputStream(source);
		                     OutputStream out = new FileOutputStream(target)) {
		             byte[] buffer = new byte[1024];
		             int length;
		             // read gives -1 at end of file, which ends the loop; a 2500-byte file is
		             // copied as 1024, 1024 and then 452 bytes.
		             while ((length = in.read(buffer)) > 0){
		                 out.write(buffer, 0, length); }
		             }
		         }
		     }
		 } catch (IOException e) {
		     return false;
		 }
		 // Skipped names and completed copies both end here with true.
		 return true;
		}
	  /**
	   * Deletes a directory tree depth first, emptying each subdirectory before deleting it, and
	   * returns only whether the top path itself was removed.
	   */
	  public static boolean deleteDirectory(File path) {
          if (path.exists()) {
              File[] files = path.listFiles();
              // The result of each child delete is ignored. A child that survives leaves its
              // parent non-empty, so the parent's delete then fails.
              for (int i = 0; i < files.length; i++) {
                  if (files[i].isDirectory()) {
                      deleteDirectory(files[i]);
                  }
                  else {
                      files[i].delete();
                  }
              }
          }
          // For a path that does not exist, the loop is skipped, and delete returns false.
          return (path.delete());
	  }
}
