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

//onPlayerLeaveWorldListener
public class ResetWorld3 implements Listener {

	//Reference to main class
	private AdventWorld plugin;

	//Constructor
	public ResetWorld3(AdventWorld plugin) {
		this.plugin = plugin;
	}

	/**
	 * This field initializer runs when the listener is built, before the constructor body, so
	 * AdventWorld.server must already be set by then.
	 */
	private Server server = AdventWorld.server;

	//onPlayerLeaveEvent
	@EventHandler
	public void onPlayerChangeWorld(PlayerChangedWorldEvent event) {

		//plugin enabled function
		if (plugin.getConfig().getBoolean("Third World Enabled")) {

			//Third world settings
			String worldThreeName = plugin.getConfig().getString("worlds.ThirdWorld.WorldName");
			// Bukkit.getWorld gives null when no loaded world has this name.
			World worldThree = Bukkit.getWorld(worldThreeName);

			//Reset settings
			int minimumPlayersForReload = plugin.getConfig().getInt("worlds.ThirdWorld.Minimum Players For Reload");
			String templateName = plugin.getConfig().getString("worlds.ThirdWorld.Template World");
			int Unlimited = 99999;
			// This is null unless the template world is loaded, which is why it is checked before
			// unloading.
			World template = Bukkit.getWorld(templateName);

			//The template folder
			File templateFolder = new File(server.getWorldContainer(), templateName);

			//The world three folder
			File worldThreeFolder = new File(server.getWorldContainer(), worldThreeName);

			//Runs if the player left world three
			if (event.getFrom() == worldThree) {

				//Runs for all online players; the files are regenerated once
				boolean regenerated = false;
				for (Player player : Bukkit.getOnlinePlayers()) {

					//Players in world three less than or equal to the minimum players for reload
					if (worldThree.getPlayers().size() <= minimumPlayersForReload) {

						//Plugin announce reload proccess
						player.sendMessage(ChatColor.YELLOW + "" + ChatColor.GOLD + ChatColor.YELLOW);
						player.sendMessage(ChatColor.YELLOW + "---" + ChatColor.GOLD + plugin.getConfig().getString("Server Name") + " World Regeneration " + ChatColor.GREEN + "In Process!" + ChatColor.YELLOW + "---");
						player.sendMessage(ChatColor.BLUE   + "[AdventWorld] " + ChatColor.RED   + "World regeneration in process! World: " + ChatColor.GOLD + worldThreeName);

						//The files are regenerated on the first player's turn
						if (!regenerated) {
							regenerated = true;

							// The unload, delete, copy and reload steps run inside the player
							// loop, once, on the first player's turn. Nothing is deleted while
							// the template is missing.
							if (!templateFolder.exists() || !templateFolder.isDirectory()) {
								player.sendMessage(ChatColor.BLUE   + "[AdventWorld] " + ChatColor.RED   + "Error! The template world is invalid or missing!");
								return;
							}
							player.sendMessage(ChatColor.BLUE   + "[AdventWorld] " + ChatColor.GREEN + "Stage one: Deleting old files");

							//If the world hasn't been loaded
							if (worldThree.equals(null)) {
								player.sendMessage(ChatColor.BLUE   + "[AdventWorld] " + ChatColor.RED   + "Error! The world " + worldThreeName + " hasn't been loaded!");
							}

							//If the world doesn't exist
							if (!worldThreeFolder.exists()) {
								player.sendMessage(ChatColor.BLUE   + "[AdventWorld] " + ChatColor.RED   + "Error! There's no world called " + worldThreeName + "!");
							}

							//Tell players the world is unloading
							player.sendMessage(ChatColor.BLUE   + "[AdventWorld] " + ChatColor.RED   + "Unloading world: " + ChatColor.GOLD + worldThreeName);

							//Unload the world; a world that still holds players is not unloaded
							if (!Bukkit.getServer().unloadWorld(worldThree, true)) {
								player.sendMessage(ChatColor.BLUE   + "[AdventWorld] " + ChatColor.RED   + "Error while unloading world: " + ChatColor.GOLD + worldThreeName);
								return;
							}

							//Defines the folder for grabbing level.dat
							File folder = worldThree.getWorldFolder();

							//Issues if level.dat can't be found
							if (!new File(worldThree.getWorldFolder().getPath() + "/level.dat").exists()) {
								player.sendMessage(ChatColor.BLUE   + "[AdventWorld] " + ChatColor.RED   + "Error! Could not find /level.dat!");
							}

							//If level.dat exists, then tell players that world files are deleting
							if (new File(worldThree.getWorldFolder().getPath() + "/level.dat").exists()) {
								// The recursive delete runs only when the folder holds a
								// level.dat, so a folder that is not a world folder is never
								// deleted here.
								player.sendMessage(ChatColor.BLUE   + "[AdventWorld] " + ChatColor.RED   + "Deleting world files for " + ChatColor.GOLD + folder + ChatColor.RED + "... Please wait!");
								deleteDirectory(folder);
							}

							//Tells players world has been deleted
							if (!worldThreeFolder.exists()) {
								player.sendMessage(ChatColor.BLUE   + "[AdventWorld] " + ChatColor.RED   + "Sucessfully deleted world: " + ChatColor.GOLD + worldThreeName);
							}

							//If deletion wasn't sucessful, then issue it
							if (worldThreeFolder.exists()) {
								player.sendMessage(ChatColor.BLUE   + "[AdventWorld] " + ChatColor.RED   + "Error while deleting world: " + ChatColor.GOLD + worldThreeName);
							}

							//Copying new files
							player.sendMessage(ChatColor.BLUE   + "[AdventWorld] " + ChatColor.GREEN + "Stage two: Copying new files");

							//Unloads template world if loaded
							if (template != null) {
								player.sendMessage(ChatColor.BLUE   + "[AdventWorld] " + ChatColor.RED   + "Unloading template world... Please wait!");
								// Saving while unloading writes the template's pending changes to
								// disk before its folder is copied.
								Bukkit.unloadWorld(template, true);
							}

							//If the world hadn't been deleted for some reason
							if (worldThreeFolder.exists()) {
								player.sendMessage(ChatColor.BLUE   + "[AdventWorld] " + ChatColor.RED   + "Error! The old world hadn't been deleted properly!");
								player.sendMessage(ChatColor.BLUE   + "[AdventWorld] " + ChatColor.RED   + "Deleting world files... Please wait!");
								deleteDirectory(folder);
							}

							//If the template world doesn't exist or isn't a directory
							if (!templateFolder.exists() || !templateFolder.isDirectory()) {
								player.sendMessage(ChatColor.BLUE   + "[AdventWorld] " + ChatColor.RED   + "Error! The template world is invalid or missing!");
							}

							player.sendMessage(ChatColor.BLUE   + "[AdventWorld] " + ChatColor.RED   + "Copying the template directory... Please wait!");

							//Copys the template dir
							if (!copyDir(templateFolder, worldThreeFolder)) {
								player.sendMessage(ChatColor.BLUE   + "[AdventWorld] " + ChatColor.RED   + "Error while copying the template world!");
								return;
							}

							player.sendMessage(ChatColor.BLUE   + "[AdventWorld] " + ChatColor.RED   + "Loading new world... Please wait!");

							//Creates the new world
							server.createWorld(new WorldCreator(worldThreeName));

						}

						//Announces sucessful reload
						String worldOneJoinCommand = plugin.getConfig().getString("worlds.ThirdWorld.World Join Command");
						// Every online player who reaches this point gets the completion messages,
						// whether or not they have the permission.
						player.sendMessage(ChatColor.BLUE   + "[AdventWorld] " + ChatColor.GREEN + "World regeneration complete! Use /join " + worldOneJoinCommand);
						player.sendMessage(ChatColor.YELLOW + "---" + ChatColor.GOLD + plugin.getConfig().getString("Server Name") + " World Regeneration " + ChatColor.GREEN + "Complete!" + ChatColor.YELLOW + "---");
						player.sendMessage(ChatColor.YELLOW + "" + ChatColor.GOLD + ChatColor.YELLOW);

						//Particle effects and noises at the player's location
						player.getWorld().playEffect(player.getLocation(), Effect.MOBSPAWNER_FLAMES, 4);
						player.getWorld().playEffect(player.getLocation(), Effect.GHAST_SHRIEK, 4);

					}

				}

			}

		}

	}

