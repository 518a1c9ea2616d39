/*
 * Stand-in for Bukkit's PluginDescriptionFile (the host program's): what plugin.yml says, read with
 * SnakeYAML: name, version, main class, and each command with its usage.
 */
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {

	private final String name;
	private final String version;
	private final String main;
	private final Map<String, String> commandUsages = new LinkedHashMap<>();

	public PluginDescriptionFile(InputStream in) {
		Map<?, ?> yaml = new Yaml().load(in);
		name = String.valueOf(yaml.get("name"));
		version = String.valueOf(yaml.get("version"));
		main = String.valueOf(yaml.get("main"));
		if (yaml.get("commands") instanceof Map<?, ?> commands) {
			for (Map.Entry<?, ?> command : commands.entrySet()) {
				Object usage = command.getValue() instanceof Map<?, ?> keys ? keys.get("usage") : null;
				commandUsages.put(command.getKey().toString(), usage == null ? null : usage.toString());
			}
		}
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}

	public String getMain() {
		return main;
	}

	/** Each command's name with its usage, or null where plugin.yml gives none. */
	public Map<String, String> getCommandUsages() {
		return commandUsages;
	}
}
