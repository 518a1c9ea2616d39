/*
 * Runs /adventworld and /join for players only, and turns console senders away at the start.
 * /adventworld with no argument prints an info banner. With 'disable' it prints a status banner to
 * holders of adventworld.teleport. /join compares its single argument with two words read from the
 * config, one for the first world and one for the lobby. On a match it teleports a permitted
 * player to that world's configured block coordinates. The method returns true only for the info
 * banner, a permitted disable or a completed join attempt.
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
 * Holds nothing but the plugin reference, so config values are read at the moment each command
 * runs.
 */
public class Commands implements CommandExecutor {
	private AdventWorld plugin;

	public Commands(AdventWorld plugin) {
		this.plugin = plugin;
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		// The cast is done only for players. Console senders are rejected just below, so every
		// later use of player is non-null.
		Player player = null;
		if (sender instanceof Player) player = (Player)sender;

		if (!(sender instanceof Player)) {
			sender.sendMessage(ChatColor.BLUE + "[AdventWorld]" + ChatColor.RED + "Command /" + commandLabel + " cannot be run from the console!");
			return false;
		}
		// Extra arguments only produce this warning, because no branch below handles two or more.
		// For example, /join a b prints 'You used /a b' and then reaches the final return false.
		if (args.length > 1) {
			sender.sendMessage(ChatColor.BLUE + "[AdventWorld]" + ChatColor.RED + " Incorrect usage! More than 1 argument was used!");
			sender.sendMessage(ChatColor.BLUE + "[AdventWorld]" + ChatColor.RED + " You used /" + String.join(" ", args));
		}
		// Dispatch compares the label typed without regard to case, so /ADVENTWORLD also matches.
		if (commandLabel.equalsIgnoreCase("adventworld")) {
			if (args.length == 0) {
				player.sendMessage(ChatColor.YELLOW + "" + ChatColor.GOLD + "" + ChatColor.YELLOW);
				player.sendMessage(ChatColor.YELLOW + "---" + ChatColor.GOLD + "AdventWorld-Core" + ChatColor.YELLOW + "---");
				sender.sendMessage(ChatColor.BLUE + "[AdventWorld]" + ChatColor.RED + " Official AdventWorld server!");
				sender.sendMessage(ChatColor.BLUE + "[AdventWorld]" + ChatColor.YELLOW + " Northvale - The second longest running prison server and much more!");
				sender.sendMessage(ChatColor.BLUE + "[AdventWorld]" + ChatColor.GREEN + " IP: play.northvale.example");
				player.sendMessage(ChatColor.YELLOW + "---" + ChatColor.GOLD + "AdventWorld-Core" + ChatColor.YELLOW + "---");
				player.sendMessage(ChatColor.YELLOW + "" + ChatColor.GOLD + "" + ChatColor.YELLOW);
				return true;
			}
			// Only 'disable' is recognised here. Any other word, or a denied permission, falls
			// through to return false.
			if (args.length == 1) {
				if (args[0].equalsIgnoreCase("disable")) {
					if (player.hasPermission("adventworld.teleport") || player.isOp()) {
						player.sendMessage(ChatColor.YELLOW + "" + ChatColor.GOLD + "" + ChatColor.YELLOW);
						player.sendMessage(ChatColor.YELLOW + "---" + ChatColor.GOLD + "AdventWorld Disable " + ChatColor.GREEN + "In Process!" + ChatColor.YELLOW + "---");
						player.sendMessage(ChatColor.BLUE + "[AdventWorld]" + ChatColor.RED + " Disabling plugin...");
						player.sendMessage(ChatColor.BLUE + "[AdventWorld]" + ChatColor.RED + " Plugin disabled.");
						player.sendMessage(ChatColor.YELLOW + "---" + ChatColor.GOLD + "AdventWorld Disable " + ChatColor.GREEN + "Complete!" + ChatColor.YELLOW + "---");
						player.sendMessage(ChatColor.YELLOW + "" + ChatColor.GOLD + "" + ChatColor.YELLOW);
						return true;
					} else {
						player.sendMessage(ChatColor.BLUE + "[AdventWorld]" + ChatColor.RED + "You do not have permission to disable AdventWorld!");
					}
				}
			}
		}
		if (commandLabel.equalsIgnoreCase("join")) {
			// If a join-word key is missing, its value is null. equalsIgnoreCase(null) is false,
			// so that destination never matches, and the usage list shows it as '/join null'.
			String worldOneJoinCommand = plugin.getConfig().getString("worlds.FirstWorld.World Join Command");
			String worldLobbyJoinCommand = plugin.getConfig().getString("worlds.LobbyWorld.Lobby Join Command");

			// Bare /join lists the two join words to permitted players. There is no return here,
			// so this path ends with false as well.
			if (args.length == 0) {
				if (player.hasPermission("adventworld.teleport") || player.isOp()) {
					player.sendMessage(ChatColor.YELLOW + "" + ChatColor.GOLD + "" + ChatColor.YELLOW);
					player.sendMessage(ChatColor.YELLOW + "---" + ChatColor.GOLD + "AdventWorld-Core" + ChatColor.YELLOW + "---");
					player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Incorrect usage! Use one of these:");
					player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "/join " + worldOneJoinCommand);
					player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "/join " + worldLobbyJoinCommand);
					player.sendMessage(ChatColor.YELLOW + "---" + ChatColor.GOLD + "AdventWorld-Core" + ChatColor.YELLOW + "---");
					player.sendMessage(ChatColor.YELLOW + "" + ChatColor.GOLD + "" + ChatColor.YELLOW);

					player.getWorld().playEffect(player.getLocation(), Effect.MOBSPAWNER_FLAMES, 4);
					player.getWorld().playEffect(player.getLocation(), Effect.GHAST_SHRIEK, 4);

				} else {
					player.sendMessage(ChatColor.BLUE + "[AdventWorld]" + ChatColor.RED + "You do not have permission to use AdventWorld teleportation!");
				}
			}
			if (args.length == 1) {
				// Both checks test the same argument. If the two config words are equal, a
				// permitted first-world join returns here. A denied one still goes on to the lobby
				// check below and may teleport the player there.
				if (args[0].equalsIgnoreCase(worldOneJoinCommand)) {
					if (player.hasPermission("adventworld.teleport.worldone") || player.isOp()) {
						String worldOneName = plugin.getConfig().getString("worlds.FirstWorld.WorldName");
						World worldOne = Bukkit.getWorld(worldOneName);
						int x1 = plugin.getConfig().getInt("worlds.FirstWorld.World Join X Coord");
						int y1 = plugin.getConfig().getInt("worlds.FirstWorld.World Join Y Coord");
						int z1 = plugin.getConfig().getInt("worlds.FirstWorld.World Join Z Coord");
						// Integer coordinates land on the block corner. For example, X 100, Y 64,
						// Z -20 gives 100.0, 64.0, -20.0 with yaw and pitch 0.
						Location worldOneTP = new Location(worldOne, x1, y1, z1);
						player.sendMessage(ChatColor.YELLOW + "" + ChatColor.GOLD + "" + ChatColor.YELLOW);
						player.sendMessage(ChatColor.YELLOW + "---" + ChatColor.GOLD + "AdventWorld-Core" + ChatColor.YELLOW + "---");
						player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Teleporting to " + worldOneName + "!");
						// Success is judged by the world the player is in after the call. A
						// listener such as MaxPlayerSize can cancel the move when the world is
						// full, leaving the player where they were.
						player.teleport(worldOneTP);
						if (player.getWorld().equals(worldOne)) {
							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "You have successfully teleported!");
							player.sendMessage(ChatColor.YELLOW + "---" + ChatColor.GOLD + "AdventWorld-Core" + ChatColor.YELLOW + "---");
							player.sendMessage(ChatColor.YELLOW + "" + ChatColor.GOLD + "" + ChatColor.YELLOW);
						} else {
							player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Teleportation failed!");
							player.sendMessage(ChatColor.YELLOW + "---" + ChatColor.GOLD + "AdventWorld-Core" + ChatColor.YELLOW + "---");
							player.sendMessage(ChatColor.YELLOW + "" + ChatColor.GOLD + "" + ChatColor.YELLOW);
						}



						// The effects play where the player stands after the attempt: at the
						// destination if it worked, at the start if it was cancelled.
						player.getWorld().playEffect(player.getLocation(), Effect.MOBSPAWNER_FLAMES, 4);
						player.getWorld().playEffect(player.getLocation(), Effect.GHAST_SHRIEK, 4);
						return true;
					} else {
						player.sendMessage(ChatColor.BLUE + "[AdventWorld]" + ChatColor.RED + "You do not have permission to use AdventWorld teleportation!");
					}
				}

