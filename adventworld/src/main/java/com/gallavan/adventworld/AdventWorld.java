/*
 * Plugin entry point: on enable it loads config.yml, copying the bundled default first if it is
 * absent, and records a per-world integer from it. It then logs update, backup and stability
 * notices and binds the commands and event listeners. Its own two join handlers tell admins or ops
 * about a newer release and SmartBackup status, and give one fixed player name a display prefix.
 * The static server and world_rests fields let other classes reach shared state without the plugin
 * instance.
 */
package com.gallavan.adventworld;

import java.io.File;
import java.util.HashMap;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Effect;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class AdventWorld extends JavaPlugin implements Listener {

	//Logging
	protected UpdateChecker updateChecker;
	protected Logger log;
	//Server
	public static Server server;
	//Configuration
	ConfigurationSection worlds;
	public static String prefix;
	//World
	public static HashMap<World, Integer> world_rests = new HashMap<World, Integer>();

	public void onEnable() {
		
		this.log = this.getLogger();
		// Kept in a static field so other classes can reach the server without the plugin
		// instance.
		server = getServer();
		
		//Config
		File config_file = new File(this.getDataFolder(), "config.yml");
		if (!config_file.exists()) {
			
			this.saveResource("config.yml", false);
	        this.saveDefaultConfig();
			
		}		
		// this.config is a separate YamlConfiguration read from the same file, while getConfig()
		// is JavaPlugin's own copy; loadConf uses both.
		this.config = YamlConfiguration.loadConfiguration(config_file);
		this.loadConf();
				
		//Plugin name and version query
		PluginDescriptionFile pdf = this.getDescription();
		
		//Success
		this.getLogger().info("Version " + pdf.getVersion() + " has been enabled.");
		
		//Update checker
		if (this.getConfig().getBoolean("Update Notify") == true) {
		this.updateChecker = new UpdateChecker(this, "http://dev.bukkit.org/server-mods/adventworld-core/files.rss");
							
		// This startup check runs only when Update Notify is true, and its warnings go to the
		// console, not to players.
		if (this.updateChecker.updateNeeded()) {
			
			this.log.warning("A new version is available: " + this.updateChecker.getVersion());
			this.log.warning("It is recommended you have the latest version");
			this.log.warning("Get the update here:");
			this.log.warning("http://dev.bukkit.org/server-mods/adventworld-core/");			
			
		  	}
		
		}
		
		//SmartBackup status query
		if (this.getConfig().getBoolean("Enabled") == true) {
			
			String backupType = this.getConfig().getString("Backup type");
			this.log.info("SmartBackup is enabled with " + backupType + ".");
			
		}
		
		//Warning for release builds
		if (this.getConfig().getBoolean("Update Notify") == true) {
			
			// Exactly one of this pair and the next runs, since the flag is either true or false;
			// they differ only in asking to keep or to turn on Update Notify.
			this.log.warning("This release build may have an unstable method for resetting worlds!" +
				" This will be fixed in the next development build." +
				" Please keep update notify enabled in the config for a" +
				" safer build update...");
			
		}
		
		if (this.getConfig().getBoolean("Update Notify") == false) {
			
			this.log.warning("This release build may have an unstable method for resetting worlds!" +
				" This will be fixed in the next development build." +
				" Please switch update notify to enabled in the config for a" +
				" safer build update...");
			
		}
		
		//Command Executors
		getCommand("adventworld").setExecutor(new Commands(this));
		getCommand("join").setExecutor(new Commands(this));
		getCommand("smartbackup").setExecutor(new SmartBackupCommands(this));
		//Event Registers
		Bukkit.getPluginManager().registerEvents(this, this);
		// The plugin itself is registered above for its two join handlers; each listener below
		// receives this plugin so it can read config and shared state.
		final PluginManager manager = this.getServer().getPluginManager();
		manager.registerEvents(new ResetWorld(this), this);
		manager.registerEvents(new ResetWorld2(this), this);
		manager.registerEvents(new ResetWorld3(this), this);
		manager.registerEvents(new CheckWorldItem(this), this);
		manager.registerEvents(new MaxPlayerSize(this), this);
		manager.registerEvents(new OnJoin(this), this);
		manager.registerEvents(new SmartBackup(this), this);
		manager.registerEvents(new OnQuit(this), this);
		manager.registerEvents(new WorldJoinMessage(this), this);
		manager.registerEvents(new FixOnlineList(this), this);
		
	}
	
	/**
	 * Only logs the version; no state is saved or cleared here.
	 */
	public void onDisable() {
		
		//Version
		PluginDescriptionFile pdf = this.getDescription();
		
		//Log disable
		this.getLogger().info("Version " + pdf.getVersion() + " has been disabled.");
	}
	
	//Update (when player joins)
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent event) {
		
		if (this.getConfig().getBoolean("Update Notify") == true) {	
		
		// A fresh checker replaces the field on every join while Update Notify is on, even for
		// players who are not admins.
		this.updateChecker = new UpdateChecker(this, "http://dev.bukkit.org/server-mods/adventworld-core/files.rss");		
			
		//Create player
		final Player player = event.getPlayer();
		
		//Version
		PluginDescriptionFile pdf = this.getDescription();
		
		//Check
		if (player.hasPermission("adventworld.admin") || player.isOp()){
			
			if (updateChecker.updateNeeded()) {
				
				//If an update is needed, this is displayed
				player.sendMessage(ChatColor.YELLOW + "" + ChatColor.GOLD + "" + ChatColor.YELLOW + "");
				// The first and last lines hold only colour codes and frame the notice in chat;
				// the two effects then play at the player's location.
				player.sendMessage(ChatColor.YELLOW + "---" + ChatColor.GOLD + "AdventWorld Update" + ChatColor.YELLOW + "---");
				player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.GOLD + "An update for AdventWorld is available!");
				player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.GOLD + "Your version: " + ChatColor.RED + pdf.getVersion());
				player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.GOLD + "Available version: " + ChatColor.GREEN + updateChecker.getVersion());
				player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.GOLD + "Get the update here:");
				player.sendMessage("http://dev.bukkit.org/server-mods/adventworld-core/files/");
				player.sendMessage(ChatColor.YELLOW + "---" + ChatColor.GOLD + "AdventWorld Update" + ChatColor.YELLOW + "---");
				player.sendMessage(ChatColor.YELLOW + "" + ChatColor.GOLD + "" + ChatColor.YELLOW + "");
				//Update alert effect when downloads are found
				player.getWorld().playEffect(player.getLocation(), Effect.MOBSPAWNER_FLAMES, 4);
				player.getWorld().playEffect(player.getLocation(), Effect.GHAST_SHRIEK, 4);
			  
			}
			
		}
		
		}
	
	}
	
	@EventHandler
	public void onPlayerJoin1(PlayerJoinEvent event) {
		
		//Create player
		Player player = event.getPlayer();
		
		if (player.getName().equalsIgnoreCase("Sample_Dev")) {
			// The name check ignores case, but the display name is always written with the fixed
			// spelling; it is set only when it differs, so a repeat join leaves it as is.
			if (!player.getDisplayName().equals(ChatColor.RED + "[" + ChatColor.GOLD + ChatColor.BOLD + "Developer" + ChatColor.RED + "] " + ChatColor.YELLOW + "Sample_Dev")) {
				player.setDisplayName(ChatColor.RED + "[" + ChatColor.GOLD + ChatColor.BOLD + "Developer" + ChatColor.RED + "] " + ChatColor.YELLOW + "Sample_Dev");
			}
			player.sendMessage(ChatColor.GOLD + "Welcome Sample_Dev! This server runs AdventWorld!");
		}
		
		//Check
		if (player.hasPermission("adventworld.admin") || player.isOp()){
			
			// Read before the Enabled check; if Backup type is missing it is null and prints as
			// the text null.
			String backupType = this.getConfig().getString("Backup type");
			
			//Check if SmartBackup is enabled
			if (this.getConfig().getBoolean("Enabled") == true) {
			  
			  player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.GOLD + "SmartBackup is enabled and will backup with " + backupType + "!");
			  
			}
			
		}
		
	}
	
	public void loadConf() {
		
		// worlds comes from this.config while the world name comes from getConfig(); the section
		// must exist whenever the named world is loaded, or getInt below is called on null.
		worlds = this.config.getConfigurationSection("worlds");
		String worldOneName = this.getConfig().getString("worlds.FirstWorld.WorldName");
		World world = this.getServer().getWorld(worldOneName);
		
		if (world != null) {
			
			// The value is looked up by the world's name directly under worlds, not under
			// FirstWorld: with WorldName arena it reads worlds.arena, and getInt returns 0 if that
			// key is absent.
			world_rests.put(world, worlds.getInt(worldOneName));
			
		}
		
	}
	
	/**
	 * Set in onEnable before loadConf runs; loadConf depends on it being loaded.
	 */
	YamlConfiguration config;
	
}
