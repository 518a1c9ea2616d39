/*
 * Handles two player-only commands: adventworld, which shows an info screen or disables the
 * plugin, and join, which lists join words or teleports to one of four worlds set in the config.
 * onCommand first turns away non-player senders and then branches on the command's registered
 * name. Each join word is compared with a string from the config, and a match teleports the player
 * to config coordinates after a per-world permission check. Teleports go through Player.teleport,
 * so the teleport listener in MaxPlayerSize can cancel them, and the outcome text follows that
 * result. The boolean returned tells Bukkit whether to send the command's usage text as well.
 */
package com.gallavan.adventworld;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Acts as a CommandExecutor and keeps no state between calls apart from the plugin reference, so
 * every config value is read again on each command.
 */
public class Commands implements CommandExecutor {
	private AdventWorld plugin; // Pointer to your main class, allows access to config

	/**
	 * Keeps the plugin reference that every config read and the disable subcommand go through.
	 */
	public Commands(AdventWorld plugin) {
		this.plugin = plugin;
	}


	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		// player stays null only for non-player senders, and those leave at the console check
		// below, so every later use of player has a Player behind it.
		Player player = null;

		if (sender instanceof Player) {
			player = (Player) sender;
		}

		// Senders are turned away before any branch because every branch messages or teleports
		// player; returning false also makes Bukkit add the usage text.
		if(!(sender instanceof Player)){
			sender.sendMessage(ChatColor.BLUE + "[AdventWorld]" + ChatColor.RED + "Command /" + commandLabel + " cannot be run from the console!");
			return false;
		}

		// Only warns and then carries on: every branch below needs zero or one argument, so "/join
		// a b" prints this warning and falls through to the final return false and the usage text.
		if (args.length > 1) {
			sender.sendMessage(ChatColor.BLUE + "[AdventWorld]" + ChatColor.RED + " Incorrect usage! More than 1 argument!");
		}

		// Matched against the command's name, so an alias or the namespaced label reaches the
		// same branch.
		if (cmd.getName().equalsIgnoreCase("adventworld")) {
			// No arguments shows the info screen to anyone, with no permission check; any single
			// argument other than disable matches neither branch and ends at the final return
			// false.
			if (args.length == 0) {
				// The line holds only colour codes, so it shows as an empty spacer line around the
				// banner.
				player.sendMessage(ChatColor.YELLOW + "" + ChatColor.GOLD + "" + ChatColor.YELLOW);
				player.sendMessage(ChatColor.YELLOW + "---" + ChatColor.GOLD + "AdventWorld-Core" + ChatColor.YELLOW + "---");
				sender.sendMessage(ChatColor.BLUE + "[AdventWorld]" + ChatColor.RED + " Official AdventWorld server!");
				sender.sendMessage(ChatColor.BLUE + "[AdventWorld]" + ChatColor.YELLOW + " Examplecraft - The second longest running prison server and much more!");
				sender.sendMessage(ChatColor.BLUE + "[AdventWorld]" + ChatColor.GREEN + " IP: play.examplecraft.example");
				sender.sendMessage(ChatColor.BLUE + "[AdventWorld]" + ChatColor.RED + " Plugin developed and created by Example_Dev");
				player.sendMessage(ChatColor.YELLOW + "---" + ChatColor.GOLD + "AdventWorld-Core" + ChatColor.YELLOW + "---");
				player.sendMessage(ChatColor.YELLOW + "" + ChatColor.GOLD + "" + ChatColor.YELLOW);
				return true;
			} else if (args.length == 1 && args[0].equalsIgnoreCase("disable")) {
				// Guarded by the general adventworld.teleport node, not a separate disable node.
				if(player.hasPermission("adventworld.teleport") || player.isOp()) {
					player.sendMessage(ChatColor.YELLOW + "" + ChatColor.GOLD + "" + ChatColor.YELLOW);
					player.sendMessage(ChatColor.YELLOW + "---" + ChatColor.GOLD + "AdventWorld Disable " + ChatColor.GREEN + "In Process!" + ChatColor.YELLOW + "---");
					player.sendMessage(ChatColor.BLUE + "[AdventWorld]" + ChatColor.RED + " Disabling plugin...");
					// The messages after this call are still sent, because this method keeps
					// running until it returns.
					plugin.getServer().getPluginManager().disablePlugin(plugin);
					player.sendMessage(ChatColor.BLUE + "[AdventWorld]" + ChatColor.RED + " Plugin disabled.");
					player.sendMessage(ChatColor.YELLOW + "---" + ChatColor.GOLD + "AdventWorld Disable " + ChatColor.GREEN + "Complete!" + ChatColor.YELLOW + "---");
					player.sendMessage(ChatColor.YELLOW + "" + ChatColor.GOLD + "" + ChatColor.YELLOW);
					return true;
				} else {
					player.sendMessage(ChatColor.BLUE + "[AdventWorld]" + ChatColor.RED + "You do not have permission to disable AdventWorld!");
				}
			}

		}

