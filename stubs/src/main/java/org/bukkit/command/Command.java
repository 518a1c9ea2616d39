/*
 * Stand-in for Bukkit's Command (the host program's), written from the plugin's calls: its name
 * in plugin.yml and the usage that plugin.yml gives, or none.
 */
package org.bukkit.command;

public class Command {

	private final String name;
	private final String usage;

	public Command(String name, String usage) {
		this.name = name;
		this.usage = usage;
	}

	public String getName() {
		return name;
	}

	public String getUsage() {
		return usage;
	}
}
