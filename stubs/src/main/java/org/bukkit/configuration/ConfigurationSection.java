/*
 * Stand-in for Bukkit's ConfigurationSection (the host program's), written from the plugin's
 * calls: values read by dotted paths from the YAML maps, falling back to the defaults where a
 * path is missing; a missing string is null, a missing number 0, a missing switch false.
 */
package org.bukkit.configuration;

import java.util.Map;

public class ConfigurationSection {

	private final Map<?, ?> values;
	private ConfigurationSection defaults;

	public ConfigurationSection(Map<?, ?> values) {
		this.values = values;
	}

	public void setDefaults(ConfigurationSection defaults) {
		this.defaults = defaults;
	}

	public Object get(String path) {
		Object value = values;
		for (String key : path.split("\\.")) {
			value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
		}
		return value == null && defaults != null ? defaults.get(path) : value;
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public int getInt(String path) {
		return get(path) instanceof Number number ? number.intValue() : 0;
	}

	public boolean getBoolean(String path) {
		return get(path) instanceof Boolean value && value;
	}

	public ConfigurationSection getConfigurationSection(String path) {
		if (!(get(path) instanceof Map<?, ?> map)) {
			return null;
		}
		ConfigurationSection section = new ConfigurationSection(map);
		section.defaults = defaults == null ? null : defaults.getConfigurationSection(path);
		return section;
	}
}
