/*
 * Regenerates a configured second world from a template world when a player leaves it and few
 * enough players remain in it. The listener method reads world names, a player threshold and the
 * server name from the plugin configuration. It then runs checks that send a report to each online
 * player. When the combined condition passes, it unloads the world, deletes its folder with
 * deleteDirectory, copies the template folder into its place with copyDir, and loads the world
 * again, along with the template if that was loaded. The two static helpers walk folders
 * recursively and give success as a boolean, and a failed unload or copy ends the handler.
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
 * Uses the plugin for every configuration read and the server for the world container folder and
 * for loading worlds.
 */
public class ResetWorld2 implements Listener
{
	/**
	 * Set once by the constructor and used only for getConfig calls, which are repeated on each
	 * use rather than cached.
	 */
	private AdventWorld plugin;
	public ResetWorld2(AdventWorld plugin) {
		this.plugin = plugin;
	}
	/**
	 * Takes whatever the plugin's static server field holds when this instance is created, because
	 * field initializers run before the constructor body.
	 */
	private Server server = AdventWorld.server;

	@EventHandler
	public void onPlayerChangeWorld(PlayerChangedWorldEvent event)
	{
		// The whole handler does nothing unless this flag is true, and Bukkit's getBoolean gives
		// false for a missing key.
		if (plugin.getConfig().getBoolean("Second World Enabled"))
		{
		// Calls the proper config value and stores it into the local variable, convenience!
		String worldTwoName = plugin.getConfig().getString("worlds.SecondWorld.WorldName");
		// Bukkit.getWorld gives null when no loaded world has that name, so worldTwo and template
		// can be null even when their folders exist on disk.
		World worldTwo = Bukkit.getWorld(worldTwoName);
		// Compared with <= below, so a threshold of 0 needs the world to be empty after the player
		// leaves, and a threshold of 2 allows two players still inside.
		int minimumPlayersForReload = plugin.getConfig().getInt("worlds.SecondWorld.Minimum Players For Reload");
		String templateName = plugin.getConfig().getString("worlds.SecondWorld.Template World");
		World template = Bukkit.getWorld(templateName);
		// Both folders are found by name under the server's world container, whether or not the
		// worlds are loaded.
		File templateFolder = new File(server.getWorldContainer(), templateName);
		File worldTwoFolder = new File(server.getWorldContainer(), worldTwoName);

		// When a player leaves the second world, regenerate it from the template if few enough players remain
        if (event.getFrom() == worldTwo)
        {
                                	
        // The threshold check and the diagnostics run once for each online player, so every player
        // online receives the report; the regeneration steps run once, on the first turn.
        boolean regenerated = false;
        for (Player player : Bukkit.getOnlinePlayers()) {
        // The count is read again on each turn of the loop, after the leaving player has already
        // moved to another world.
        if (worldTwo.getPlayers().size() <= minimumPlayersForReload)
        {
        // Colour codes with no text, sent as a blank spacer line around each report.
        player.sendMessage((ChatColor.YELLOW) + "" + (ChatColor.GOLD) + "" + (ChatColor.YELLOW) + "");
        player.sendMessage((ChatColor.YELLOW) + "---" + (ChatColor.GOLD) + plugin.getConfig().getString("Server Name") + " World Regeneration "+(ChatColor.GREEN)+"In Process!" + (ChatColor.YELLOW) + "---");

		// Each diagnostic block follows the same pattern: a problem line, advice that depends on
		// the player's rights, a failed banner, a blank line and two effects.
		if (!worldTwoFolder.exists())
		{
			player.sendMessage((ChatColor.BLUE) + "[AdventWorld] " + (ChatColor.RED) + "The world "+ worldTwoName +" is not valid!");
		// Players with the adventworld.admin permission, or operators, get the administrator
		// advice, and only players with neither get the staff contact text.
		if (!player.hasPermission("adventworld.admin") && player.isOp() == false)
		{
			player.sendMessage((ChatColor.BLUE) + "[AdventWorld] " + (ChatColor.GOLD) + "Player Resolutions:");
			player.sendMessage((ChatColor.BLUE) + "[AdventWorld] " + (ChatColor.RED) + "Contact a staff member...");
		}
		else
		{
			player.sendMessage((ChatColor.BLUE) + "[AdventWorld] " + (ChatColor.GOLD) + "Administrator Resolutions:");
			player.sendMessage((ChatColor.BLUE) + "[AdventWorld] " + (ChatColor.RED) + "Create a world called "+ worldTwoName);
			player.sendMessage((ChatColor.BLUE) + "[AdventWorld] " + (ChatColor.RED) + "Change the WorldName in the config to a valid world");
		}
		player.sendMessage((ChatColor.YELLOW) + "---" + (ChatColor.GOLD) + plugin.getConfig().getString("Server Name") + " World Regeneration "+(ChatColor.RED)+"Failed!" + (ChatColor.YELLOW) + "---");
        player.sendMessage((ChatColor.YELLOW) + "" + (ChatColor.GOLD) + "" + (ChatColor.YELLOW) + "");
        // Both effects play in the player's own world at their location with data value 4, so each
        // player sees and hears their own.
        player.getWorld().playEffect(player.getLocation(), Effect.MOBSPAWNER_FLAMES, 4);
		player.getWorld().playEffect(player.getLocation(), Effect.GHAST_SHRIEK, 4);
		}
		if (worldTwo.equals(null))
		{
			player.sendMessage((ChatColor.BLUE) + "[AdventWorld] " + (ChatColor.RED) + "The world "+ worldTwoName +" hasn't been loaded!");
			if (!player.hasPermission("adventworld.admin") && player.isOp() == false)
			{
				player.sendMessage((ChatColor.BLUE) + "[AdventWorld] " + (ChatColor.GOLD) + "Player Resolutions:");
				player.sendMessage((ChatColor.BLUE) + "[AdventWorld] " + (ChatColor.RED) + "Contact a staff member...");
			}
			else
			{
				player.sendMessage((ChatColor.BLUE) + "[AdventWorld] " + (ChatColor.GOLD) + "Administrator Resolutions:");
				player.sendMessage((ChatColor.BLUE) + "[AdventWorld] " + (ChatColor.RED) + "Load the world called "+ worldTwoName);
				player.sendMessage((ChatColor.BLUE) + "[AdventWorld] " + (ChatColor.RED) + "Change the WorldName in the config to a loaded world");
			}
			player.sendMessage((ChatColor.YELLOW) + "---" + (ChatColor.GOLD) + plugin.getConfig().getString("Server Name") + " World Regeneration "+(ChatColor.RED)+"Failed!" + (ChatColor.YELLOW) + "---");
			player.sendMessage((ChatColor.YELLOW) + "" + (ChatColor.GOLD) + "" + (ChatColor.YELLOW) + "");
			player.getWorld().playEffect(player.getLocation(), Effect.MOBSPAWNER_FLAMES, 4);
			player.getWorld().playEffect(player.getLocation(), Effect.GHAST_SHRIEK, 4);
		}
		// Here level.dat is looked for in the folder the loaded World reports, not in
		// worldTwoFolder, though both usually name the same place.
		File levelDat = new File(worldTwo.getWorldFolder().getPath()+"/level.dat");
		if (!levelDat.exists())
		{
			player.sendMessage((ChatColor.BLUE) + "[AdventWorld] " + (ChatColor.RED) + "/level.dat doesn't exist for "+ worldTwoName +" but world regeneration will continue!");
			if (!player.hasPermission("adventworld.admin") && player.isOp() == false)
			{
				player.sendMessage((ChatColor.BLUE) + "[AdventWorld] " + (ChatColor.GOLD) + "Player Resolutions:");
				player.sendMessage((ChatColor.BLUE) + "[AdventWorld] " + (ChatColor.RED) + "Contact a staff member...");
			}
			else
			{
				player.sendMessage((ChatColor.BLUE) + "[AdventWorld] " + (ChatColor.GOLD) + "Administrator Resolutions:");
				player.sendMessage((ChatColor.BLUE) + "[AdventWorld] " + (ChatColor.RED) + "Regenerate the world "+ worldTwoName);
				player.sendMessage((ChatColor.BLUE) + "[AdventWorld] " + (ChatColor.RED) + "Properly reload/stop the server");
				player.sendMessage((ChatColor.BLUE) + "[AdventWorld] " + (ChatColor.RED) + "Reset the world settings");
			}
			player.sendMessage((ChatColor.YELLOW) + "---" + (ChatColor.GOLD) + plugin.getConfig().getString("Server Name") + " World Regeneration "+(ChatColor.RED)+"Failed!" + (ChatColor.YELLOW) + "---");
			player.sendMessage((ChatColor.YELLOW) + "" + (ChatColor.GOLD) + "" + (ChatColor.YELLOW) + "");
			player.getWorld().playEffect(player.getLocation(), Effect.MOBSPAWNER_FLAMES, 4);
			player.getWorld().playEffect(player.getLocation(), Effect.GHAST_SHRIEK, 4);
		}
		// An unloaded template is only a warning, since the copy below reads the template folder
		// from disk and needs no loaded world.
		if (template == null)
		{
			player.sendMessage((ChatColor.BLUE) + "[AdventWorld] " + (ChatColor.RED) + "The template world "+ templateName +" hasn't been loaded but world regeneration will continue!");
			if (!player.hasPermission("adventworld.admin") && player.isOp() == false)
			{
				player.sendMessage((ChatColor.BLUE) + "[AdventWorld] " + (ChatColor.GOLD) + "Player Resolutions:");
				player.sendMessage((ChatColor.BLUE) + "[AdventWorld] " + (ChatColor.RED) + "Contact a staff member...");
			}
			else
			{
				player.sendMessage((ChatColor.BLUE) + "[AdventWorld] " + (ChatColor.GOLD) + "Administrator Resolutions:");
				player.sendMessage((ChatColor.BLUE) + "[AdventWorld] " + (ChatColor.RED) + "Load the world called "+ templateName);
				player.sendMessage((ChatColor.BLUE) + "[AdventWorld] " + (ChatColor.RED) + "Change the WorldName in the config to a loaded world");
			}
			player.sendMessage((ChatColor.YELLOW) + "---" + (ChatColor.GOLD) + plugin.getConfig().getString("Server Name") + " World Regeneration "+(ChatColor.RED)+"Failed!" + (ChatColor.YELLOW) + "---");
			player.sendMessage((ChatColor.YELLOW) + "" + (ChatColor.GOLD) + "" + (ChatColor.YELLOW) + "");
			player.getWorld().playEffect(player.getLocation(), Effect.MOBSPAWNER_FLAMES, 4);
			player.getWorld().playEffect(player.getLocation(), Effect.GHAST_SHRIEK, 4);
		}
		// This check only prints, and the combined condition below decides on its own whether
		// regeneration runs.
		if (!templateFolder.exists() || !templateFolder.isDirectory())
		{
			player.sendMessage((ChatColor.BLUE) + "[AdventWorld] " + (ChatColor.RED) + "The template world "+ templateName +" is invalid or missing!");
			if (!player.hasPermission("adventworld.admin") && player.isOp() == false)
			{
				player.sendMessage((ChatColor.BLUE) + "[AdventWorld] " + (ChatColor.GOLD) + "Player Resolutions:");
				player.sendMessage((ChatColor.BLUE) + "[AdventWorld] " + (ChatColor.RED) + "Contact a staff member...");
			}
			else
			{
				player.sendMessage((ChatColor.BLUE) + "[AdventWorld] " + (ChatColor.GOLD) + "Administrator Resolutions:");
				player.sendMessage((ChatColor.BLUE) + "[AdventWorld] " + (ChatColor.RED) + "Create a world called "+ templateName);
				player.sendMessage((ChatColor.BLUE) + "[AdventWorld] " + (ChatColor.RED) + "Change the WorldName in the config to a valid world");
			}
			player.sendMessage((ChatColor.YELLOW) + "---" + (ChatColor.GOLD) + plugin.getConfig().getString("Server Name") + " World Regeneration "+(ChatColor.RED)+"Failed!" + (ChatColor.YELLOW) + "---");
			player.sendMessage((ChatColor.YELLOW) + "" + (ChatColor.GOLD) + "" + (ChatColor.YELLOW) + "");
			player.getWorld().playEffect(player.getLocation(), Effect.MOBSPAWNER_FLAMES, 4);
			player.getWorld().playEffect(player.getLocation(), Effect.GHAST_SHRIEK, 4);
		}
		// Each failed check above only prints messages; it does not stop the checks after it. The
		// combined condition below repeats them to decide whether regeneration runs. Any player in
		// the template stops it, since the template cannot be unloaded and copied while in use.
		if (template != null && !template.getPlayers().isEmpty())
		{
			player.sendMessage((ChatColor.BLUE) + "[AdventWorld] " + (ChatColor.RED) + "A user is in the template world "+ templateName +" and regeneration cannot continue!");
			if (!player.hasPermission("adventworld.admin") && player.isOp() == false)
			{
				player.sendMessage((ChatColor.BLUE) + "[AdventWorld] " + (ChatColor.GOLD) + "Player Resolutions:");
				player.sendMessage((ChatColor.BLUE) + "[AdventWorld] " + (ChatColor.RED) + "If you are the player in the world "+ templateName +" then leave the world");
				player.sendMessage((ChatColor.BLUE) + "[AdventWorld] " + (ChatColor.RED) + "Contact a staff member...");
			}
			else
			{
				player.sendMessage((ChatColor.BLUE) + "[AdventWorld] " + (ChatColor.GOLD) + "Administrator Resolutions:");
				player.sendMessage((ChatColor.BLUE) + "[AdventWorld] " + (ChatColor.RED) + "Kick all users out of the world "+ templateName);
				player.sendMessage((ChatColor.BLUE) + "[AdventWorld] " + (ChatColor.RED) + "Create a template world that is unaccessible by players");
			}
			player.sendMessage((ChatColor.YELLOW) + "---" + (ChatColor.GOLD) + plugin.getConfig().getString("Server Name") + " World Regeneration "+(ChatColor.RED)+"Failed!" + (ChatColor.YELLOW) + "---");
			player.sendMessage((ChatColor.YELLOW) + "" + (ChatColor.GOLD) + "" + (ChatColor.YELLOW) + "");
			player.getWorld().playEffect(player.getLocation(), Effect.MOBSPAWNER_FLAMES, 4);
			player.getWorld().playEffect(player.getLocation(), Effect.GHAST_SHRIEK, 4);
		}


		// only regenerate world if the above checks pass
		if (worldTwoFolder.exists() && !worldTwo.equals(null) && (templateFolder.exists() || templateFolder.isDirectory()) && (template == null || template.getPlayers().isEmpty()))
		{
			// Sent on every player's turn when the condition holds, so each online player gets
			// this line and the completion lines below.
			player.sendMessage((ChatColor.BLUE) + "[AdventWorld] " + (ChatColor.RED) + "World regeneration in process! World: " + (ChatColor.GOLD) + worldTwoName);
			// The unload, delete, copy and load steps run once, on the first player's turn; the
			// completion messages after this block are sent either way.
			if (!regenerated) 
			{	
				// Set before any work so later turns of the loop skip the file steps and go
				// straight to the completion messages.
				regenerated = true;
				player.sendMessage((ChatColor.BLUE) + "[AdventWorld] " + (ChatColor.GREEN) + "Stage one: Deleting old files");
				player.sendMessage((ChatColor.BLUE) + "[AdventWorld] " + (ChatColor.RED) + "Unloading world: " + (ChatColor.GOLD) + worldTwoName);
				// The world is unloaded (saving first) before its folder is deleted, so the server
				// no longer holds that world while its files are removed. A world that still holds
				// players is not unloaded, and then nothing is deleted.
				if (!Bukkit.getServer().unloadWorld(worldTwo, true))
				{
					player.sendMessage((ChatColor.BLUE) + "[AdventWorld] " + (ChatColor.RED) + "Error while unloading world: " + (ChatColor.GOLD) + worldTwoName);
					player.sendMessage((ChatColor.YELLOW) + "---" + (ChatColor.GOLD) + plugin.getConfig().getString("Server Name") + " World Regeneration "+(ChatColor.RED)+"Failed!" + (ChatColor.YELLOW) + "---");
					// Ends the whole handler, so players later in the online list get no further
					// messages, and no files have been touched yet.
					return;
				}
				// The folder comes from the now unloaded World object, and it is deleted only when
				// it holds a level.dat, so a folder without one is kept and the copy writes into
				// it.
				File folder = worldTwo.getWorldFolder();
				File worldDat = new File(worldTwo.getWorldFolder().getPath()+"/level.dat");
				if (worldDat.exists())
				{	
					player.sendMessage((ChatColor.BLUE) + "[AdventWorld] " + (ChatColor.RED) + "Deleting world files for " + (ChatColor.GOLD) + folder + (ChatColor.RED) + "... Please wait!");
					deleteDirectory(folder);
				}
				// Success is judged by checking the configured folder path on disk, not by the
				// value deleteDirectory gives back.
				if (!worldTwoFolder.exists())
				{ 
					player.sendMessage((ChatColor.BLUE) + "[AdventWorld] " + (ChatColor.RED) + "Sucessfully deleted world: " + (ChatColor.GOLD) + worldTwoName);
                }
				if (worldTwoFolder.exists())
				{
					player.sendMessage((ChatColor.BLUE) + "[AdventWorld] " + (ChatColor.RED) + "Error while deleting world: " + (ChatColor.GOLD) + worldTwoName);
				}
				player.sendMessage((ChatColor.BLUE) + "[AdventWorld] " + (ChatColor.GREEN) + "Stage two: Copying new files");
				if (template != null)
				{ 
					player.sendMessage((ChatColor.BLUE) + "[AdventWorld] " + (ChatColor.RED) + "Unloading template world... Please wait!");
					// Unloading with save set to true writes the template's loaded state to its
					// folder before that folder is copied.
					Bukkit.unloadWorld(template, true);
				}
				if (worldTwoFolder.exists())
				{ 
					player.sendMessage((ChatColor.BLUE) + "[AdventWorld] " + (ChatColor.RED) + "Error! The old world hadn't been deleted properly!");
					player.sendMessage((ChatColor.BLUE) + "[AdventWorld] " + (ChatColor.RED) + "Deleting world files... Please wait!");
					// A second delete of the same folder, and the copy below runs whatever this
					// gives back.
					deleteDirectory(folder);
				}
				player.sendMessage((ChatColor.BLUE) + "[AdventWorld] " + (ChatColor.RED) + "Copying the template directory... Please wait!");
				// If copyDir gives false, the handler ends here, with the second world unloaded
				// and, if it was loaded, the template unloaded too, and neither loaded again.
				if (!copyDir(templateFolder, worldTwoFolder))
				{
					player.sendMessage((ChatColor.BLUE) + "[AdventWorld] " + (ChatColor.RED) + "Error while copying the template world: " + (ChatColor.GOLD) + templateName);
					player.sendMessage((ChatColor.YELLOW) + "---" + (ChatColor.GOLD) + plugin.getConfig().getString("Server Name") + " World Regeneration "+(ChatColor.RED)+"Failed!" + (ChatColor.YELLOW) + "---");
					return;
				}
				player.sendMessage((ChatColor.BLUE) + "[AdventWorld] " + (ChatColor.RED) + "Loading new world... Please wait!");						
				// A WorldCreator holding only a name loads the copied folder under the configured
				// world name, so the new world takes the template's terrain.
				server.createWorld(new WorldCreator(worldTwoName));
				// The template unloaded above is loaded again for the next regeneration.
				if (template != null)
				{
					// Loaded only when it was loaded at the start, so a template that was never
					// loaded stays unloaded.
					server.createWorld(new WorldCreator(templateName));
				}
			}
			// Read on every turn, and the join hint goes to each player whether or not their turn
			// did the regeneration.
			String worldTwoJoinCommand = plugin.getConfig().getString("worlds.SecondWorld.World Join Command");
		player.sendMessage((ChatColor.BLUE) + "[AdventWorld] " + (ChatColor.GREEN) + "World regeneration complete! Use /join " + worldTwoJoinCommand);
		player.sendMessage((ChatColor.YELLOW) + "---" + (ChatColor.GOLD) + plugin.getConfig().getString("Server Name") + " World Regeneration "+(ChatColor.GREEN)+"Complete!" + (ChatColor.YELLOW) + "---");
        player.sendMessage((ChatColor.YELLOW) + "" + (ChatColor.GOLD) + "" + (ChatColor.YELLOW) + "");
        // The same two effects as the failure reports also mark completion.
        player.getWorld().playEffect(player.getLocation(), Effect.MOBSPAWNER_FLAMES, 4);
		player.getWorld().playEffect(player.getLocation(), Effect.GHAST_SHRIEK, 4);
		} 	
		}
		} 
        }
        }
        }
	
