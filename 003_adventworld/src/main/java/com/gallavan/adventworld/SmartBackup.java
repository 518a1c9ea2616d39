package com.gallavan.adventworld;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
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

public class SmartBackup implements Listener {
	private AdventWorld plugin;
	  public SmartBackup(AdventWorld plugin) {
	        this.plugin = plugin;
	    }
	
	/**
	 * Read from the static AdventWorld.server when the object is built, so that field must be set
	 * before this listener is created.
	 */
	private Server server = AdventWorld.server; 
	
	@EventHandler
	public void onPlayerChangeWorld(PlayerChangedWorldEvent event) {
		String worldNameToBackup = plugin.getConfig().getString("World to backup");
	    World worldToBackup = Bukkit.getWorld(worldNameToBackup);
	    // Resolved under the world container whether or not the world is loaded. Whether this
	    // folder exists, not whether the world is loaded, decides if a backup runs.
	    File worldToBackupFolder = new File(server.getWorldContainer(), worldNameToBackup);
	    
	    Date now = new Date();
	    SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy-HH.mm.ss");
	    // The timestamp is day.month.year-hour.minute.second, with no colons. Two backups in the
	    // same second get the same folder name.
	    String worldNameBackup = worldNameToBackup + "-" + format.format(now);
	    // Backups go under the plugin's data folder, not next to the live world.
	    File worldBackupFolder = new File(plugin.getDataFolder() + File.separator + worldNameBackup);
	    
		// Runs only when a player has just left the configured world, the plugin is enabled and
		// the backup type is exactly "PlayerChangedWorld". If that world isn't loaded, getWorld
		// returns null and this never matches.
		if (event.getFrom().equals(worldToBackup) && plugin.getConfig().getBoolean("Enabled") && plugin.getConfig().getString("Backup type").equals("PlayerChangedWorld")) {
			// Each online player in the world is kicked on his turn; the backup is made once: on the
			// turn of the first admin after the kicks, or else on the last. Only ops and holders of
			// smartbackup.admin see the progress messages.
			int turnsLeft = Bukkit.getOnlinePlayers().size();
			boolean backedUp = false;
			for (Player player : Bukkit.getOnlinePlayers()) {
				if (player.isOp() || player.hasPermission("smartbackup.admin")) {
					player.sendMessage("");
					player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.YELLOW + "Starting backup - player changed world.");
				}
			  if (worldToBackupFolder.exists()) {
				  if (player.getWorld().getName().equals(worldNameToBackup)) {
					  if (player.isOp() || player.hasPermission("smartbackup.admin")) {
						  player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.YELLOW + "Kicking players from " + worldNameToBackup + "...");
					  }
			          // Anyone still in the configured world is kicked before its folder is
			          // copied.
			          player.kickPlayer("The world " + worldNameToBackup + " is backing up..."); //kick player if in world to backup
				  }
				  if (backedUp || (--turnsLeft > 0 && !((player.isOp() || player.hasPermission("smartbackup.admin")) && (worldToBackup == null || worldToBackup.getPlayers().isEmpty())))) {
					  continue; //other turns only kick
				  }
				  backedUp = true;
			    if (worldToBackup != null) { //if the world is loaded
			    	if (player.isOp() || player.hasPermission("smartbackup.admin")) {
			    		player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.YELLOW + "Unloading world " + worldNameToBackup + "..."); //print unloading world
			        }  
			    	Bukkit.getServer().unloadWorld(worldToBackup, true); //unload world
			    	if (Bukkit.getWorld(worldNameToBackup) == null) { //if the world is unloaded
			    		if (player.isOp() || player.hasPermission("smartbackup.admin")) {
			    			player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.YELLOW + "Successfully unloaded " + worldNameToBackup + "..."); //print that world was succesfully unloaded
			    	    }
			    	} else { //if the world wasn't unloaded...
			    		if (player.isOp() || player.hasPermission("smartbackup.admin")) {
			    			player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.RED + "Failed to unload " + worldNameToBackup + "... Trying again."); //print that world wasn't unloaded, try again
			    	    }  
			    		if (Bukkit.getWorld(worldNameToBackup) != null) { //if the world is still loaded
			    			if (player.isOp() || player.hasPermission("smartbackup.admin")) {
			    				player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.YELLOW + "Unloading world " + worldNameToBackup + "..."); //print unloading world
			    	    	}
			    			Bukkit.getServer().unloadWorld(worldToBackup, true); //unload world
			    			if (Bukkit.getWorld(worldNameToBackup) == null) { //if the world is unloaded
			    				if (player.isOp() || player.hasPermission("smartbackup.admin")) {
			    					player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.YELLOW + "Successfully unloaded " + worldNameToBackup + "..."); //print that world was succesfully unloaded
			    	    	    }
			    			} else { //if the world wasn't unloaded...
			    				if (player.isOp() || player.hasPermission("smartbackup.admin")) {
			    					player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.RED + "Failed to unload " + worldNameToBackup + "... Cancelling operation!"); //print that world wasn't unloaded, cancel
			    	    	    }  
			    			}
			    		}
			    	}
			    }
			    // mkdir creates only the last level, so the plugin data folder must already exist.
			    if (!worldBackupFolder.exists()) { //if directory doesn't exist
			    	if (player.isOp() || player.hasPermission("smartbackup.admin")) {
			    		player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.YELLOW + "Creating directory " + worldNameBackup + "..."); //print creating directory
			    	}
			    	worldBackupFolder.mkdir(); //creates the directory
			        if (!worldBackupFolder.exists()) { //if not created
			        	if (player.isOp() || player.hasPermission("smartbackup.admin")) {
			        		player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.RED + "Failed to create directory " + worldNameBackup + "..."); //print failed to create directory
			        	}
			        } else { //if created
			        	if (player.isOp() || player.hasPermission("smartbackup.admin")) {
			        		player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.YELLOW + "Successfully created directory..."); //print created directory successfully
			        	}
			        }
			    } else { //if directory already exists
			    	if (player.isOp() || player.hasPermission("smartbackup.admin")) {
			    		player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.YELLOW + "The directory " + worldNameBackup + " already exists..."); //print directory already exists
			    	}
			  	}
			    if (player.isOp() || player.hasPermission("smartbackup.admin")) {
			    	player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.YELLOW + "Backing up " + worldNameToBackup + "..."); //print backing up
			  	}
			  	boolean copied = copyDir(worldToBackupFolder, worldBackupFolder); //backup world
			  	// Success here means that every file was copied into the target folder.
			  	if (copied && worldBackupFolder.exists()) { //if backed up
			  		if (player.isOp() || player.hasPermission("smartbackup.admin")) {
			  			player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.GREEN + "Successfully backed up " + worldNameToBackup + "..."); //print backed up
			  	    }
			  	} else { //if not backed up
			  		if (player.isOp() || player.hasPermission("smartbackup.admin")) {
			  			player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.RED + "Failed to backup " + worldNameToBackup + "... Trying again."); //print failed
			  	    }     
			  		if (player.isOp() || player.hasPermission("smartbackup.admin")) {
			  			player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.YELLOW + "Backing up " + worldNameToBackup + "..."); //print backing up
			  	    }
			  		copied = copyDir(worldToBackupFolder, worldBackupFolder); //backup world
			  		if (copied && worldBackupFolder.exists()) { //if backed up...
			  			if (player.isOp() || player.hasPermission("smartbackup.admin")) {
			  				player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.GREEN + "Successfully backed up " + worldNameToBackup + "..."); //print backed up
			  	        }
			  		} else { //if not backed up...
			  			if (player.isOp() || player.hasPermission("smartbackup.admin")) {
			  				player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.RED + "Failed to backup " + worldNameToBackup + "... Cancelling operation."); //print failed (again)
			  	        }
			  		}
			  	}
			  	if (worldToBackup != null && Bukkit.getWorld(worldNameToBackup) == null) { //if the world was unloaded
			  		server.createWorld(new WorldCreator(worldNameToBackup)); //load it again
			  	}
			  } else { //if world doesn't exist
				  // Sent to every online player, regardless of permission.
				  player.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.RED + "Error! The world to backup doesn't exist!");
			  }
			}
		}
	}
	
	/**
	 * Recursively copies source into target. Any file or folder named uid.dat or session.dat is
	 * skipped at every depth. Any IOException ends the copy and gives false.
	 */
	private static boolean copyDir(File source, File target) {
	    try {
	        ArrayList<String> ignore = new ArrayList<>(
	                Arrays.asList("uid.dat", "session.dat"));
	        // The check matches by name alone, so a folder with one of these names is skipped
	        // along with its contents.
	        if (!ignore.contains(source.getName())) {
	            if (source.isDirectory()) {
	                if (!target.exists())
	                    target.mkdirs();
	                String files[] = source.list();
	                for (String file : files) {
	                  File srcFile = new File(source, file);
	                  File destFile = new File(target, file);
	                  if (!copyDir(srcFile, destFile)) return false;
	                }
	            } else {
	              try (InputStream in = new FileInputStream(source);
	                      OutputStream out = new FileOutputStream(target)) {

	              // Copies in 1 KB chunks until read returns end of stream.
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

}
