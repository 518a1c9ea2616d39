/*
 * Regenerates a configured world from a template world when a player leaves it and few enough
 * players remain. The event handler reads the world names, player threshold and server name from
 * the plugin config. It tells every online player why a regeneration cannot run: a missing
 * level.dat in either world, or players inside the template. On the first pass where every check
 * succeeds, it unloads the world, deletes its folder, copies the template folder over it and loads
 * both worlds again. The static and instance file helpers do the recursive delete and copy;
 * copyDir reports failure through its result, while copyWorld does not. Admins and ops also get
 * the stage-by-stage progress lines.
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
import java.util.List;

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

public class ResetWorld implements Listener {
	
	private AdventWorld plugin;
	
	/**
	 * Keeps the plugin so that each event reads the config as it stands then; nothing from the
	 * config is cached between events.
	 */
	public ResetWorld(AdventWorld instance){ plugin = instance; }
	
	/**
	 * Field initialisers run as part of construction, so this copies AdventWorld.server when the
	 * listener is built, and that static must already be set by then; it supplies the world
	 * container and loads the worlds again.
	 */
	private Server server = AdventWorld.server;
	
	@EventHandler
	public void onPlayerChangeWorld(PlayerChangedWorldEvent event) {
		
		// The world names, threshold and template are read on every event, so a reloaded config
		// applies to the next world change.
		String worldOneName = plugin.getConfig().getString("worlds.FirstWorld.WorldName");
		// Bukkit.getWorld gives null for a world that isn't loaded; that null never equals the
		// event's source world, so nothing happens.
		World worldOne = Bukkit.getWorld(worldOneName);
		
		int minimumPlayersForReload = plugin.getConfig().getInt("worlds.FirstWorld.Minimum Players For Reload");
		
		String templateName = plugin.getConfig().getString("worlds.FirstWorld.Template World");
		World template = Bukkit.getWorld(templateName);
		
		// These folders are resolved by name under the server's world container; the final copy
		// and the existence checks use them, while the delete steps use the folders the World
		// objects report.
		File templateFolder = new File(server.getWorldContainer(), templateName);
		File worldOneFolder = new File(server.getWorldContainer(), worldOneName);
		
		int Unlimited = 99999;
		
		// Worlds are compared by reference against the object looked up above, so only leaving the
		// configured world starts anything.
		if (event.getFrom() == worldOne) {
			// Every online player gets the messages; the regeneration itself runs once, on the
			// first pass that reaches it.
			boolean regenerated = false;
			for(Player player : Bukkit.getOnlinePlayers()) {
				// The count is taken after the player has left. With a minimum of 2, a departure
				// that leaves 2 players starts the regeneration and one that leaves 3 does not;
				// with 0 the world must be empty. The check sits inside the loop, so it is
				// repeated for each recipient.
				if (worldOne.getPlayers().size() <= minimumPlayersForReload) {
					player.sendMessage(ChatColor.YELLOW + "" + ChatColor.GOLD + "" + ChatColor.YELLOW);
					player.sendMessage(ChatColor.YELLOW + "---" + ChatColor.GOLD + (plugin.getConfig().getString("Server Name")) + " World Regeneration " + ChatColor.GREEN + "In Process!" + ChatColor.YELLOW + "---");
			        // A folder without level.dat is treated as no valid world; this block only
			        // reports, and the guard further down checks the file again.
			        if (!(new File(worldOne.getWorldFolder().getPath() + "/level.dat")).exists()) {
						player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "The world " + worldOneName + " is not valid!");
						if (player.hasPermission("adventworld.admin") || player.isOp()){
							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.GOLD + "Administrator Resolutions:");
							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Create a world called " + worldOneName);
							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Change the WorldName in the config to a valid world");
						} else {
							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.GOLD + "Player Resolutions:");
							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Contact a staff member...");
						}
						player.sendMessage(ChatColor.YELLOW + "---" + ChatColor.GOLD + (plugin.getConfig().getString("Server Name")) + " World Regeneration " + ChatColor.RED + "Failed!" + ChatColor.YELLOW + "---");
						player.sendMessage(ChatColor.YELLOW + "" + ChatColor.GOLD + "" + ChatColor.YELLOW);
						player.getWorld().playEffect(player.getLocation(), Effect.MOBSPAWNER_FLAMES, 4);
						player.getWorld().playEffect(player.getLocation(), Effect.GHAST_SHRIEK, 4);
			        }
			        if (!(new File(template.getWorldFolder().getPath() + "/level.dat")).exists()){
						player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "The template world " + templateName + " is invalid or missing!");
						if (player.hasPermission("adventworld.admin") || player.isOp()){
							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.GOLD + "Administrator Resolutions:");
							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Create a world called " + templateName);
							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Change the WorldName in the config to a valid world");
						} else {
							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.GOLD + "Player Resolutions:");
							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Contact a staff member...");
						}
						player.sendMessage(ChatColor.YELLOW + "---" + ChatColor.GOLD + (plugin.getConfig().getString("Server Name")) + " World Regeneration " + ChatColor.RED + "Failed!" + ChatColor.YELLOW + "---");
						player.sendMessage(ChatColor.YELLOW + "" + ChatColor.GOLD + "" + ChatColor.YELLOW);
						player.getWorld().playEffect(player.getLocation(), Effect.MOBSPAWNER_FLAMES, 4);
						player.getWorld().playEffect(player.getLocation(), Effect.GHAST_SHRIEK, 4);
			        }
					// Any player in the template stops the regeneration.
					if (!template.getPlayers().isEmpty()){
						player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "A user is in the template world " + templateName + " and regeneration cannot continue!");
						if (player.hasPermission("adventworld.admin") || player.isOp()){
							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.GOLD + "Administrator Resolutions:");
							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Kick all users out of the world " + templateName);
							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Create a template world that is unaccessible by players");
						} else {
							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.GOLD + "Player Resolutions:");
							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "If you are the player in the world " + templateName + " then leave the world");
							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Contact a staff member...");
						}
						player.sendMessage(ChatColor.YELLOW + "---" + ChatColor.GOLD + (plugin.getConfig().getString("Server Name")) + " World Regeneration " + ChatColor.RED + "Failed!" + ChatColor.YELLOW + "---");
						player.sendMessage(ChatColor.YELLOW + "" + ChatColor.GOLD + "" + ChatColor.YELLOW);
						player.getWorld().playEffect(player.getLocation(), Effect.MOBSPAWNER_FLAMES, 4);
						player.getWorld().playEffect(player.getLocation(), Effect.GHAST_SHRIEK, 4);
		        	}
					// Regeneration needs an empty template, a template level.dat and a world
					// level.dat; the regenerated flag limits the work to the first player pass
					// that finds all three.
					if (template.getPlayers().isEmpty()) {
						if ((new File(template.getWorldFolder().getPath() + "/level.dat")).exists()) {
							if (!regenerated && (new File(worldOne.getWorldFolder().getPath() + "/level.dat")).exists()){
								regenerated = true;
								player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "World regeneration in process! World: " + ChatColor.GOLD + worldOneName);
								if (player.hasPermission("adventworld.admin") || player.isOp()){
									player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.GREEN + "Stage one: Deleting old files");
									player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Unloading world: " + ChatColor.GOLD + worldOneName);
								}
								// The world is unloaded and saved before its files are deleted, so
								// the server is no longer writing into the folder being removed. A
								// world that still holds players is not unloaded, and nothing is deleted.
								if (!Bukkit.getServer().unloadWorld(worldOne, true)) {
									player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Error while unloading world: " + ChatColor.GOLD + worldOneName);
									// Returning here ends the whole event, so players later in the
									// loop get no further messages.
									return;
								}
								
								// These aliases point at the same two World objects looked up
								// above; only their folders are used below.
								World worldDelete = worldOne;
								File folderDelete = worldDelete.getWorldFolder();
								
								World worldTemp = template;
								File folderTemp = worldTemp.getWorldFolder();
								
								World worldOld1 = worldOne;
								File folderOld = worldOld1.getWorldFolder();
								
								// The helper repeats the unload done above, then the world folder
								// is deleted and the template's files are copied into it, skipping
								// uid.dat and session.dat.
								this.unloadWorld(worldDelete);
								this.deleteWorld(folderDelete);
								this.copyWorld(folderTemp, folderOld);
								
								File folder = worldOne.getWorldFolder();
								// If the folder holds a level.dat at this point, as it does once
								// the copy above has succeeded, it is deleted again, so stage two
								// starts with no world folder.
								if ((new File(worldOne.getWorldFolder().getPath() + "/level.dat")).exists()) {
									if (player.hasPermission("adventworld.admin") || player.isOp()){
										player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Deleting world files for "+ChatColor.GOLD + folder + ChatColor.RED + "... Please wait!");
									}
									deleteDirectory(folder);
								}
								// The delete's success is judged only by whether the folder still
								// exists, since the result of deleteDirectory is not used.
								if (!worldOneFolder.exists()){
									if (player.hasPermission("adventworld.admin") || player.isOp()){
										player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Sucessfully deleted world: " + ChatColor.GOLD + worldOneName);
									}
								}
								if (worldOneFolder.exists()){
									if (player.hasPermission("adventworld.admin") || player.isOp()){
										player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Error while deleting world: " + ChatColor.GOLD + worldOneName);
									}
								}
								if (player.hasPermission("adventworld.admin") || player.isOp()){
									player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.GREEN + "Stage two: Copying new files");
								}
								// The template is unloaded before it is copied, so its files are
								// saved and stable. It is loaded again after the copy.
								if (template != null){
									if (player.hasPermission("adventworld.admin") || player.isOp()){
										player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Unloading template world... Please wait!");
									}
									Bukkit.unloadWorld(template, true);
								}
								// A second delete runs if any of the old folder is left, so
								// copyDir writes into a fresh tree.
								if (worldOneFolder.exists()){
									if (player.hasPermission("adventworld.admin") || player.isOp()){
										player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Error! The old world hadn't been deleted properly!");
										player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Deleting world files... Please wait!");
									}
									deleteDirectory(folder);
								}
								if (player.hasPermission("adventworld.admin") || player.isOp()){
									player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Copying the template directory... Please wait!");
								}
								// copyDir stops at the first file that fails, so the folder may be
								// partly filled; returning here leaves both worlds unloaded.
								if (!copyDir(templateFolder, worldOneFolder)) {
									player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Error while copying the template world: " + ChatColor.GOLD + templateName);
									return;
								}
								
								if (player.hasPermission("adventworld.admin") || player.isOp()){
									player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Loading new world... Please wait!");
								}
								// A WorldCreator with only a name loads the existing folder of
								// that name, so the world comes back from the copied files; the
								// template is loaded again afterwards.
								server.createWorld(new WorldCreator(worldOneName));
								server.createWorld(new WorldCreator(templateName));
							}
							// This block runs on every pass where the template is empty and has a
							// level.dat, whether or not that pass did the regeneration, so each
							// admin or op online gets the completion lines.
							String worldOneJoinCommand = plugin.getConfig().getString("worlds.FirstWorld.World Join Command");
							if (player.hasPermission("adventworld.admin") || player.isOp()){
								player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.GREEN + "World regeneration complete! Use /join " + worldOneJoinCommand);
								player.sendMessage(ChatColor.YELLOW + "---" + ChatColor.GOLD + (plugin.getConfig().getString("Server Name")) + " World Regeneration " + ChatColor.GREEN + "Complete!" + ChatColor.YELLOW + "---");
								player.sendMessage(ChatColor.YELLOW + "" + ChatColor.GOLD + "" + ChatColor.YELLOW);
								player.getWorld().playEffect(player.getLocation(), Effect.MOBSPAWNER_FLAMES, 4);
								player.getWorld().playEffect(player.getLocation(), Effect.GHAST_SHRIEK, 4);
							}
						}
					}
				}
			}
		} else {
			return;
		}
	}

	/**
	 * Recursively copies a file or folder tree, creating target folders as needed. Anything named
	 * uid.dat or session.dat, file or folder, is skipped at every depth. It returns false as soon
	 * as a file copy throws, and that false passes up through each recursive call, so the caller
	 * learns of any failure. Example: template/region/r.0.0.mca is written to
	 * world/region/r.0.0.mca.
	 */
	static private boolean copyDir(File oldDir, File newDir) {
		
		try {

			List<String> ignore = new ArrayList<String>(Arrays.asList("uid.dat", "session.dat"));

			if(!ignore.contains(oldDir.getName())) {

				if (oldDir.isDirectory()) {
					if (!newDir.exists()) {
						newDir.mkdirs();
					}
					String files[] = oldDir.list();
					for (String file : files) {
						// construct the src and dest file structure
						File srcFile = new File(oldDir, file);
						File destFile = new File(newDir, file);
						// recursive copy
						if (!copyDir(srcFile,destFile)) return false;
					}
					
				} else { 
					// if file, then copy it if its not in the ignore list
					try (InputStream in = new FileInputStream(oldDir);
							OutputStream out = new FileOutputStream(newDir)) {
			 
					// Bytes move in 1024-byte chunks; read returns -1 at end of file, which ends
					// the loop, and try-with-resources closes both streams even when a write
					// throws.
					byte[] buffer = new byte[1024];
					int length;
					//copy the file content in bytes 
					while ((length = in.read(buffer)) > 0) {
						out.write(buffer, 0, length);
					}
			 
					}
				}
			}
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	/**
	 * deletes a directory+contents.
	 */
	public static boolean deleteDirectory(File path) {
		// Files are deleted first and subfolders recursively, because a folder can only be removed
		// once it is empty. The result is only that of the final delete: it is false when anything
		// inside could not be removed, and also when the path did not exist.
		if(path.exists())
		{
			File[] files = path.listFiles();
			for(int i=0; i<files.length; i++)
			{
				if(files[i].isDirectory())
				{
					deleteDirectory(files[i]);
				}
				else
				{
					files[i].delete();
				}
			}
		}
		return(path.delete());
	}
	/**
	 * Deletes a world folder and its contents.
	 */
	public boolean deleteWorld(File path) {
		// Same walk as deleteDirectory, as an instance method: children first, then the folder
		// itself, returning the result of that final delete.
		if(path.exists())
		{
			File[] files = path.listFiles();
			for(int i=0; i<files.length; i++)
			{
				if(files[i].isDirectory())
				{
					deleteWorld(files[i]);
				}
				else
				{
					files[i].delete();
				}
			}
		}
		return(path.delete());
	}
	/**
	 * Unloads a world.
	 */
	public void unloadWorld(World world) {
        // A null world is skipped; the world is saved as it unloads, and whether the unload
        // succeeded is not reported.
        if (world != null){
            Bukkit.getServer().unloadWorld(world, true);
        }
    }
	/**
	 * Copies a world.
	 */
	public void copyWorld(File oldDir, File newDir) {
		
		// Same walk and skip list as copyDir, but each recursive call catches its own IOException
		// and nothing is returned. A file that fails is left out or partly written while its
		// siblings are still copied, and the caller cannot tell.
		try {

			List<String> ignore = new ArrayList<String>(Arrays.asList("uid.dat", "session.dat"));

			if(!ignore.contains(oldDir.getName())) {

				if (oldDir.isDirectory()) {
					if (!newDir.exists()) {
						newDir.mkdirs();
					}
					String files[] = oldDir.list();
					for (String file : files) {
						// construct the src and dest file structure
						File srcFile = new File(oldDir, file);
						File destFile = new File(newDir, file);
						// recursive copy
						copyWorld(srcFile,destFile);
					}
					
				} else { 
					// if file, then copy it if its not in the ignore list
					try (InputStream in = new FileInputStream(oldDir);
							OutputStream out = new FileOutputStream(newDir)) {
			 
					byte[] buffer = new byte[1024];
					int length;
					//copy the file content in bytes 
					while ((length = in.read(buffer)) > 0) {
						out.write(buffer, 0, length);
					}
			 
					}
				}
			}
		} catch (IOException e) {}
	}
}
