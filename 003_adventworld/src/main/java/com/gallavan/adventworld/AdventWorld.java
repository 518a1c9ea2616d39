/*
 * Main plugin class. On enable it copies the bundled config.yml if none exists, optionally checks
 * for a newer release, binds two commands to Commands executors, and registers itself and several
 * listener classes, each of which is handed this plugin so it can read the shared config. The
 * server handle, a chat prefix and a World-to-integer map are public static fields, so other
 * classes can reach them without a plugin reference. Its own join handlers tell admins about
 * updates and backup settings, and greet one hard-coded player name.
 */
package com.gallavan.adventworld;

import java.io.File;
import java.util.HashMap;
import java.util.logging.Logger;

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
    protected UpdateChecker updateChecker;
    protected Logger log;
    public static Server server;
    ConfigurationSection worlds;
    public static String prefix;
    /**
     * Keyed by the World object rather than by its name; in the code shown, only loadConf adds
     * entries.
     */
    public static HashMap<World, Integer> world_rests = new HashMap<World, Integer>();
    YamlConfiguration config;

    public void onEnable() {
    	log = this.getLogger();
        server = this.getServer();
        // Register Server Events
        getServer().getPluginManager().registerEvents(this, this);
    	// The copy only runs when the file is missing, so a server owner's edits to an existing
    	// config.yml are kept.
    	if (!new File(this.getDataFolder(), "config.yml").exists()) {
    		this.saveResource("config.yml", false);
      		this.saveDefaultConfig();
    	}
        PluginDescriptionFile pdf = this.getDescription();
        this.getLogger().info("Version " + pdf.getVersion() + " has been enabled.");
        // The update check runs during enable, and only when the top-level "Update Notify" flag is
        // true; it just logs warnings and never stops startup.
        if (this.getConfig().getBoolean("Update Notify")) {
        	updateChecker = new UpdateChecker(this, "http://dev.bukkit.org/server-mods/adventworld-core/files.rss");
            if (updateChecker.updateNeeded()) {
            	log.warning("A new version is available: "+updateChecker.getVersion());
                log.warning("It is recommended you have the latest version");
                log.warning("Get the update here:");
                log.warning("http://dev.bukkit.org/server-mods/adventworld-core/");
        	}
        }
      	// Each command gets its own Commands instance, and both hold the same plugin reference.
      	this.getCommand("adventworld").setExecutor(new Commands(this));
  		this.getCommand("join").setExecutor(new Commands(this));
        // Register Custom Events in classes
        PluginManager manager = getServer().getPluginManager();
        // Every listener is registered with this plugin as its owner, so Bukkit unregisters them
        // when the plugin is disabled.
        manager.registerEvents(new ResetWorld(this), this);
        manager.registerEvents(new ResetWorld2(this), this);
        manager.registerEvents(new ResetWorld3(this), this);
        manager.registerEvents(new CheckWorldItem(this), this);
        manager.registerEvents(new MaxPlayerSize(this), this);
        manager.registerEvents(new OnJoin(this), this);
        manager.registerEvents(new SmartBackup(this), this);
    }

    public void onDisable() {
    	PluginDescriptionFile pdf = this.getDescription();
        this.getLogger().info("Version " + pdf.getVersion() + " has been disabled.");
    }

    @SuppressWarnings("deprecation")
	@EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
    	// A new checker is built on every join, but its result is shown only to players with the
    	// admin permission or op status.
    	if (this.getConfig().getBoolean("Update Notify")) {
    		updateChecker = new UpdateChecker(this, "http://dev.bukkit.org/server-mods/adventworld-core/files.rss");
    		Player player = event.getPlayer();
	    	PluginDescriptionFile pdf = this.getDescription();
	        if (player.hasPermission("adventworld.admin") || player.isOp()) {
	            if (updateChecker.updateNeeded()) {
	                player.sendMessage(ChatColor.YELLOW + "" + ChatColor.GOLD + ChatColor.YELLOW + "");
	                player.sendMessage(ChatColor.YELLOW + "---" + ChatColor.GOLD + "AdventWorld Update" + ChatColor.YELLOW + "---");
	                player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.GOLD + "An update for AdventWorld is available!");
	                player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.GOLD + "Your version: " + ChatColor.RED + pdf.getVersion());
	                player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.GOLD + "Available version: " + ChatColor.GREEN + updateChecker.getVersion());
	                player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.GOLD + "Get the update here:");
	                player.sendMessage("http://dev.bukkit.org/server-mods/adventworld-core/files/");
	                player.sendMessage(ChatColor.YELLOW + "---" + ChatColor.GOLD + "AdventWorld Update" + ChatColor.YELLOW + "---");
	                player.sendMessage(ChatColor.YELLOW + "" + ChatColor.GOLD + ChatColor.YELLOW + "");
	                // Both effects play at the admin's location, so the update notice also has a
	                // visible and audible cue.
	                player.getWorld().playEffect(player.getLocation(), Effect.MOBSPAWNER_FLAMES, 4);
	                player.getWorld().playEffect(player.getLocation(), Effect.GHAST_SHRIEK, 4);
	        	}
	        }
    	}
    }

    /**
     * This is a second join handler; Bukkit calls both handlers for every join, and the code sets
     * no order between them.
     */
    @SuppressWarnings("deprecation")
	@EventHandler
    public void onPlayerJoin1(PlayerJoinEvent event2) {
    	Player player = event2.getPlayer();
    	
    	// The name match ignores case, and the display name is rewritten only when it differs from
    	// the coloured developer tag.
    	if (player.getName().equalsIgnoreCase("Sample_Dev")) {
    		if (!player.getDisplayName().equals(ChatColor.RED + "[" + ChatColor.GOLD + ChatColor.BOLD + "Developer" + ChatColor.RED + "] " + ChatColor.YELLOW + "Sample_Dev")) {
    			player.setDisplayName(ChatColor.RED + "[" + ChatColor.GOLD + ChatColor.BOLD + "Developer" + ChatColor.RED + "] " + ChatColor.YELLOW + "Sample_Dev");
    		}
    		player.sendMessage(ChatColor.GOLD + "Welcome Sample_Dev! This server runs AdventWorld!");
    	}
    	// Admins see the backup notice only when the top-level "Enabled" flag is true; the backup
    	// type string is shown exactly as configured.
    	if (player.hasPermission("adventworld.admin") || player.isOp()) {
    		String backupType = this.getConfig().getString("Backup type");
    		if (this.getConfig().getBoolean("Enabled")) {
    			player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.GOLD + "SmartBackup is enabled and will backup with " + backupType + "!");
    		}
    	}
    }
		
	/**
	 * The world is resolved from "worlds.FirstWorld.WorldName". If that world is loaded, the
	 * integer stored in the worlds section under a key equal to the world's name is mapped to it,
	 * and getInt gives 0 when that key is absent. If the name matches no loaded world, nothing is
	 * stored.
	 */
	public void loadConf() {
		worlds = config.getConfigurationSection("worlds");
		
		String world_one = this.getConfig().getString("worlds.FirstWorld.WorldName");
	    World world = this.getServer().getWorld(world_one);
	    if (world != null)
	      AdventWorld.world_rests.put(world, Integer.valueOf(worlds.getInt(world_one)));
	  }
}