	//Recursively copies a directory, skipping uid.dat and session.dat; false when a file fails
	private static boolean copyDir(File source, File target) {
		try {
			// uid.dat and session.dat are skipped so the new world does not take the template's
			// world UID or its session lock file; Bukkit tells loaded worlds apart by that UID.
			ArrayList<String> ignore = new ArrayList<String>(Arrays.asList("uid.dat", "session.dat"));
			// The name check runs at every depth, so a file or folder with either name is skipped
			// wherever it sits in the template.
			if (!ignore.contains(source.getName())) {
				if (source.isDirectory()) {
					if (!target.exists()) {
						// mkdirs also creates any missing parent folders of the target.
						target.mkdirs();
					}
					String[] files = source.list();
					for (String file : files) {
						File srcFile = new File(source, file);
						File destFile = new File(target, file);
						if (!copyDir(srcFile, destFile)) {
							return false;
						}
					}
				}
				else {
					try (InputStream in = new FileInputStream(source);
							OutputStream out = new FileOutputStream(target)) {
					byte[] buffer = new byte[1024];
					int length;
					// read returns -1 at end of file, and only the bytes actually read are
					// written, so a short final block is copied at its real length.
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

	//Recursively delete old world
	public static boolean deleteDirectory(File path) { if( path.exists() ) { File[] files = path.listFiles(); for(int i=0; i<files.length; i++) { if(files[i].isDirectory()) { deleteDirectory(files[i]); } else {files[i].delete();} } } return( path.delete() ); }

}
