/*
 * Rebuilds a configured world from a template world when a player leaves it, and reports each step
 * to the online players in chat. The event handler reads from the plugin config the world name,
 * the player threshold, the template name and the server name. It runs a series of checks that
 * only send messages, then tests one combined condition. When that condition holds, the handler
 * unloads the world, deletes its folder with deleteDirectory, copies the template folder with
 * copyDir, and loads both worlds again. The file work is guarded by a local flag so it runs at
 * most once per event, while every online player gets the messages.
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
 * Registered as a Bukkit event listener, so the handler below runs on the server's event thread
 * for each world change.
 */
public class ResetWorld implements Listener {
	
	public ResetWorld(AdventWorld plugin) {
		this.plugin = plugin;
	}
	/**
	 * Source of every config value the handler reads.
	 */
	private AdventWorld plugin;
	/**
	 * Field initializers run before the constructor body, so this copies whatever
	 * AdventWorld.server holds when the listener is created.
	 */
	private Server server = AdventWorld.server;

	/**
	 * Reads the config on every call instead of caching it, so each event sees the current values.
	 */
	@EventHandler
	public void onPlayerChangeWorld(PlayerChangedWorldEvent event) {
		// Grab the world frm the config
		String worldOneName = plugin.getConfig().getString("worlds.FirstWorld.WorldName");
		// Bukkit.getWorld gives null when no world of that name is loaded, so worldOne and
		// template can both be null from here on.
		World worldOne = Bukkit.getWorld(worldOneName);
		// getInt gives 0 for a missing key. The world is regenerated only while its remaining
		// player count is at or below this value. With 0, it runs only once the world is empty;
		// with 2, it runs while two or fewer players remain.
		int minimumPlayersForReload = plugin.getConfig().getInt("worlds.FirstWorld.Minimum Players For Reload");
		
		// Grab the template world
		String templateName = plugin.getConfig().getString("worlds.FirstWorld.Template World");
		// Null here does not stop regeneration; it only skips unloading and reloading the
		// template.
		World template = Bukkit.getWorld(templateName);	
		
		// Getting the files
		File templateFolder = new File(server.getWorldContainer(), templateName);
		// This is the folder that gets deleted and then refilled from the template.
		File worldOneFolder = new File(server.getWorldContainer(), worldOneName);
		
		// Check if the change world event matches your world
		if (event.getFrom() == worldOne) {
			// Every online player is walked, so each one receives the status messages and has the
			// checks below run against them. The files are regenerated once, on the first turn.
			boolean regenerated = false;
			// The threshold test is the same on every turn, because no player moves during the
			// loop. Either every online player goes through the block or none does.
			for (final Player player : Bukkit.getOnlinePlayers()) {
				// Only regenerate while the player count is not great enough to prevent the reload
				if (worldOne.getPlayers().size() <= minimumPlayersForReload) {
					// Message to every online player informing them that the regeneration is in process
					player.sendMessage(ChatColor.YELLOW + "" + ChatColor.GOLD + ChatColor.YELLOW + "");
					// The server name comes from the config on each message, so a missing key
					// shows up in chat as the text null.
					player.sendMessage(ChatColor.YELLOW + "---" +ChatColor.GOLD + plugin.getConfig().getString("Server Name") + " World Regeneration " + ChatColor.GREEN + "In Process!" + ChatColor.YELLOW + "---");	
					// Checks if world doesn't exist
					if (!worldOneFolder.exists()) {
						// The checks in this block are independent and none of them returns. One
						// player can receive several failure blocks in one event.
						player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "The world " + worldOneName + " is not valid!");
						// Holding the permission or being an operator picks the administrator
						// advice; everyone else is told to contact staff.
						if (player.hasPermission("adventworld.admin") || player.isOp()) {
							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.GOLD + "Administrator Resolutions:");
							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Create a world called " + worldOneName);
							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Change the WorldName in the config to a valid world");
						} else {
							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.GOLD + "Player Resolutions:");
							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Contact a staff member...");
						}player.sendMessage(ChatColor.YELLOW + "---" +ChatColor.GOLD + plugin.getConfig().getString("Server Name") + " World Regeneration " + ChatColor.RED + "Failed!" + ChatColor.YELLOW + "---");
						player.sendMessage(ChatColor.YELLOW + "" + ChatColor.GOLD + ChatColor.YELLOW + "");
						// Each failure block ends by playing these two effects at the player's own
						// location, in the world they are standing in.
						player.getWorld().playEffect(player.getLocation(), Effect.MOBSPAWNER_FLAMES, 4);
						player.getWorld().playEffect(player.getLocation(), Effect.GHAST_SHRIEK, 4);	
					}
					// This branch and the combined test below both call equals on worldOne.
					if (worldOne.equals(null)) {
						player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "The world " + worldOneName + " hasn't been loaded!");
						if (player.hasPermission("adventworld.admin") || player.isOp()) {
							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.GOLD + "Administrator Resolutions:");
							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Load the world called " + worldOneName);
							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Change the WorldName in the config to a loaded world");
						} else {
							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.GOLD + "Player Resolutions:");
							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Contact a staff member...");
						}player.sendMessage(ChatColor.YELLOW + "---" +ChatColor.GOLD + plugin.getConfig().getString("Server Name") + " World Regeneration " + ChatColor.RED + "Failed!" + ChatColor.YELLOW + "---");
						player.sendMessage(ChatColor.YELLOW + "" + ChatColor.GOLD + ChatColor.YELLOW + "");
						player.getWorld().playEffect(player.getLocation(), Effect.MOBSPAWNER_FLAMES, 4);
						player.getWorld().playEffect(player.getLocation(), Effect.GHAST_SHRIEK, 4);	
					}
					// The level.dat path is built from the loaded world's folder. When the file is
					// missing, the handler only warns and continues.
					if (!new File(worldOne.getWorldFolder().getPath() + "/level.dat").exists()) {
						player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "/level.dat doesn't exist for " + worldOneName + " but world regeneration will continue!");
						if (player.hasPermission("adventworld.admin") || player.isOp()) {
							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.GOLD + "Administrator Resolutions:");
							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Regenerate the world " + worldOneName);
							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Properly reload/stop the server");
							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Reset the world settings");
						} else {
							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.GOLD + "Player Resolutions:");
							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Contact a staff member...");
						}player.sendMessage(ChatColor.YELLOW + "---" +ChatColor.GOLD + plugin.getConfig().getString("Server Name") + " World Regeneration " + ChatColor.RED + "Failed!" + ChatColor.YELLOW + "---");
						player.sendMessage(ChatColor.YELLOW + "" + ChatColor.GOLD + ChatColor.YELLOW + "");
						player.getWorld().playEffect(player.getLocation(), Effect.MOBSPAWNER_FLAMES, 4);
						player.getWorld().playEffect(player.getLocation(), Effect.GHAST_SHRIEK, 4);	
					}
					// An unloaded template still counts as usable, because the copy reads straight
					// from disk.
					if (template == null) {
						player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "The template world " + templateName + " hasn't been loaded but world regeneration will continue!");
						if (player.hasPermission("adventworld.admin") || player.isOp()) {
							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.GOLD + "Administrator Resolutions:");
							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Load the world called " + templateName);
							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Change the WorldName in the config to a loaded world");
						} else {
							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.GOLD + "Player Resolutions:");
							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Contact a staff member...");
						}player.sendMessage(ChatColor.YELLOW + "---" +ChatColor.GOLD + plugin.getConfig().getString("Server Name") + " World Regeneration " + ChatColor.RED + "Failed!" + ChatColor.YELLOW + "---");
						player.sendMessage(ChatColor.YELLOW + "" + ChatColor.GOLD + ChatColor.YELLOW + "");
						player.getWorld().playEffect(player.getLocation(), Effect.MOBSPAWNER_FLAMES, 4);
						player.getWorld().playEffect(player.getLocation(), Effect.GHAST_SHRIEK, 4);		
					}
					// This block reports a template folder that is missing or is a plain file.
					if (!templateFolder.exists() || !templateFolder.isDirectory()) {
						player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "The template world " + templateName + " is invalid or missing!");
						if (player.hasPermission("adventworld.admin") || player.isOp()) {
							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.GOLD + "Administrator Resolutions:");
							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Create a world called " + templateName);
							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Change the WorldName in the config to a valid world");
						} else {
							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.GOLD + "Player Resolutions:");
							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Contact a staff member...");
						}player.sendMessage(ChatColor.YELLOW + "---" +ChatColor.GOLD + plugin.getConfig().getString("Server Name") + " World Regeneration " + ChatColor.RED + "Failed!" + ChatColor.YELLOW + "---");
						player.sendMessage(ChatColor.YELLOW + "" + ChatColor.GOLD + ChatColor.YELLOW + "");
						player.getWorld().playEffect(player.getLocation(), Effect.MOBSPAWNER_FLAMES, 4);
						player.getWorld().playEffect(player.getLocation(), Effect.GHAST_SHRIEK, 4);	
					}
					// Any player in the template world stops the regeneration, since the template
					// cannot be unloaded and copied while it is in use.
					if (template != null && !template.getPlayers().isEmpty()) {
						player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "A user is in the template world " + templateName + " and regeneration cannot continue!");
						if (player.hasPermission("adventworld.admin") || player.isOp()) {
							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.GOLD + "Administrator Resolutions:");
							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Kick all users out of the world " + templateName);
							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Create a template world that is unaccessible by players");
						} else {
							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.GOLD + "Player Resolutions:");
							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "If you are the player in the world " + templateName + " then leave the world");
							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Contact a staff member...");
						}player.sendMessage(ChatColor.YELLOW + "---" +ChatColor.GOLD + plugin.getConfig().getString("Server Name") + " World Regeneration " + ChatColor.RED + "Failed!" + ChatColor.YELLOW + "---");
						player.sendMessage(ChatColor.YELLOW + "" + ChatColor.GOLD + ChatColor.YELLOW + "");
						player.getWorld().playEffect(player.getLocation(), Effect.MOBSPAWNER_FLAMES, 4);
						player.getWorld().playEffect(player.getLocation(), Effect.GHAST_SHRIEK, 4);		
					}
					// Each check above only sends messages. This combined condition is what
					// decides whether the regeneration steps run.
					if (worldOneFolder.exists() && !worldOne.equals(null) && (templateFolder.exists() || templateFolder.isDirectory()) && (template == null || template.getPlayers().isEmpty())) {
						/*
						 * Stage 1 - Original is found and deleted
						 * Stage 2 - Then copy, duplicate, clone the "template"
						 */
						player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "World regeneration in process! World: " + ChatColor.GOLD + worldOneName);
						// The unload, delete, copy and reload steps run once, on the first player's
						// turn. Later players fall through to the completion messages below.
						if (!regenerated) {
							// The flag is set before any file work starts. If this turn ends in a
							// return, the whole handler exits and later players receive nothing.
							regenerated = true;
							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.GREEN + "Stage one: Deleting old files"); 
							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Unloading world: " + ChatColor.GOLD + worldOneName);
							// The world is saved and unloaded before its folder is deleted, so the
							// server stops using its files before they are removed. A world that
							// still holds players is not unloaded, and then nothing is deleted.
							if (!Bukkit.getServer().unloadWorld(worldOne, true)) {
								// unloadWorld is called with save set to true and gives false when
								// the server refuses. The return ends the handler before anything
								// on disk is touched.
								player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Error while unloading world: " + ChatColor.GOLD + worldOneName);
								player.sendMessage(ChatColor.YELLOW + "---" +ChatColor.GOLD + plugin.getConfig().getString("Server Name") + " World Regeneration " + ChatColor.RED + "Failed!" + ChatColor.YELLOW + "---");
								return;
							}
							// The World object still reports its folder path after unloading. That
							// path is used for both delete attempts.
							File folder = worldOne.getWorldFolder();
							// If this exists, we must delete it
							if (new File(worldOne.getWorldFolder().getPath() + "/level.dat").exists()) {
								player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Deleting world files for " + ChatColor.GOLD + folder + ChatColor.RED + "... Please wait!");
								deleteDirectory(folder);
							} if (!worldOneFolder.exists()) {
								player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Sucessfully deleted world: " + ChatColor.GOLD + worldOneName);
							} if (worldOneFolder.exists()) {
								player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Error while deleting world: " + ChatColor.GOLD + worldOneName);
							}
							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.GREEN + "Stage two: Copying new files");
							if (!(template == null)) {
								// Contains the template
								player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Unloading template world... Please wait!");
								// Saving while unloading writes the template's pending changes to
								// disk, so the copy below reads the current state.
								Bukkit.unloadWorld(template, true);
							} if (worldOneFolder.exists()) {
								player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Error! The old world hadn't been deleted properly!");
								player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Deleting world files... Please wait!");
								// The outcome is not checked. Any files that remain are
								// overwritten by copyDir, which truncates existing targets.
								deleteDirectory(folder);
							}
							// Copy
							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Copying the template directory... Please wait!");
							// A false result ends the handler. Files already copied stay on disk,
							// and the world is not loaded again.
							if (!copyDir(templateFolder, worldOneFolder)) {
								player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Error while copying the template world: " + ChatColor.GOLD + templateName);
								player.sendMessage(ChatColor.YELLOW + "---" +ChatColor.GOLD + plugin.getConfig().getString("Server Name") + " World Regeneration " + ChatColor.RED + "Failed!" + ChatColor.YELLOW + "---");
								return;
							}
							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Loading new world... Please wait!");								
							// createWorld with only a name loads the world from the folder the
							// copy just filled.
							server.createWorld(new WorldCreator(worldOneName));
							// The template unloaded above is loaded again for the next regeneration.
							if (template != null) {
								// This runs only when the template was loaded at the start of the
								// event, which keeps its loaded state as it was.
								server.createWorld(new WorldCreator(templateName));
							}
						}
						// The join command text comes from the config and is added after "/join"
						// in the completion message.
						String worldOneJoinCommand = plugin.getConfig().getString("worlds.FirstWorld.World Join Command");
						player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.GREEN + "World regeneration complete! Use /join " + worldOneJoinCommand);	
						player.sendMessage(ChatColor.YELLOW + "---" +ChatColor.GOLD + plugin.getConfig().getString("Server Name") + " World Regeneration " + ChatColor.GREEN + "Complete!" + ChatColor.YELLOW + "---");
						player.sendMessage(ChatColor.YELLOW + "" + ChatColor.GOLD + ChatColor.YELLOW + "");
						player.getWorld().playEffect(player.getLocation(), Effect.MOBSPAWNER_FLAMES, 4);
						player.getWorld().playEffect(player.getLocation(), Effect.GHAST_SHRIEK, 4);
					}
				}
			}
		}
		
	}
	
	/**
	 * Copies a file or a whole directory tree, recursing into subdirectories. The skip list is
	 * checked by name at every depth, so a directory with one of these names is skipped too.
	 * uid.dat holds the world's unique id; leaving it out lets the server create a fresh one, so
	 * the copy is not taken for a duplicate of the template. session.dat is the world's session
	 * lock. Gives false when a file could not be read or written, and the copy stops there.
	 */
	private static boolean copyDir(File source, File target) {
	    // Any IOException from any depth of the recursion ends up in the catch below and becomes
	    // false.
	    try {   
	        // The skip list is rebuilt on each recursive call. Its entries are compared against
	        // the bare file name.
	        ArrayList<String> ignore = new ArrayList<String>(
	            Arrays.asList("uid.dat", "session.dat"));
	        // A skipped name produces no copy, but it still counts as success and returns true.
	        if(!ignore.contains(source.getName())) {
	            if(source.isDirectory()) {
	                // mkdirs also creates missing parent folders, so the target can sit at any
	                // depth.
	                if(!target.exists())
	                target.mkdirs();
	                // list gives the child names only, and in no fixed order, so the copy order
	                // can differ between runs.
	                String files[] = source.list();
	                for(String file : files) {
	                    File srcFile = new File(source, file);
	                    File destFile = new File(target, file);
	                    // The first failed child stops the loop. Siblings already copied stay, and
	                    // the ones after it are not copied.
	                    if (!copyDir(srcFile, destFile)) return false;
	                }
	            } else {
	                // Opening the output stream creates the target file or truncates an existing
	                // one. Both streams are closed however the copy ends.
	                try (InputStream in = new FileInputStream(source);
	                        OutputStream out = new FileOutputStream(target)) {
	                   
	                // Data moves in chunks of up to 1024 bytes. A 2500-byte file takes three
	                // reads: 1024, 1024 and 452.
	                byte[] buffer = new byte[1024];
	                   
	                int length;
	                // read gives -1 at end of file. With a non-empty buffer it blocks instead of
	                // returning 0, so the test ends the loop only at the end.
	                while ((length = in.read(buffer)) > 0){
	                    out.write(buffer, 0, length);}
	                }
	            }
	        }
	    } catch(IOException e) {
	        // Failure is reported only as false; the exception itself is not kept.
	        return false;
	    }
	    return true;
	}
	
    /**
     * Removes a folder tree depth first: subfolders are emptied recursively, then plain files are
     * deleted, then the folder itself.
     */
    public static boolean deleteDirectory(File path) {
        // A path that does not exist skips the loop. The final delete then gives false for it.
        if( path.exists() ) {
          File[] files = path.listFiles();
          for(int i=0; i<files.length; i++) {
             if(files[i].isDirectory()) {
               // Recursing first empties the subfolder, so the delete at its end can succeed.
               deleteDirectory(files[i]);
             }
             else {
               // Results of deleting single files are not collected. A file that stays behind
               // surfaces only as a false from the folder's own delete.
               files[i].delete();
             }
          }
        }
      // The return value reflects only this path. Deleting a non-empty folder fails, so true means
      // the whole tree is gone.
      return( path.delete() );
    }
}
