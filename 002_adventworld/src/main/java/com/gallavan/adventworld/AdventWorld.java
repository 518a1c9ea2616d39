/*
 * Main plugin class. On enable it makes sure a config file exists, logs the version and may check
 * for a newer release. It then binds /adventworld and /join to Commands and registers the world
 * listeners, this class among them. onPlayerJoin repeats the update check for joining admins. The
 * static server field and the world_rests map are state that other classes can reach without a
 * plugin reference. loadConf fills world_rests and skips any world the server has not loaded yet.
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

	protected UpdateChecker updateChecker;
	protected Logger log;
	public static Server server;
	ConfigurationSection worlds;
	public static String prefix;

	/**
	 * Maps a loaded world to an integer that loadConf reads from the config.
	 */
	public static HashMap<World, Integer> world_rests = new HashMap<World, Integer>();
	YamlConfiguration config;

	@Override
	public void onEnable() {
		log = this.getLogger();
		server = getServer();

		// Registers this class so that onPlayerJoin below receives join events.
		getServer().getPluginManager().registerEvents(this, this);
		File conf = new File(getDataFolder(), "config.yml");

		// On first run, config.yml is copied out of the plugin jar. An existing file is never
		// overwritten, so edited settings survive restarts.
		if (!conf.exists()) {
			this.saveResource("config.yml", false);
			saveDefaultConfig();
		}

		PluginDescriptionFile pdf = this.getDescription();
		this.getLogger().info("Version " + pdf.getVersion() + " has been enabled.");

		// A missing Update Notify key reads as false, so the check runs only when the config turns
		// it on.
		if (this.getConfig().getBoolean("Update Notify")) {
			updateChecker = new UpdateChecker(this, "http://dev.bukkit.org/server-mods/adventworld-core/files.rss");
			if (updateChecker.updateNeeded()) {
				log.warning("A new version is available: " + updateChecker.getVersion());
				log.warning("It is recommended you have the latest version");
				log.warning("Get the update here:");
				log.warning("http://dev.bukkit.org/server-mods/adventworld-core/");
			}
		}

		// Each command gets its own executor instance, and the executor tells them apart by the
		// label typed.
		getCommand("adventworld").setExecutor(new Commands(this));
		getCommand("join").setExecutor(new Commands(this));

		final PluginManager manager = this.getServer().getPluginManager();
		manager.registerEvents(new ResetWorld(this), this);
		manager.registerEvents(new ResetWorld2(this), this);
		manager.registerEvents(new ResetWorld3(this), this);
		manager.registerEvents(new CheckWorldItem(this), this);
		manager.registerEvents(new MaxPlayerSize(this), this);
		manager.registerEvents(new OnJoin(this), this);
		manager.registerEvents(new OnQuit(this), this);

	}

	@Override
	public void onDisable() {
		PluginDescriptionFile pdf = this.getDescription();
		this.getLogger().info("Version " + pdf.getVersion() + " has been disabled.");
	}

	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent event) {

		// A new checker is built on every join and replaces the one stored by onEnable. The notice
		// goes only to players with adventworld.admin or operator status.
		if (this.getConfig().getBoolean("Update Notify")) {
			updateChecker = new UpdateChecker(this, "http://dev.bukkit.org/server-mods/adventworld-core/files.rss");

			Player player = event.getPlayer();
			PluginDescriptionFile pdf = this.getDescription();

			if (player.hasPermission("adventworld.admin") || player.isOp()) {
				if (updateChecker.updateNeeded()) {
					player.sendMessage(ChatColor.YELLOW + "" + ChatColor.GOLD + "" + ChatColor.YELLOW);
					player.sendMessage(ChatColor.YELLOW + "---" + ChatColor.GOLD + "AdventWorld Update" + ChatColor.YELLOW + "---");
					player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.GOLD + "An update for AdventWorld is available!");
					player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.GOLD + "Your version: " + ChatColor.RED + pdf.getVersion());
					player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.GOLD + "Available version: " + ChatColor.GREEN + updateChecker.getVersion());
					player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.GOLD + "Get the update here:");
					player.sendMessage("http://dev.bukkit.org/server-mods/adventworld-core/files/");
					player.sendMessage(ChatColor.YELLOW + "---" + ChatColor.GOLD + "AdventWorld Update" + ChatColor.YELLOW + "---");
					player.sendMessage(ChatColor.YELLOW + "" + ChatColor.GOLD + "" + ChatColor.YELLOW);

					player.getWorld().playEffect(player.getLocation(), Effect.MOBSPAWNER_FLAMES, 4);
					player.getWorld().playEffect(player.getLocation(), Effect.GHAST_SHRIEK, 4);
				}
			}
		}
	}

	/**
	 * The integer is read from a key under worlds named after the world itself, not from the
	 * FirstWorld section. For example, with WorldName set to 'mines' it reads worlds.mines, and a
	 * missing key gives 0.
	 */
	public void loadConf() {
		worlds = getConfig().getConfigurationSection("worlds");

		String worldOneName = getConfig().getString("worlds.FirstWorld.WorldName");

		World world1 = getServer().getWorld(worldOneName);

		if (world1 != null) {
			world_rests.put(world1, worlds.getInt(worldOneName));

		}
	}
}
