/*
 * Stand-in for Bukkit's PluginManager (the host program's), written from the plugin's calls: it
 * loads a plugin by its plugin.yml, enables and disables it, and calls the registered
 * @EventHandler methods in the order they were registered. An exception in one handler is logged
 * and the others still run, as on a Bukkit server.
 */
package org.bukkit.plugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {

	private record Registration(JavaPlugin plugin, Listener listener, Method method) {
	}

	private final Server server;
	private final List<JavaPlugin> plugins = new ArrayList<>();
	private final List<Registration> registrations = new ArrayList<>();

	public PluginManager(Server server) {
		this.server = server;
	}

	/** Loads the plugin whose plugin.yml the class loader holds; its data folder is plugins/NAME. */
	public JavaPlugin loadPlugin(ClassLoader loader) throws IOException, ReflectiveOperationException {
		PluginDescriptionFile description;
		try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
			if (in == null) {
				throw new IOException("no plugin.yml");
			}
			description = new PluginDescriptionFile(in);
		}
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
		plugin.init(server, description, new File(server.getWorldContainer(), "plugins" + File.separator + description.getName()));
		plugins.add(plugin);
		return plugin;
	}

	public List<JavaPlugin> getPlugins() {
		return new ArrayList<>(plugins);
	}

	public void enablePlugin(JavaPlugin plugin) {
		try {
			plugin.setEnabled(true);
		} catch (RuntimeException | LinkageError e) {
			plugin.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), e);
			disablePlugin(plugin);
		}
	}

	/** Calls onDisable and drops the plugin's listeners; its commands then refuse. */
	public void disablePlugin(JavaPlugin plugin) {
		if (plugin.isEnabled()) {
			plugin.setEnabled(false);
			registrations.removeIf(registration -> registration.plugin() == plugin);
		}
	}

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		Method[] methods = listener.getClass().getMethods();
		Arrays.sort(methods, Comparator.comparing(Method::getName));
		for (Method method : methods) {
			if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
				registrations.add(new Registration(plugin, listener, method));
			}
		}
	}

	public void callEvent(Object event) {
		for (Registration registration : new ArrayList<>(registrations)) {
			if (!registration.method().getParameterTypes()[0].isInstance(event)) {
				continue;
			}
			try {
				registration.method().invoke(registration.listener(), event);
			} catch (InvocationTargetException e) {
				registration.plugin().getLogger().log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName() + " to " + registration.plugin().getName(), e.getCause());
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
