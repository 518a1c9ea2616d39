/*
 * Stand-in for Bukkit's CommandExecutor (the host program's), written from the plugin's calls.
 */
package org.bukkit.command;

public interface CommandExecutor {

	boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
