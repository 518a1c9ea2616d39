package com.gallavan.adventworld;

import java.io.File;
import java.util.HashMap;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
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

/**
 * This is the main plugin class; it also listens for joins itself so operators hear whether
 * SmartBackup is on
 */
public class AdventWorld extends JavaPlugin implements Listener {
	// This is the logger AdventWorld writes to the server console with
	protected Logger log;
	// This is the server
	public static Server server;
	// This is the worlds configuration section
    ConfigurationSection worlds;
    // This is the standard prefix for messages from AdventWorld
    public static String prefix;
    // This is used to store the countdown for world reloading
	public static HashMap<World, Integer> world_rests = new HashMap<World, Integer>();
	// This is the configuration that loadConf reads the worlds section from
    YamlConfiguration config;
	
	// This is the actual enabling of AdventWorld
	@Override
    public void onEnable () {
        // This is used to setup the logger for AdventWorld
		log = getLogger();
		// This is kept in a static field so it can be reached without holding a plugin instance
		server = getServer();
		// This is used to save the config.yml in the case that it doesn't exist already
		if (!(new File(getDataFolder(), "config.yml").exists())) {
		    // Passing false means an existing file is never overwritten, and this only runs when
		    // config.yml is absent
		    saveResource("config.yml", false);
		    saveDefaultConfig();
		}
		// This is used to output a message with the PDF version number
		PluginDescriptionFile pdf = this.getDescription();
		getLogger().info ("Version " + pdf.getVersion() + " has been enabled.");
		// This is used to print out the fact that SmartBackup is on
		// and what type of backup system will be used
		if (getConfig().getBoolean("Enabled")) {
			String backupType = getConfig().getString("Backup type");
			log.info ("SmartBackup is enabled with " + backupType + ".");
		}
		// This is used to make /adventworld, /join and /smartbackup work with their command classes
	    getCommand("adventworld").setExecutor(new Commands(this));
        // This gets its own Commands instance, so it shares no fields with the /adventworld
        // executor
        getCommand("join").setExecutor(new Commands(this));
        getCommand("smartbackup").setExecutor(new SmartBackupCommands(this));
        // This is used to register all of the events

		Bukkit.getPluginManager().registerEvents(this, this);
		// Every listener gets this plugin so it can read the live config on each event
		PluginManager manager = getServer().getPluginManager();
		manager.registerEvents(new ResetWorld(this), this);
		manager.registerEvents(new ResetWorld2(this), this);
		manager.registerEvents(new ResetWorld3(this), this);
		manager.registerEvents(new CheckWorldItem(this), this);
		manager.registerEvents(new MaxPlayerSize(this), this);
		manager.registerEvents(new OnJoin(this), this);
		manager.registerEvents(new SmartBackup(this), this);
		manager.registerEvents(new WorldJoinMessage(this), this);
        manager.registerEvents(new FixOnlineList(this), this);
	}
	
	// This is used to inform us that AdventWorld has been disabled
	@Override
	public void onDisable() {
		PluginDescriptionFile pdf = this.getDescription();
		getLogger().info ("Version " + pdf.getVersion() + " has been disabled.");
	}
	
	// This sends operators a message in chat telling them if SmartBackup is on
	@EventHandler
		public void onPlayerJoin1 (PlayerJoinEvent event) {
		final Player player = event.getPlayer();
		// This lets operators through even without the admin permission node
		if (player.hasPermission("adventworld.admin") || player.isOp()) {
			String backupType = getConfig().getString("Backup type");
			if (getConfig().getBoolean("Enabled")) {
                player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.GOLD + "SmartBackup is enabled and will backup with " + backupType + "!");
            }
		}
	}  
        
        /**
         * This maps the FirstWorld world to a countdown read from the worlds section under the
         * world's own name (WorldName "arena" reads worlds.arena)
         */
        @SuppressWarnings("deprecation")
		public void loadConf () {
            worlds = config.getConfigurationSection("worlds");
            String worldOneName = getConfig().getString("worlds.FirstWorld.WorldName");
            World world = getServer().getWorld(worldOneName);
            // A world that is not loaded gets no entry at all
            if (world != null) {
              // This replaces any earlier countdown kept for the same world
              world_rests.put(world, worlds.getInt(worldOneName));
            }
        }
}
