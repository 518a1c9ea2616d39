/*
 * Stand-in for Bukkit's PluginCommand (the host program's), written from the plugin's calls: a
 * command of plugin.yml, run by its executor; when the executor returns false the usage is sent,
 * and a disabled plugin's command refuses.
 */
package org.bukkit.command;

import java.util.logging.Level;

import org.bukkit.plugin.java.JavaPlugin;

public class PluginCommand extends Command {

	private final JavaPlugin plugin;
	private CommandExecutor executor;

	public PluginCommand(String name, String usage, JavaPlugin plugin) {
		super(name, usage);
		this.plugin = plugin;
	}

	public void setExecutor(CommandExecutor executor) {
		this.executor = executor;
	}

	public CommandExecutor getExecutor() {
		return executor;
	}

	public boolean execute(CommandSender sender, String label, String[] args) {
		if (!plugin.isEnabled()) {
			sender.sendMessage("Cannot execute command '" + label + "' in plugin " + plugin.getName() + " - plugin is disabled.");
			return true;
		}
		boolean success;
		try {
			success = executor != null && executor.onCommand(sender, this, label, args);
		} catch (RuntimeException e) {
			plugin.getLogger().log(Level.SEVERE, "Unhandled exception executing command '" + label + "'", e);
			sender.sendMessage("An internal error occurred while attempting to perform this command");
			return true;
		}
		if (!success && getUsage() != null) {
			sender.sendMessage(getUsage().replace("<command>", label));
		}
		return success;
	}
}
