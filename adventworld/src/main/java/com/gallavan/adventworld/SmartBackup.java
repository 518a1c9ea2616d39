package com.gallavan.adventworld;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Copies the world named by "World to backup" from the server's world container into the plugin
 * data folder when the event chosen by "Backup type" fires. Progress notices go only to players
 * who are OP or have smartbackup.admin. The missing-world error goes to every online player.
 */
public class SmartBackup implements Listener {

		/**
		 * Gives the config values and the data folder that holds backups and logs.
		 */
		private AdventWorld plugin;
		public SmartBackup(AdventWorld plugin){
			this.plugin = plugin;
		}
		
		//Reference to the server
		private Server server = AdventWorld.server;

		/**
		 * Runs only when the player left the configured world, "Enabled" is true and "Backup type"
		 * is PlayerChangedWorld. If the configured world is not loaded, Bukkit.getWorld returns
		 * null, the first check fails and nothing happens. The type check calls equals on the
		 * config value, so "Backup type" must be set once the first two checks pass.
		 */
		@EventHandler
		public void onPlayerChangeWorld(PlayerChangedWorldEvent event){

			//Make a String variable with the name of the world to backup
			String worldNameToBackup = plugin.getConfig().getString("World to backup");
			
			//Make a World object of the world to backup
			World worldToBackup = Bukkit.getWorld(worldNameToBackup);
			
			//Make a File object of worldNameToBackup
			File worldToBackupFolder = new File(server.getWorldContainer(), worldNameToBackup);
			
			//This creates current date for adding to worldNameBackup
			Date now = new Date();
			// Dots stand in for colons because ':' is not allowed in Windows file names. The
			// timestamp has one-second resolution. A world named lobby gets a folder like
			// lobby-DD.MM.YYYY-HH.MM.SS, so two backups started in the same second share that
			// folder.
			SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy-HH.mm.ss"); //Format of date
			
			//This makes a variable with the name and date of the backup
			String worldNameBackup = worldNameToBackup + "-" + format.format(now);
			
			//Make a file object of worldNameBackup
			File worldBackupFolder = new File(plugin.getDataFolder() + File.separator + worldNameBackup);
			
			//Check if the player came from the world AND the backup type is "PlayerChangedWorld"
			if (event.getFrom().equals((worldToBackup)) && plugin.getConfig().getBoolean("Enabled") && plugin.getConfig().getString("Backup type").equals("PlayerChangedWorld")){
				
				//The backup is made once: on the turn of the first admin after the players in the world
				//have been kicked, so the notices reach an admin, or else on the last turn
				int turnsLeft = Bukkit.getOnlinePlayers().size();
				boolean backedUp = false;
				
				//Get a list of all online players
				for (Player player : Bukkit.getOnlinePlayers()){
					
					//If the user is OP or has the admin permission...
					if (player.isOp() || player.hasPermission("smartbackup.admin")){
						// Every online admin is told that the backup starts. The blank line sets
						// the notices apart in chat.
						player.sendMessage("");
						player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.YELLOW + "Starting backup - player changed world.");
					}
					
					//Check if the world to backup exist
					if (worldToBackupFolder.exists()){
						
						//If the world is worldToBackup kick the player
						if (player.getWorld().getName().equals(worldNameToBackup)){
							
							//Send confirmation to player that's OP or have admin permission
							if (player.isOp() || player.hasPermission("smartbackup.admin")){
								// This notice goes to the same player who is kicked on the next
								// step, so an admin sees it just before leaving.
								player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.YELLOW + "Kicking players from " + worldNameToBackup + "...");
							}
							
							//Kick the player
							player.kickPlayer("The world " + worldNameToBackup + " is backing up...");

						}
						
						//Other turns only kick
						if (backedUp || (--turnsLeft > 0 && !((player.isOp() || player.hasPermission("smartbackup.admin")) && (worldToBackup == null || worldToBackup.getPlayers().isEmpty())))){
							continue;
						}
						backedUp = true;
						
						//This unloads (turns off) the world, if it is loaded
						if (worldToBackup != null){
							
							//Send confirmation to player that's OP or have admin permission
							if (player.isOp() || player.hasPermission("smartbackup.admin")){
								player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.YELLOW + "Unloading world " + worldNameToBackup + "...");
							}
							
							//Unload world (boolean true = save)
							Bukkit.getServer().unloadWorld(worldToBackup, true);
							
							//Check if the world is unloaded
							if (Bukkit.getWorld(worldNameToBackup) == null){
								
								//Send confirmation to player that's OP or have admin permission
								if (player.isOp() || player.hasPermission("smartbackup.admin")){
									player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.YELLOW + "Successfully unloaded " + worldNameToBackup + "...");
								}
								
							} else {
								
								//Send confirmation to player that's OP or have admin permission
								if (player.isOp() || player.hasPermission("smartbackup.admin")){
									player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.RED + "Failed to unload " + worldNameToBackup + "... Trying again.");
								}
								
								//Check if the world is still loaded
								if (Bukkit.getWorld(worldNameToBackup) != null){
									
									//Send confirmation to player that's OP or have admin permission
									if (player.isOp() || player.hasPermission("smartbackup.admin")){
										player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.YELLOW + "Unloading world " + worldNameToBackup + "...");
									}
									
									//Unload world (boolean true = save)
									Bukkit.getServer().unloadWorld(worldToBackup, true);
									
									//Check if the world is unloaded
									if (Bukkit.getWorld(worldNameToBackup) == null){
										
										//Send confirmation to player that's OP or have admin permission
										if (player.isOp() || player.hasPermission("smartbackup.admin")){
											player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.YELLOW + "Successfully unloaded " + worldNameToBackup + "...");
										}

									} else {
										//Send confirmation to player that's OP or have admin permission
										if (player.isOp() || player.hasPermission("smartbackup.admin")){
											player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.RED + "Failed to unload " + worldNameToBackup + "... Cancelling operation!");
										}

									}
								}
							}
						}	
						
						//Check if the directory already exists
						if (!worldBackupFolder.exists()){
							
							//Send confirmation to player that's OP or have admin permission
							if (player.isOp() || player.hasPermission("smartbackup.admin")){
								// mkdir makes only this last level, so it fails when the plugin
								// data folder does not exist yet. In that case copyDir below makes
								// the full path with mkdirs.
								player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.YELLOW + "Creating directory " + worldNameBackup + "...");
							}
							
							//Create the world backup directory
							worldBackupFolder.mkdir();

							//Check if the directory is created
							if (!worldBackupFolder.exists()){
								
								//Send confirmation to player that's OP or have admin permission
								if (player.isOp() || player.hasPermission("smartbackup.admin")){
									player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.RED + "Failed to create directory " + worldNameBackup + "...");
								}
								
							} else {

								//Send confirmation to player that's OP or have admin permission
								if (player.isOp() || player.hasPermission("smartbackup.admin")){
									player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.YELLOW + "Successfully created directory...");
								}
								
							}
								
						} else {
							
							//Send confirmation to player that's OP or have admin permission
							if (player.isOp() || player.hasPermission("smartbackup.admin")){
								// The existing folder is reused. copyDir overwrites files of the
								// same name and leaves any others in place.
								player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.YELLOW + "The directory " + worldNameBackup + " already exists...");
							}

						}	
						
						//Send confirmation to player that's OP or have admin permission
						if (player.isOp() || player.hasPermission("smartbackup.admin")){
							// The copy runs inside the event handler, so the event does not finish
							// until every file is written.
							player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.YELLOW + "Backing up " + worldNameToBackup + "...");
						}
						
						//Copy the content from the world folder to the backup folder
						boolean copied = copyDir(worldToBackupFolder, worldBackupFolder);	

						//Check if the backup folder is created
						if (copied && worldBackupFolder.exists()){
							
							//Send confirmation to player that's OP or have admin permission
							if (player.isOp() || player.hasPermission("smartbackup.admin")){
								// Success here means that every file was copied into the folder.
								player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.GREEN + "Successfully backed up " + worldNameToBackup + "...");
							}

						} else {
							
							//Send confirmation to player
							if (player.isOp() || player.hasPermission("smartbackup.admin")){
								// Reached only when the folder is missing after a copy. The copy
								// is then run once more.
								player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.RED + "Failed to backup " + worldNameToBackup + "... Trying again.");
							}

							
							//Send confirmation to player
							if (player.isOp() || player.hasPermission("smartbackup.admin")){
								player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.YELLOW + "Backing up " + worldNameToBackup + "...");
							}
							
							//Copy the content from the world folder to the backup folder
							copied = copyDir(worldToBackupFolder, worldBackupFolder);	

							//Check if the backup folder is created
							if (copied && worldBackupFolder.exists()){
								
								//Send confirmation to player that's OP or have admin permission
								if (player.isOp() || player.hasPermission("smartbackup.admin")){
									player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.GREEN + "Successfully backed up " + worldNameToBackup + "...");
								}

							} else {
								
								//Send confirmation to player that's OP or have admin permission
								if (player.isOp() || player.hasPermission("smartbackup.admin")){
									player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.RED + "Failed to backup " + worldNameToBackup + "... Cancelling operation.");
								}
							}
						} 

						//Load the world again if it was unloaded for the backup
						if (worldToBackup != null && Bukkit.getWorld(worldNameToBackup) == null){
							server.createWorld(new WorldCreator(worldNameToBackup));
						}
						
						//Check if the config is set to allow logs
						if (plugin.getConfig().getBoolean("Create log")){
							
							//Make a String variable with the name and date for the log file
							String logFileName = worldNameToBackup + "-" + format.format(now);
							
							//Send to the player an confirmation message
							if (player.isOp() || player.hasPermission("smartbackup.admin")){
								// logFileName has the same text as worldNameBackup, so
								// the log is named after the backup folder plus .txt.
								player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.YELLOW + "Creating log file " + logFileName + "...");
							}
							
							//Save the data in a String variable
							String backupType = plugin.getConfig().getString("Backup type");
							
							//Write to log file
							logToFile(logFileName, "Backup ID/name: " + worldNameBackup);
							// Every line goes to the log named after this backup.
							logToFile(logFileName, "Date of backup: " + format.format(now));
							// Logs the configured trigger, which always matches this
							// handler's own type because the handler only runs when it
							// does.
							logToFile(logFileName, "What triggered this backup: " + backupType);
							// Logs the text that Player.toString gives for the player
							// who triggered the backup.
							logToFile(logFileName, "Triggered by: " + event.getPlayer());
							
							//Make a File object and give it the name logFileName
							File saveTo = new File(plugin.getDataFolder(), logFileName + ".txt");
							
							//Check if the log file exists
							if (!saveTo.exists()){
								
								//Send to the player an confirmation message
								if (player.isOp() || player.hasPermission("smartbackup.admin")){
									player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.RED + "Failed to create " + logFileName + "... Trying again.");
								}
								
								//Send to the player an confirmation message
								if (player.isOp() || player.hasPermission("smartbackup.admin")){
									player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.YELLOW + "Creating log file " + logFileName + "...");
								}
								
								//Write to log file
								logToFile(logFileName, "Backup ID/name: " + worldNameBackup);
								// A second round appends the same four lines again.
								logToFile(logFileName, "Date of backup: " + format.format(now));
								logToFile(logFileName, "What triggered this backup: " + backupType);
								logToFile(logFileName, "Triggered by: " + event.getPlayer());
								
								//Check if the log file exists
								if (!saveTo.exists()){ 
									
									// Send to the player an confirmation message
									if (player.isOp() || player.hasPermission("smartbackup.admin")){
										player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.RED + "Failed to create " + logFileName + "... Cancelling operation.");
									}
								}
							}
						}
					} else {

						//Send an confirmation message
						player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.RED + "Error! The world to backup doesn't exist!");
					}
				}
			}
		}
		
		/**
		 * Runs when a player quits while in the configured world, with "Enabled" true and "Backup
		 * type" set to PlayerQuitServer. The same rules on an unloaded world and a missing "Backup
		 * type" as in the world-change handler apply.
		 */
		@EventHandler
		public void onPlayerQuit(PlayerQuitEvent event){

			//Make a Player object of the player
			Player playerquit = event.getPlayer();
			
			//Make a String variable with the name of the world to backup
			String worldNameToBackup = plugin.getConfig().getString("World to backup");
			
			//Make a World object of the world to backup
			World worldToBackup = Bukkit.getWorld(worldNameToBackup);
			
			//Make a File object of worldNameToBackup
			File worldToBackupFolder = new File(server.getWorldContainer(), worldNameToBackup);
			
			//This creates current date for adding to worldNameBackup
			Date now = new Date();
			SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy-HH.mm.ss"); //Format of date
			
			//This makes a variable with the name and date of the backup
			String worldNameBackup = worldNameToBackup + "-" + format.format(now);
			
			//Make a file object of worldNameBackup
			File worldBackupFolder = new File(plugin.getDataFolder() + File.separator + worldNameBackup);
			
			//Check if the player is in the world AND the backup type is "PlayerQuitServer"
			if (playerquit.getWorld().equals((worldToBackup)) && plugin.getConfig().getBoolean("Enabled") && plugin.getConfig().getString("Backup type").equals("PlayerQuitServer")){
				
				//The backup is made once: on the turn of the first admin after the players in the world
				//have been kicked, so the notices reach an admin, or else on the last turn
				int turnsLeft = Bukkit.getOnlinePlayers().size();
				boolean backedUp = false;
				
				//Get a list of all online players
				for (Player player : Bukkit.getOnlinePlayers()){
					
					//If the user is OP or has the admin permission...
					if (player.isOp() || player.hasPermission("smartbackup.admin")){
						player.sendMessage("");
						player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.YELLOW + "Starting backup - player quit server.");
					}
					
					//Check if the world to backup exist
					if (worldToBackupFolder.exists()){
						
						//If the world is worldToBackup kick the player
						if (player.getWorld().getName().equals(worldNameToBackup)){
							
							//Send confirmation to player that's OP or have admin permission
							if (player.isOp() || player.hasPermission("smartbackup.admin")){
								player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.YELLOW + "Kicking players from " + worldNameToBackup + "...");
							}
							
							//Kick the player
							player.kickPlayer("The world " + worldNameToBackup + " is backing up...");
						}
						
						//Other turns only kick
						if (backedUp || (--turnsLeft > 0 && !((player.isOp() || player.hasPermission("smartbackup.admin")) && (worldToBackup == null || worldToBackup.getPlayers().isEmpty())))){
							continue;
						}
						backedUp = true;

						//This unloads (turns off) the world
						if (worldToBackup.equals(null)){
							
							//Send confirmation to player that's OP or have admin permission
							if (player.isOp() || player.hasPermission("smartbackup.admin")){
								player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.YELLOW + "Unloading world " + worldNameToBackup + "...");
							}
							
							//Unload world (boolean true = save)
							Bukkit.getServer().unloadWorld(worldToBackup, true);
							
							//Check if the world is unloaded
							if (worldToBackup.equals(null)){
								
								//Send confirmation to player that's OP or have admin permission
								if (player.isOp() || player.hasPermission("smartbackup.admin")){
									player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.YELLOW + "Successfully unloaded " + worldNameToBackup + "...");
								}
								
							} else {
								
								//Send confirmation to player that's OP or have admin permission
								if (player.isOp() || player.hasPermission("smartbackup.admin")){
									player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.RED + "Failed to unload " + worldNameToBackup + "... Trying again.");
								}

								//Check if the world null
								if (worldToBackup.equals(null)){
									
									//Send confirmation to player that's OP or have admin permission
									if (player.isOp() || player.hasPermission("smartbackup.admin")){
										player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.YELLOW + "Unloading world " + worldNameToBackup + "...");
									}
									
									//Unload world (boolean true = save)
									Bukkit.getServer().unloadWorld(worldToBackup, true);
									
									//Check if the world is unloaded
									if (worldToBackup.equals(null)){
										
										//Send confirmation to player that's OP or have admin permission
										if (player.isOp() || player.hasPermission("smartbackup.admin")){
											player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.YELLOW + "Successfully unloaded " + worldNameToBackup + "...");
										}
										
									} else {
										//Send confirmation to player that's OP or have admin permission
										if (player.isOp() || player.hasPermission("smartbackup.admin")){
											player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.RED + "Failed to unload " + worldNameToBackup + "... Cancelling operation!");
										}
										
									}
								}
							}
						}	
						
						//Check if the directory already exists
						if (!worldBackupFolder.exists()){
							
							//Send confirmation to player that's OP or have admin permission
							if (player.isOp() || player.hasPermission("smartbackup.admin")){
								player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.YELLOW + "Creating directory " + worldNameBackup + "...");
							}
							
							//Create the world backup directory
							worldBackupFolder.mkdir();

							//Check if the directory is created
							if (!worldBackupFolder.exists()){
								
								//Send confirmation to player that's OP or have admin permission
								if (player.isOp() || player.hasPermission("smartbackup.admin")){
									player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.RED + "Failed to create directory " + worldNameBackup + "...");
								}
								
							} else {

								//Send confirmation to player that's OP or have admin permission
								if (player.isOp() || player.hasPermission("smartbackup.admin")){
									player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.YELLOW + "Successfully created directory...");
								}
								
							}
								
						} else {
							
							//Send confirmation to player
							if (player.isOp() || player.hasPermission("smartbackup.admin")){
								player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.YELLOW + "The directory " + worldNameBackup + " already exists...");
							}

						}	
						
						//Send confirmation to player
						if (player.isOp() || player.hasPermission("smartbackup.admin")){
							player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.YELLOW + "Backing up " + worldNameToBackup + "...");
						}
						
						//Copy the content from the world folder to the backup folder
						boolean copied = copyDir(worldToBackupFolder, worldBackupFolder);	

						//Check if the backup folder is created
						if (copied && worldBackupFolder.exists()){
							
							//Send confirmation to player that's OP or have admin permission
							if (player.isOp() || player.hasPermission("smartbackup.admin")){
								player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.GREEN + "Successfully backed up " + worldNameToBackup + "...");
							}

						} else {
							
							//Send confirmation to player that's OP or have admin permission
							if (player.isOp() || player.hasPermission("smartbackup.admin")){
								player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.RED + "Failed to backup " + worldNameToBackup + "... Trying again.");
							}

							
							//Send confirmation to player that's OP or have admin permission
							if (player.isOp() || player.hasPermission("smartbackup.admin")){
								player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.YELLOW + "Backing up " + worldNameToBackup + "...");
							}
							
							//Copy the content from the world folder to the backup folder
							copied = copyDir(worldToBackupFolder, worldBackupFolder);	

							//Check if the backup folder is created
							if (copied && worldBackupFolder.exists()){
								
								//Send confirmation to player that's OP or have admin permission
								if (player.isOp() || player.hasPermission("smartbackup.admin")){
									player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.GREEN + "Successfully backed up " + worldNameToBackup + "...");
								}

							} else {
								
								//Send confirmation to player that's OP or have admin permission
								if (player.isOp() || player.hasPermission("smartbackup.admin")){
									player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.RED + "Failed to backup " + worldNameToBackup + "... Cancelling operation.");
								}
							}
						} 

						//Check if the config is set to allow logs
						if (plugin.getConfig().getBoolean("Create log")){
							
							//Make a String variable with the name and date for the log file
							String logFileName = worldNameToBackup + "-" + format.format(now);
							
							//Send to the player an confirmation message
							if (player.isOp() || player.hasPermission("smartbackup.admin")){
								player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.YELLOW + "Creating log file " + logFileName + "...");
							}
							
							//Save the data in a String variable
							String backupType = plugin.getConfig().getString("Backup type");
							
							//Write to log file
							logToFile(logFileName, "Backup ID/name: " + worldNameBackup);
							logToFile(logFileName, "Date of backup: " + format.format(now));
							logToFile(logFileName, "What triggered this backup: " + backupType);
							logToFile(logFileName, "Triggered by: " + playerquit);
							
							//Make a File object and give it the name logFileName
							File saveTo = new File(plugin.getDataFolder(), logFileName + ".txt");
							
							//Check if the log file exists
							if (!saveTo.exists()){
								
								//Send to the player an confirmation message
								if (player.isOp() || player.hasPermission("smartbackup.admin")){
									player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.RED + "Failed to create " + logFileName + "... Trying again.");
								}
								
								//Send to the player an confirmation message
								if (player.isOp() || player.hasPermission("smartbackup.admin")){
									player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.YELLOW + "Creating log file " + logFileName + "...");
								}
								
								//Write to log file
								logToFile(logFileName, "Backup ID/name: " + worldNameBackup);
								logToFile(logFileName, "Date of backup: " + format.format(now));
								logToFile(logFileName, "What triggered this backup: " + backupType);
								logToFile(logFileName, "Triggered by: " + playerquit);
								
								//Check if the log file exists
								if (!saveTo.exists()){ 
									
									// Send to the player an confirmation message
									if (player.isOp() || player.hasPermission("smartbackup.admin")){
										player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.RED + "Failed to create " + logFileName + "... Cancelling operation.");
									}
								}
							}
						}
					} else {

						//Send an confirmation message
						player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.RED + "Error! The world to backup doesn't exist!");
					}
				}
			}
		}
		
		/**
		 * Runs when a player joins into the configured world, with "Enabled" true and "Backup
		 * type" set to PlayerJoinServer. The same rules as in the world-change handler apply.
		 */
		@EventHandler
		public void onPlayerJoin(PlayerJoinEvent event){

			//Make a Player object of the player
			Player playerjoin = event.getPlayer();
			
			//Make a String variable with the name of the world to backup
			String worldNameToBackup = plugin.getConfig().getString("World to backup");
			
			//Make a World object of the world to backup
			World worldToBackup = Bukkit.getWorld(worldNameToBackup);
			
			//Make a File object of worldNameToBackup
			File worldToBackupFolder = new File(server.getWorldContainer(), worldNameToBackup);
			
			//This creates current date for adding to worldNameBackup
			Date now = new Date();
			SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy-HH.mm.ss"); //Format of date
			
			//This makes a variable with the name and date of the backup
			String worldNameBackup = worldNameToBackup + "-" + format.format(now);
			
			//Make a file object of worldNameBackup
			File worldBackupFolder = new File(plugin.getDataFolder() + File.separator + worldNameBackup);
			
			//Check if the player is in the world AND the backup type is "PlayerJoinServer"
			if (playerjoin.getWorld().equals((worldToBackup)) && plugin.getConfig().getBoolean("Enabled") && plugin.getConfig().getString("Backup type").equals("PlayerJoinServer")){
				
				//The backup is made once: on the turn of the first admin after the players in the world
				//have been kicked, so the notices reach an admin, or else on the last turn
				int turnsLeft = Bukkit.getOnlinePlayers().size();
				boolean backedUp = false;
				
				//Get a list of all online players
				for (Player player : Bukkit.getOnlinePlayers()){
					
					//If the user is OP or has the admin permission...
					if (player.isOp() || player.hasPermission("smartbackup.admin")){
						player.sendMessage("");
						player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.YELLOW + "Starting backup - player joined server.");
					}
					
					//Check if the world to backup exist
					if (worldToBackupFolder.exists()){
						
						//If the world is worldToBackup kick the player
						if (player.getWorld().getName().equals(worldNameToBackup)){
							
							//Send confirmation to player that's OP or have admin permission
							if (player.isOp() || player.hasPermission("smartbackup.admin")){
								player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.YELLOW + "Kicking players from " + worldNameToBackup + "...");
							}
							
							//Kick the player
							player.kickPlayer("The world " + worldNameToBackup + " is backing up...");
						}
						
						//Other turns only kick
						if (backedUp || (--turnsLeft > 0 && !((player.isOp() || player.hasPermission("smartbackup.admin")) && (worldToBackup == null || worldToBackup.getPlayers().isEmpty())))){
							continue;
						}
						backedUp = true;

						//This unloads (turns off) the world, if it is loaded
						if (worldToBackup != null){
							
							//Send confirmation to player that's OP or have admin permission
							if (player.isOp() || player.hasPermission("smartbackup.admin")){
								player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.YELLOW + "Unloading world " + worldNameToBackup + "...");
							}
							
							//Unload world (boolean true = save)
							Bukkit.getServer().unloadWorld(worldToBackup, true);
							
							//Check if the world is unloaded
							if (Bukkit.getWorld(worldNameToBackup) == null){
								
								//Send confirmation to player that's OP or have admin permission
								if (player.isOp() || player.hasPermission("smartbackup.admin")){
									player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.YELLOW + "Successfully unloaded " + worldNameToBackup + "...");
								}
								
							} else {
								
								//Send confirmation to player that's OP or have admin permission
								if (player.isOp() || player.hasPermission("smartbackup.admin")){
									player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.RED + "Failed to unload " + worldNameToBackup + "... Trying again.");
								}

								//Check if the world is still loaded
								if (Bukkit.getWorld(worldNameToBackup) != null){
									
									//Send confirmation to player that's OP or have admin permission
									if (player.isOp() || player.hasPermission("smartbackup.admin")){
										player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.YELLOW + "Unloading world " + worldNameToBackup + "...");
									}
									
									//Unload world (boolean true = save)
									Bukkit.getServer().unloadWorld(worldToBackup, true);
									
									//Check if the world is unloaded
									if (Bukkit.getWorld(worldNameToBackup) == null){
										
										//Send confirmation to player that's OP or have admin permission
										if (player.isOp() || player.hasPermission("smartbackup.admin")){
											player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.YELLOW + "Successfully unloaded " + worldNameToBackup + "...");
										}
										
									} else {
										//Send confirmation to player that's OP or have admin permission
										if (player.isOp() || player.hasPermission("smartbackup.admin")){
											player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.RED + "Failed to unload " + worldNameToBackup + "... Cancelling operation!");
										}
										
									}
								}
							}
						}	
						
						//Check if the directory already exists
						if (!worldBackupFolder.exists()){
							
							//Send confirmation to player that's OP or have admin permission
							if (player.isOp() || player.hasPermission("smartbackup.admin")){
								player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.YELLOW + "Creating directory " + worldNameBackup + "...");
							}
							
							//Create the world backup directory
							worldBackupFolder.mkdir();

							//Check if the directory is created
							if (!worldBackupFolder.exists()){
								
								//Send confirmation to player that's OP or have admin permission
								if (player.isOp() || player.hasPermission("smartbackup.admin")){
									player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.RED + "Failed to create directory " + worldNameBackup + "...");
								}
								
							} else {

								//Send confirmation to player that's OP or have admin permission
								if (player.isOp() || player.hasPermission("smartbackup.admin")){
									player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.YELLOW + "Successfully created directory...");
								}
								
							}
								
						} else {
							
							//Send confirmation to player
							if (player.isOp() || player.hasPermission("smartbackup.admin")){
								player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.YELLOW + "The directory " + worldNameBackup + " already exists...");
							}

						}	
						
						//Send confirmation to player
						if (player.isOp() || player.hasPermission("smartbackup.admin")){
							player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.YELLOW + "Backing up " + worldNameToBackup + "...");
						}
						
						//Copy the content from the world folder to the backup folder
						boolean copied = copyDir(worldToBackupFolder, worldBackupFolder);	

						//Check if the backup folder is created
						if (copied && worldBackupFolder.exists()){
							
							//Send confirmation to player that's OP or have admin permission
							if (player.isOp() || player.hasPermission("smartbackup.admin")){
								player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.GREEN + "Successfully backed up " + worldNameToBackup + "...");
							}

						} else {
							
							//Send confirmation to player that's OP or have admin permission
							if (player.isOp() || player.hasPermission("smartbackup.admin")){
								player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.RED + "Failed to backup " + worldNameToBackup + "... Trying again.");
							}

							
							//Send confirmation to player that's OP or have admin permission
							if (player.isOp() || player.hasPermission("smartbackup.admin")){
								player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.YELLOW + "Backing up " + worldNameToBackup + "...");
							}
							
							//Copy the content from the world folder to the backup folder
							copied = copyDir(worldToBackupFolder, worldBackupFolder);	

							//Check if the backup folder is created
							if (copied && worldBackupFolder.exists()){
								
								//Send confirmation to player that's OP or have admin permission
								if (player.isOp() || player.hasPermission("smartbackup.admin")){
									player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.GREEN + "Successfully backed up " + worldNameToBackup + "...");
								}

							} else {
								
								//Send confirmation to player that's OP or have admin permission
								if (player.isOp() || player.hasPermission("smartbackup.admin")){
									player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.RED + "Failed to backup " + worldNameToBackup + "... Cancelling operation.");
								}
							}
						} 

						//Load the world again if it was unloaded for the backup
						if (worldToBackup != null && Bukkit.getWorld(worldNameToBackup) == null){
							server.createWorld(new WorldCreator(worldNameToBackup));
						}
						
						//Check if the config is set to allow logs
						if (plugin.getConfig().getBoolean("Create log")){
							
							//Make a String variable with the name and date for the log file
							String logFileName = worldNameToBackup + "-" + format.format(now);
							
							//Send to the player an confirmation message
							if (player.isOp() || player.hasPermission("smartbackup.admin")){
								player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.YELLOW + "Creating log file " + logFileName + "...");
							}
							
							//Save the data in a String variable
							String backupType = plugin.getConfig().getString("Backup type");
							
							//Write to log file
							logToFile(logFileName, "Backup ID/name: " + worldNameBackup);
							logToFile(logFileName, "Date of backup: " + format.format(now));
							logToFile(logFileName, "What triggered this backup: " + backupType);
							logToFile(logFileName, "Triggered by: " + playerjoin);
							
							//Make a File object and give it the name logFileName
							File saveTo = new File(plugin.getDataFolder(), logFileName + ".txt");
							
							//Check if the log file exists
							if (!saveTo.exists()){
								
								//Send to the player an confirmation message
								if (player.isOp() || player.hasPermission("smartbackup.admin")){
									player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.RED + "Failed to create " + logFileName + "... Trying again.");
								}
								
								//Send to the player an confirmation message
								if (player.isOp() || player.hasPermission("smartbackup.admin")){
									player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.YELLOW + "Creating log file " + logFileName + "...");
								}
								
								//Write to log file
								logToFile(logFileName, "Backup ID/name: " + worldNameBackup);
								logToFile(logFileName, "Date of backup: " + format.format(now));
								logToFile(logFileName, "What triggered this backup: " + backupType);
								logToFile(logFileName, "Triggered by: " + playerjoin);
								
								//Check if the log file exists
								if (!saveTo.exists()){ 
									
									// Send to the player an confirmation message
									if (player.isOp() || player.hasPermission("smartbackup.admin")){
										player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.RED + "Failed to create " + logFileName + "... Cancelling operation.");
									}
								}
							}
						}
					} else {

						//Send an confirmation message
						player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.RED + "Error! The world to backup doesn't exist!");
					}
				}
			}
		}
	/**
	 * Appends one line to <logFileName>.txt in the plugin data folder, so every line of one backup
	 * goes to the log named after that backup.
	 */
	public void logToFile(String logFileName, String message){

		// An IOException is printed and not rethrown, so callers cannot tell the line was lost.
		// The data folder is made with mkdir, which creates only its last level.
		try{
			//Make a File object of the plugin data folder
			File dataFolder = plugin.getDataFolder();
			
			//Check if the plugin data folder exists
			if(!dataFolder.exists()){
				
				//If the data folder don't exist create it
				dataFolder.mkdir();
			}
			
			//Make a File object and give it the name logFileName
			File saveTo = new File(plugin.getDataFolder(), logFileName + ".txt");
			
			//Check if the log file exists
			if (!saveTo.exists()){
				
				//If the log file don't exist create it
				saveTo.createNewFile();
			}
			
			//Make a FileWriter object to append to the log file
			FileWriter fw = new FileWriter(saveTo, true);
			
			//Make a PrintWriter object on top of the FileWriter
			PrintWriter pw = new PrintWriter(fw);

			//Write the contents of message in the log file
			pw.println(message);
			
			//Flush the stream
			pw.flush();
			
			//Close PrintWriter
			pw.close();
		}catch (IOException e){
			
			//If any errors happens print the error
			e.printStackTrace();
		}
	}	
	
	//Recursively copy a file or directory
	private static boolean copyDir(File source, File target){
		// Copies source to target recursively. Any entry named uid.dat or session.dat is skipped
		// at every depth, whether it is a file or a directory. An IOException ends the copy and
		// gives false, so the caller can tell that a file was missed.
		try{
			//Array list with all files that I don't want the system to backup
			ArrayList<String> ignore = new ArrayList<String>(Arrays.asList("uid.dat", "session.dat"));

			//If the file isn't uid.dat or session.dat
			if (!ignore.contains(source.getName())){
				
				//If the file is a directory run again on target directory
				if(source.isDirectory()){
					
					//If the directory dosn't exits make the directory
					if(!target.exists()){
						//Make directory
						target.mkdirs();
					}
					
					//Make a String array of file names in the directory
					String[] files = source.list();
					
					//Make a loop for copy every file in a folder
					for (String file : files){
						
						//Make a file object "srcFile" of the source folder
						File srcFile = new File(source, file);
						
						//Make a file object "destFile" of the destination/target/copy folder
						File destFile = new File(target, file);
						
						//Run "copyDir" against srcFile and destFile
						if (!copyDir(srcFile, destFile)){
							return false;
						}
					}
				} else{
					
					//Make a input stream "in" and read the content of the source file, and a output stream
					//"out" and write the content to the destination/target/copy file; both close at the end
					try (InputStream in = new FileInputStream(source);
							OutputStream out = new FileOutputStream(target)){
				
					//Make a buffer of 1024 bytes
					byte[] buffer = new byte[1024];
					
					//Make a interger lenth
					int length;
					
					//This runs in loop while bytes are read
					while ((length = in.read(buffer)) > 0){
						
						//Write the read content on out stream
						out.write(buffer, 0, length);
					}
					}
				}
			}
		} catch(IOException e){
			//Errors end the copy
			return false;
		}
		return true;
	}
}