	/**
	 * Recursively copies source into target, creating folders as needed; existing target files are
	 * overwritten. Gives false when a file could not be read or written.
	 */
	private static boolean copyDir(File source, File target){
		try {        
            ArrayList<String> ignore = new ArrayList<String>(
                    Arrays.asList("uid.dat", "session.dat"));
            // Entries named uid.dat or session.dat are skipped at any depth and still count as
            // success, so the walk goes on. Example: copying world_template into world2 copies
            // world_template/region/r.0.0.mca to world2/region/r.0.0.mca but leaves out
            // world_template/uid.dat.
            if(!ignore.contains(source.getName()))
            if(source.isDirectory()) {
                // mkdirs also creates any missing parent folders, so the target's parents need not
                // exist beforehand.
                if(!target.exists())
                target.mkdirs();
                // list gives bare names, and each name is joined to both source and target so the
                // folder layout below is kept the same.
                String files[] = source.list();
                for (String file : files) {
                    File srcFile = new File(source, file);
                    File destFile = new File(target, file);
                    // The first failing entry stops the walk at once, so entries listed after it
                    // are not copied.
                    if (!copyDir(srcFile,destFile)) return false;
                }
            }
            else {
                // Both streams are closed however the copy loop ends.
                try (InputStream in = new FileInputStream(source);
                        OutputStream out = new FileOutputStream(target)) {
                
                // Copies in 1024-byte chunks, so a 2500-byte file is written as 1024, 1024 and
                // then 452 bytes, and the loop stops when read gives -1.
                byte[] buffer = new byte[1024];
                int length;
                while ((length = in.read(buffer)) > 0){
                    out.write(buffer, 0, length);
                }
                }
            }
        }
        catch (IOException e){
        	// a copy error is reported to the caller
        	return false;
        }
        // Also reached for skipped names and for empty folders, which are still created.
        return true;
    }
	  
    /**
     * Deletes a folder's contents depth-first, then the folder itself, and gives only the result
     * of that last delete.
     */
    public static boolean deleteDirectory(File path) {
        // A missing path skips the walk, and path.delete() then gives false.
        if( path.exists() ) {
          File[] files = path.listFiles();
          for(int i=0; i<files.length; i++) {
             // Results from nested calls and from file deletes are not checked here, and a failure
             // shows only when a folder that is not empty cannot be deleted.
             if(files[i].isDirectory()) {
               deleteDirectory(files[i]);
             }
             else {
               files[i].delete();
             }
          }
        }
        // True only when the folder itself was removed, which needs every entry under it to have
        // been deleted first.
        return( path.delete() );
      }
}
