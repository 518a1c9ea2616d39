/*
 * Stand-in for Bukkit's ChatColor (the host program's), written from the plugin's calls: each
 * colour is the section sign and its code, which the stand-in server strips when it prints.
 */
package org.bukkit;

public enum ChatColor {
	BLUE('9'), GREEN('a'), RED('c'), GOLD('6'), YELLOW('e'), BOLD('l');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00A7" + code;
	}
}