				if (args[0].equalsIgnoreCase(worldLobbyJoinCommand)) {
					// The lobby uses its own permission node and reads LobbyWorld keys named
					// 'Lobby Join' instead of 'World Join'.
					if (player.hasPermission("adventworld.teleport.lobby") || player.isOp()) {
						String worldLobbyName = plugin.getConfig().getString("worlds.LobbyWorld.WorldName");
						World worldLobby = Bukkit.getWorld(worldLobbyName);
						int xl = plugin.getConfig().getInt("worlds.LobbyWorld.Lobby Join X Coord");
						int yl = plugin.getConfig().getInt("worlds.LobbyWorld.Lobby Join Y Coord");
						int zl = plugin.getConfig().getInt("worlds.LobbyWorld.Lobby Join Z Coord");
						Location worldLobbyTP = new Location(worldLobby, xl, yl, zl);
						player.sendMessage(ChatColor.YELLOW + "" + ChatColor.GOLD + "" + ChatColor.YELLOW);
						player.sendMessage(ChatColor.YELLOW + "---" + ChatColor.GOLD + "AdventWorld-Core" + ChatColor.YELLOW + "---");
						player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Teleporting to " + worldLobbyName + "!");
						player.teleport(worldLobbyTP);
						if (player.getWorld().equals(worldLobby)) {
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
						return true;
					} else {
						// A denied lobby join also ends at the final return false.
						player.sendMessage(ChatColor.BLUE + "[AdventWorld]" + ChatColor.RED + "You do not have permission to use AdventWorld teleportation!");
					}
				}
			}
		}

		// A handled join word returns true above. Any other path ends here with false, and
		// Bukkit then shows the usage text.
		return false;
	}
}