		// The join words are read again on each call; String.equalsIgnoreCase returns false for a
		// null argument, so a world whose join command key is missing can never be matched, and in
		// the list below it prints as "null".
		if (cmd.getName().equalsIgnoreCase("join")) {
			String worldOneJoinCommand = plugin.getConfig().getString("worlds.FirstWorld.World Join Command");
			String worldLobbyJoinCommand = plugin.getConfig().getString("worlds.LobbyWorld.Lobby Join Command");
			String worldTwoJoinCommand = plugin.getConfig().getString("worlds.SecondWorld.World Join Command");
			String worldThreeJoinCommand = plugin.getConfig().getString("worlds.ThirdWorld.World Join Command");

			// With no word, the player gets the list of join words after a check on the general
			// teleport node; the per-world nodes are checked only when a word is given.
			if (args.length == 0) {
				if(!player.hasPermission("adventworld.teleport") && !player.isOp()) {
					player.sendMessage(ChatColor.BLUE + "[AdventWorld]" + ChatColor.RED + "You do not have permission to use AdventWorld teleportation!");
				} else {
					player.sendMessage(ChatColor.YELLOW + "" + ChatColor.GOLD + "" + ChatColor.YELLOW);
					player.sendMessage(ChatColor.YELLOW + "---" + ChatColor.GOLD + "AdventWorld-Core" + ChatColor.YELLOW + "---");
					player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Incorrect usage! Use one of these:");
					player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "/join " + worldOneJoinCommand);
					// The second and third worlds are listed only when their flag is true, and a
					// missing flag reads as false; the first world and the lobby are always
					// listed.
					if (plugin.getConfig().getBoolean("Second World Enabled")) {
						player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "/join " + worldTwoJoinCommand);
					}
					if (plugin.getConfig().getBoolean("Third World Enabled")) {
						player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "/join " + worldThreeJoinCommand);
					}
					player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "/join " + worldLobbyJoinCommand);
					player.sendMessage(ChatColor.YELLOW + "---" + ChatColor.GOLD + "AdventWorld-Core" + ChatColor.YELLOW + "---");
					player.sendMessage(ChatColor.YELLOW + "" + ChatColor.GOLD + "" + ChatColor.YELLOW);
					// The effects play at the player's own location in the world he is in now.
					player.getWorld().playEffect(player.getLocation(), Effect.MOBSPAWNER_FLAMES, 4);
					player.getWorld().playEffect(player.getLocation(), Effect.GHAST_SHRIEK, 4);
				}
			}

			// These are independent ifs, not an else-if chain. If two worlds share a join command,
			// every matching branch runs and the last teleport wins. The Enabled flags are read
			// only for the listing above, not here. A join word that was handled ends the
			// command without the usage text.
			boolean joined = false;
			if (args.length == 1 && args[0].equalsIgnoreCase(worldOneJoinCommand)) {
				if(player.hasPermission("adventworld.teleport.worldone") || player.isOp()) {
					String worldOneName = plugin.getConfig().getString("worlds.FirstWorld.WorldName");
					// Bukkit.getWorld returns null when no loaded world has this name; then no
					// teleport is tried and the failure text is shown.
					World worldOne = Bukkit.getWorld(worldOneName);
					// Coordinates are read as whole numbers and a missing key reads as 0. For
					// example, X 100, Y 64, Z -20 gives the Location (100.0, 64.0, -20.0), the
					// corner of that block.
					int x1 = plugin.getConfig().getInt("worlds.FirstWorld.World Join X Coord");
					int y1 = plugin.getConfig().getInt("worlds.FirstWorld.World Join Y Coord");
					int z1 = plugin.getConfig().getInt("worlds.FirstWorld.World Join Z Coord");
					// The Location is built even when getWorld returned null; it is not used in
					// that case, because the null check below short-circuits before teleport is
					// called.
					Location worldOneTP = new Location(worldOne, x1, y1, z1);

					player.sendMessage(ChatColor.YELLOW + "" + ChatColor.GOLD + "" + ChatColor.YELLOW);
					player.sendMessage(ChatColor.YELLOW + "---" + ChatColor.GOLD + "AdventWorld-Core" + ChatColor.YELLOW + "---");
					// The name shown is the configured one, even when no loaded world has that
					// name.
					player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Teleporting to " + worldOneName + "!");
					// A cancelled teleport, for example by the player cap in MaxPlayerSize, leaves
					// the player where he was and shows the failure text.
					boolean teleported = worldOne != null && player.teleport(worldOneTP);
					if (teleported) {
						player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "You have successfully teleported!");
						player.sendMessage(ChatColor.YELLOW + "---" + ChatColor.GOLD + "AdventWorld-Core" + ChatColor.YELLOW + "---");
						player.sendMessage(ChatColor.YELLOW + "" + ChatColor.GOLD + "" + ChatColor.YELLOW);
					} else {
						player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Teleportation failed!");
						player.sendMessage(ChatColor.YELLOW + "---" + ChatColor.GOLD + "AdventWorld-Core" + ChatColor.YELLOW + "---");
						player.sendMessage(ChatColor.YELLOW + "" + ChatColor.GOLD + "" + ChatColor.YELLOW);
					}
					// The effects come after the teleport, so they play at the destination when it
					// worked and at the starting point when it failed or was cancelled.
					player.getWorld().playEffect(player.getLocation(), Effect.MOBSPAWNER_FLAMES, 4);
					player.getWorld().playEffect(player.getLocation(), Effect.GHAST_SHRIEK, 4);
					// joined is set after any permitted attempt, whether or not the teleport
					// worked; only a refused permission leaves it false.
					joined = true;
				} else {
					player.sendMessage(ChatColor.BLUE + "[AdventWorld]" + ChatColor.RED + "You do not have permission to use AdventWorld teleportation!");
				}
			}

			// Same steps as the first world, using the SecondWorld keys and the worldtwo
			// permission node.
			if (args.length == 1 && args[0].equalsIgnoreCase(worldTwoJoinCommand)) {
				if(player.hasPermission("adventworld.teleport.worldtwo") || player.isOp()) {
					String worldTwoName = plugin.getConfig().getString("worlds.SecondWorld.WorldName");
					World worldTwo = Bukkit.getWorld(worldTwoName);
					int x2 = plugin.getConfig().getInt("worlds.SecondWorld.World Join X Coord");
					int y2 = plugin.getConfig().getInt("worlds.SecondWorld.World Join Y Coord");
					int z2 = plugin.getConfig().getInt("worlds.SecondWorld.World Join Z Coord");
					Location worldTwoTP = new Location(worldTwo, x2, y2, z2);

					player.sendMessage(ChatColor.YELLOW + "" + ChatColor.GOLD + "" + ChatColor.YELLOW);
					player.sendMessage(ChatColor.YELLOW + "---" + ChatColor.GOLD + "AdventWorld-Core" + ChatColor.YELLOW + "---");
					player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Teleporting to " + worldTwoName + "!");
					boolean teleported = worldTwo != null && player.teleport(worldTwoTP);
					if (teleported) {
						player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "You have successfully teleported!");
						player.sendMessage(ChatColor.YELLOW + "---" + ChatColor.GOLD + "AdventWorld-Core" + ChatColor.YELLOW + "---");
						player.sendMessage(ChatColor.YELLOW + "" + ChatColor.GOLD + "" + ChatColor.YELLOW);
					} else {
						player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Teleportation failed!");
						player.sendMessage(ChatColor.YELLOW + "---" + ChatColor.GOLD + "AdventWorld-Core" + ChatColor.YELLOW + "---");
						player.sendMessage(ChatColor.YELLOW + "" + ChatColor.GOLD + "" + ChatColor.YELLOW);
					}
					player.getWorld().playEffect(player.getLocation(), Effect.MOBSPAWNER_FLAMES, 4);
					player.getWorld().playEffect(player.getLocation(), Effect.GHAST_SHRIEK, 4);
					joined = true;
				} else {
					player.sendMessage(ChatColor.BLUE + "[AdventWorld]" + ChatColor.RED + "You do not have permission to use AdventWorld teleportation!");
				}
			}

			// Same steps as the first world, using the ThirdWorld keys and the worldthree
			// permission node.
			if (args.length == 1 && args[0].equalsIgnoreCase(worldThreeJoinCommand)) {
				if(player.hasPermission("adventworld.teleport.worldthree") || player.isOp()) {
					String worldThreeName = plugin.getConfig().getString("worlds.ThirdWorld.WorldName");
					World worldThree = Bukkit.getWorld(worldThreeName);
					int x3 = plugin.getConfig().getInt("worlds.ThirdWorld.World Join X Coord");
					int y3 = plugin.getConfig().getInt("worlds.ThirdWorld.World Join Y Coord");
					int z3 = plugin.getConfig().getInt("worlds.ThirdWorld.World Join Z Coord");
					Location worldThreeTP = new Location(worldThree, x3, y3, z3);

					player.sendMessage(ChatColor.YELLOW + "" + ChatColor.GOLD + "" + ChatColor.YELLOW);
					player.sendMessage(ChatColor.YELLOW + "---" + ChatColor.GOLD + "AdventWorld-Core" + ChatColor.YELLOW + "---");
					player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Teleporting to " + worldThreeName + "!");
					boolean teleported = worldThree != null && player.teleport(worldThreeTP);
					if (teleported) {
						player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "You have successfully teleported!");
						player.sendMessage(ChatColor.YELLOW + "---" + ChatColor.GOLD + "AdventWorld-Core" + ChatColor.YELLOW + "---");
						player.sendMessage(ChatColor.YELLOW + "" + ChatColor.GOLD + "" + ChatColor.YELLOW);
					} else {
						player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Teleportation failed!");
						player.sendMessage(ChatColor.YELLOW + "---" + ChatColor.GOLD + "AdventWorld-Core" + ChatColor.YELLOW + "---");
						player.sendMessage(ChatColor.YELLOW + "" + ChatColor.GOLD + "" + ChatColor.YELLOW);
					}
					player.getWorld().playEffect(player.getLocation(), Effect.MOBSPAWNER_FLAMES, 4);
					player.getWorld().playEffect(player.getLocation(), Effect.GHAST_SHRIEK, 4);
					joined = true;
				} else {
					player.sendMessage(ChatColor.BLUE + "[AdventWorld]" + ChatColor.RED + "You do not have permission to use AdventWorld teleportation!");
				}
			}

			// The lobby reads its coordinates from the Lobby Join X, Y and Z Coord keys rather
			// than World Join, checks the lobby node, and has no player cap in MaxPlayerSize.
			if (args.length == 1 && args[0].equalsIgnoreCase(worldLobbyJoinCommand)) {
				if(player.hasPermission("adventworld.teleport.lobby") || player.isOp()) {
					String worldLobbyName = plugin.getConfig().getString("worlds.LobbyWorld.WorldName");
					World worldLobby = Bukkit.getWorld(worldLobbyName);
					int xl = plugin.getConfig().getInt("worlds.LobbyWorld.Lobby Join X Coord");
					int yl = plugin.getConfig().getInt("worlds.LobbyWorld.Lobby Join Y Coord");
					int zl = plugin.getConfig().getInt("worlds.LobbyWorld.Lobby Join Z Coord");
					Location worldLobbyTP = new Location(worldLobby, xl, yl, zl);

					player.sendMessage(ChatColor.YELLOW + "" + ChatColor.GOLD + "" + ChatColor.YELLOW);
					player.sendMessage(ChatColor.YELLOW + "---" + ChatColor.GOLD + "AdventWorld-Core" + ChatColor.YELLOW + "---");
					player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Teleporting to " + worldLobbyName + "!");
					boolean teleported = worldLobby != null && player.teleport(worldLobbyTP);
					if (teleported) {
						player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "You have successfully teleported!");
						player.sendMessage(ChatColor.YELLOW + "---" + ChatColor.GOLD + "AdventWorld-Core" + ChatColor.YELLOW + "---");
						player.sendMessage(ChatColor.YELLOW + "" + ChatColor.GOLD + "" + ChatColor.YELLOW);
					} else {
						player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Teleportation failed!");
						player.sendMessage(ChatColor.YELLOW + "---" + ChatColor.GOLD + "AdventWorld-Core" + ChatColor.YELLOW + "---");
						player.sendMessage(ChatColor.YELLOW + "" + ChatColor.GOLD + "" + ChatColor.YELLOW);
					}
					player.getWorld().playEffect(player.getLocation(), Effect.MOBSPAWNER_FLAMES, 4);
					player.getWorld().playEffect(player.getLocation(), Effect.GHAST_SHRIEK, 4);
					joined = true;
				} else {
					player.sendMessage(ChatColor.BLUE + "[AdventWorld]" + ChatColor.RED + "You do not have permission to use AdventWorld teleportation!");
				}
			}
			if (joined) {
				return true;
			}
		}


		// Only the info screen, an authorised disable and a handled join word return true. The
		// join list, a refusal and an unknown join word reach this line, so Bukkit also sends the
		// usage text after it.
		return false;
	}
}
