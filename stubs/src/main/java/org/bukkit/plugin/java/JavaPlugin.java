/*
 * Stand-in for Bukkit's JavaPlugin (the host program's), written from the plugin's calls: its
 * description, data folder, logger, commands, and config.yml from the data folder with the jar's
 * config.yml as its defaults.
 */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin {

	private Server server;
	private PluginDescriptionFile description;
	private File dataFolder;
	private Logger logger;
	private YamlConfiguration config;
	private boolean enabled;
	private final Map<String, PluginCommand> commands = new HashMap<>();

	/** Called by the plugin manager once, before the plugin is enabled. */
	public final void init(Server server, PluginDescriptionFile description, File dataFolder) {
		this.server = server;
		this.description = description;
		this.dataFolder = dataFolder;
		for (Map.Entry<String, String> command : description.getCommandUsages().entrySet()) {
			commands.put(command.getKey(), new PluginCommand(command.getKey(), command.getValue(), this));
		}
		logger = new Logger(description.getName(), null) {
		};
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler() {
			@Override
			public void publish(LogRecord record) {
				// Only the raw message is printed, so any parameters logged with a record are not
				// put into its {0} placeholders, which a server console's formatter would do.
				server.print(record.getLevel() + " [" + description.getName() + "] " + record.getMessage());
				if (record.getThrown() != null) {
					StringWriter trace = new StringWriter();
					record.getThrown().printStackTrace(new PrintWriter(trace));
					server.print(trace.toString().stripTrailing());
				}
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public final boolean isEnabled() {
		return enabled;
	}

	public final void setEnabled(boolean enabled) {
		if (this.enabled != enabled) {
			this.enabled = enabled;
			if (enabled) {
				onEnable();
			} else {
				onDisable();
			}
		}
	}

	public final Server getServer() {
		return server;
	}

	public final PluginDescriptionFile getDescription() {
		return description;
	}

	public final String getName() {
		return description.getName();
	}

	public final File getDataFolder() {
		return dataFolder;
	}

	public final Logger getLogger() {
		return logger;
	}

	public PluginCommand getCommand(String name) {
		return commands.get(name);
	}

	public YamlConfiguration getConfig() {
		if (config == null) {
			config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
			InputStream defaults = getClass().getClassLoader().getResourceAsStream("config.yml");
			if (defaults != null) {
				config.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(defaults, StandardCharsets.UTF_8)));
			}
		}
		return config;
	}

	public void saveDefaultConfig() {
		if (!new File(dataFolder, "config.yml").exists()) {
			saveResource("config.yml", false);
		}
	}

	/** Copies a resource of the plugin's jar into the data folder; an existing file stays unless replace. */
	public void saveResource(String path, boolean replace) {
		File target = new File(dataFolder, path);
		try (InputStream in = getClass().getClassLoader().getResourceAsStream(path)) {
			if (in == null) {
				throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found");
			}
			if (target.exists() && !replace) {
				logger.warning("Could not save " + target.getName() + " to " + target + " because " + target.getName() + " already exists.");
				return;
			}
			target.getParentFile().mkdirs();
			Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			// A failed copy throws here, while Bukkit logs it as severe and carries on.
			throw new UncheckedIOException(e);
		}
	}
}
