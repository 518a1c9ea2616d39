/*
 * Handles the player-only command "/smartbackup backup". It kicks players standing in the
 * configured world, unloads that world with a save, and copies its folder into the plugin's data
 * folder under a date-stamped name. It then loads the world again and, if configured, appends a
 * short log. onCommand drives the run and reports each step to players with op or
 * smartbackup.admin, using copyDir for the recursive copy and logToFile for each log line. The
 * config keys "World to backup", "Enabled", "Backup type" and "Create log" steer the run, and only
 * the type "onCommand" is acted on here.
 */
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
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SmartBackupCommands implements CommandExecutor{

	/**
	 * Supplies the config and the data folder that holds both backups and logs.
	 */
	private AdventWorld plugin;
	
	public SmartBackupCommands(AdventWorld plugin){
	this.plugin = plugin;
	}
	
	/**
	 * Read from the static AdventWorld.server when the object is built, before the constructor
	 * body runs; used for the world container and to load the world back.
	 */
	private Server server = AdventWorld.server;
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args){
		Player playercommand = null;
		if(sender instanceof Player) playercommand = (Player) sender;
		// The console check comes before the command name is tested, so a console sender gets this
		// refusal for any label routed here.
		if(!(sender instanceof Player)){ 
			sender.sendMessage(ChatColor.BLUE + "[SmartBackup]" + ChatColor.RED + "Command /" + commandLabel + " cannot be run from the console!");
			return false;
		}
		if(cmd.getName().equalsIgnoreCase("smartbackup")&&args.length==1){
			if(args[0].equalsIgnoreCase("backup")){
				// Starting a run needs op or smartbackup.command, while the progress notices go
				// only to op or smartbackup.admin, so the sender may see none of them.
				if(playercommand.hasPermission("smartbackup.command")||playercommand.isOp()){
					String worldNameToBackup = plugin.getConfig().getString("World to backup");
					// Null when the world is not loaded; the folder test below still decides
					// whether a run happens, and the unload and reload steps are then skipped.
					World worldToBackup = Bukkit.getWorld(worldNameToBackup);
					File worldToBackupFolder = new File(server.getWorldContainer(),worldNameToBackup);
					Date now = new Date();
					// The stamp is day.month.year-hour.minute.second, so two runs in the same
					// second produce the same backup name and share one folder, which is the
					// "already exists" case below.
					SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy-HH.mm.ss");
					String worldNameBackup = (worldNameToBackup + "-" + format.format(now));
					// Sits directly in the data folder, beside the log files that take the same
					// base name plus ".txt".
					File worldBackupFolder = new File(plugin.getDataFolder() + File.separator + worldNameBackup);
					if(plugin.getConfig().getBoolean("Enabled")&&plugin.getConfig().getString("Backup type").equals("onCommand")){
						// Each online player in the world is kicked on his turn; the backup itself
						// is made once: on the turn of the first admin after the players in the
						// world have been kicked, so the notices reach an admin, or else on the last.
						int turnsLeft = Bukkit.getOnlinePlayers().size();
						boolean backedUp = false;
						for(Player p : Bukkit.getOnlinePlayers()){
							if(p.isOp()||p.hasPermission("smartbackup.admin")){
								p.sendMessage("");
								p.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.YELLOW + "Starting backup - on command.");
							}
							// Tested again on each player's turn; when the folder is missing every
							// online player, admin or not, gets the error and no one is kicked.
							if(worldToBackupFolder.exists()){
								if(p.getWorld().getName().equals(worldNameToBackup)){
									if(p.isOp()||p.hasPermission("smartbackup.admin")) p.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.YELLOW + "Kicking players from " + worldNameToBackup + "...");
									p.kickPlayer("The world " +  worldNameToBackup + " is backing up...");
								}
								// With three players, A (plain, in the world), B (admin,
								// elsewhere) and C, A is kicked and turnsLeft drops from 3 to 2,
								// so A's turn skips. On B's turn it drops to 1, and if the loaded
								// world's player list is then empty B runs the backup. Otherwise C
								// runs it, because the count reaches 0. Once backedUp is set, the
								// decrement is short-circuited away.
								if(backedUp || (--turnsLeft > 0 && !((p.isOp()||p.hasPermission("smartbackup.admin")) && (worldToBackup == null || worldToBackup.getPlayers().isEmpty())))) continue;
								backedUp = true;
								if(worldToBackup != null){
									if(p.isOp()||p.hasPermission("smartbackup.admin")) p.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.YELLOW + "Unloading world " + worldNameToBackup + "...");
									// Passing true saves the world before unloading, so the copy
									// holds its current state; a non-null lookup afterwards means
									// the unload was refused.
									Bukkit.getServer().unloadWorld(worldToBackup, true);
									if(Bukkit.getWorld(worldNameToBackup) == null){
										if(p.isOp()||p.hasPermission("smartbackup.admin")) p.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.YELLOW + "Successfully unloaded " + worldNameToBackup + "...");
									}else{
										// The braces after this message form a plain block, so the
										// second attempt runs whether or not the player received
										// the message.
										if(p.isOp()||p.hasPermission("smartbackup.admin")) p.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.RED + "Failed to unload " + worldNameToBackup + "... Trying again.");{
											if(Bukkit.getWorld(worldNameToBackup) != null){
												if(p.isOp()||p.hasPermission("smartbackup.admin")) p.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.YELLOW + "Unloading world " + worldNameToBackup + "...");
												Bukkit.getServer().unloadWorld(worldToBackup, true);
												if(Bukkit.getWorld(worldNameToBackup) == null){
													if(p.isOp()||p.hasPermission("smartbackup.admin")) p.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.YELLOW + "Successfully unloaded " + worldNameToBackup + "...");
												}else{
													if(p.isOp()||p.hasPermission("smartbackup.admin")) p.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.RED + "Failed to unload " + worldNameToBackup + "... Cancelling operation!");
												}
											}
										}
									}
								}
								if(!worldBackupFolder.exists()){
									if(p.isOp()||p.hasPermission("smartbackup.admin")) p.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.YELLOW + "Creating directory " + worldNameBackup + "...");
									// Only the top folder is made here; copyDir also makes any
									// missing folders with mkdirs.
									worldBackupFolder.mkdir();
									if(worldBackupFolder.exists()){
										if(p.isOp()||p.hasPermission("smartbackup.admin")) p.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.YELLOW + "Successfully created directory...");
									}else{
									if(p.isOp()||p.hasPermission("smartbackup.admin")) p.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.RED + "Failed to create directory " + worldNameBackup + "...");
									}
								}else{
									if(p.isOp()||p.hasPermission("smartbackup.admin")) p.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.YELLOW + "The directory " + worldNameBackup + " already exists...");
								}
								if(p.isOp()||p.hasPermission("smartbackup.admin")) p.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.YELLOW + "Backing up " + worldNameToBackup + "...");
								// copyDir gives false when a file could not be copied.
								boolean copied = copyDir(worldToBackupFolder, worldBackupFolder);
								if(copied && worldBackupFolder.exists()){
									if(p.isOp()||p.hasPermission("smartbackup.admin")) p.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.GREEN + "Successfully backed up " + worldNameToBackup + "...");
								}else{
									if(p.isOp()||p.hasPermission("smartbackup.admin")) p.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.RED + "Failed to backup " + worldNameToBackup + "... Trying again.");
									if(p.isOp()||p.hasPermission("smartbackup.admin")) p.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.YELLOW + "Backing up " + worldNameToBackup + "...");
									// The retry walks the whole tree again, and FileOutputStream
									// truncates files the first pass already wrote.
									copied = copyDir(worldToBackupFolder, worldBackupFolder);
									if(copied && worldBackupFolder.exists()){
										if(p.isOp()||p.hasPermission("smartbackup.admin")) p.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.GREEN + "Successfully backed up " + worldNameToBackup + "...");
									}else{
										if(p.isOp()||p.hasPermission("smartbackup.admin")) p.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.RED + "Failed to backup " + worldNameToBackup + "... Cancelling operation.");
									}
								}
								// The world unloaded for the backup is loaded again.
								if(worldToBackup != null && Bukkit.getWorld(worldNameToBackup) == null) server.createWorld(new WorldCreator(worldNameToBackup));
								if(plugin.getConfig().getBoolean("Create log")){
									// Equal to worldNameBackup, so the log file and the backup
									// folder share one base name.
									String logFileName = (worldNameToBackup + "-" + format.format(now));
									if(p.isOp()||p.hasPermission("smartbackup.admin")) p.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.YELLOW + "Creating log file " + logFileName + "...");
									String backupType =  plugin.getConfig().getString("Backup type");
									// Every line goes to the log named after this backup.
									logToFile(logFileName, "Backup ID/name: "+worldNameBackup);
									logToFile(logFileName, "Date of backup: "+format.format(now));
									logToFile(logFileName, "What triggered this backup: "+backupType);
									// Concatenation adds the Player object's string form, not only
									// its name.
									logToFile(logFileName, "Triggered by: "+playercommand);
									File saveTo = new File(plugin.getDataFolder(), logFileName + ".txt");
									// logToFile prints I/O errors instead of reporting them, so a
									// missing file is the only sign here that the writes failed.
									if(!saveTo.exists()){
										if(p.isOp()||p.hasPermission("smartbackup.admin")) p.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.RED + "Failed to create " + logFileName + "... Trying again.");
										if(p.isOp()||p.hasPermission("smartbackup.admin")) p.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.YELLOW + "Creating log file " + logFileName + "...");
										logToFile(logFileName, "Backup ID/name: "+worldNameBackup);
										logToFile(logFileName, "Date of backup: "+format.format(now));
										logToFile(logFileName, "What triggered this backup: "+backupType);
										logToFile(logFileName, "Triggered by: "+playercommand);
										if(!saveTo.exists())
											if(p.isOp()||p.hasPermission("smartbackup.admin")) p.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.RED + "Failed to create " + logFileName + "... Cancelling operation.");
									}
								}
							}else{
							p.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.RED + "Error! The world to backup doesn't exist!");
							}
						}
						// True is returned even when an unload or copy failed; the outcome reaches
						// players only through the messages above.
						return true;
					}
				}else{
					playercommand.sendMessage(ChatColor.BLUE + "[SmartBackup] " + ChatColor.RED + "Error! You don't have permission to do that!");
				}
			}
		}
		return false;
	}
	
	/**
	 * Appends one line to "<logFileName>.txt" in the data folder, creating the folder and file
	 * when missing. I/O errors are printed and not rethrown.
	 */
	public void logToFile(String logFileName, String message){
		try{
		    File dataFolder = plugin.getDataFolder();
		    if(!dataFolder.exists())
		    	dataFolder.mkdir();
		    File saveTo = new File(plugin.getDataFolder(), logFileName + ".txt");
    		if (!saveTo.exists())
    			saveTo.createNewFile();
    		// Append mode keeps lines from earlier calls; the writer is opened and closed once per
    		// line, so a log of four lines opens the file four times.
    		FileWriter fw = new FileWriter(saveTo, true);
    		PrintWriter pw = new PrintWriter(fw);
    		pw.println(message);
    		pw.flush();
    		pw.close();
		}catch (IOException e){
    			e.printStackTrace();
    		}
		}
	
	/**
	 * Copies source to target recursively and returns false at the first IOException, leaving
	 * whatever was already copied. An entry named uid.dat or session.dat at any depth, including
	 * source itself, is skipped and still counts as success. Existing target files are
	 * overwritten.
	 */
	private static boolean copyDir(File source, File target){
		try{
		// the world's uid and session lock files are not copied
		ArrayList<String> ignore = new ArrayList<String>(Arrays.asList("uid.dat", "session.dat"));
		if(!ignore.contains(source.getName()))
			if(source.isDirectory()){
				if(!target.exists())
				target.mkdirs();
				for (String file : source.list()){
					File srcFile = new File(source, file);
					File destFile = new File(target, file);
					// The first failing child ends the walk, so its later siblings are not copied.
					if(!copyDir(srcFile,destFile)) return false;
				}
			}else{
				try(InputStream in = new FileInputStream(source);
						OutputStream out = new FileOutputStream(target)){
				byte[] buffer = new byte[1024];
				int length;
				// read returns -1 at the end of the stream, ending the loop; both streams are
				// closed by the try block even when a write throws.
				while ((length = in.read(buffer)) > 0){
					out.write(buffer, 0, length);
				}
				}
			}
		}catch(IOException e){
			return false;
		}
		return true;
	}
}
