/*
 * Stand-in for Bukkit's CommandSender (the host program's), written from the plugin's calls.
 */
package org.bukkit.command;

public interface CommandSender {

	void sendMessage(String message);
}
