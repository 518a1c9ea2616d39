/*
 * Stand-in for Bukkit's Command (the host program's), written from the plugin's calls: the usage
 * that plugin.yml gives, or none.
 */
package org.bukkit.command;

public class Command {

	private final String usage;

	public Command(String usage) {
		this.usage = usage;
	}

	public String getUsage() {
		return usage;
	}
}
