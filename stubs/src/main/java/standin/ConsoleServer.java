/*
 * Console stand-in server: it does the Bukkit server's part and no more. Run in a server folder,
 * it loads each folder there that holds a level.dat as a world, loads plugins/*.jar by their
 * plugin.yml, enables them, then reads one action a line from standard input (see the README).
 * Tests drive the same class in-process.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class ConsoleServer {

	private final Server server;
	private final CommandSender console;

	/** Loads every folder of the server folder that holds a level.dat as a world. */
	public ConsoleServer(File folder, PrintStream out) {
		server = new Server(folder, out);
		console = message -> server.print("[Console] " + message);
		File[] worldFolders = folder.listFiles(file -> new File(file, "level.dat").isFile());
		Arrays.sort(worldFolders);
		for (File worldFolder : worldFolders) {
			server.createWorld(new WorldCreator(worldFolder.getName()));
		}
	}

	public Server getServer() {
		return server;
	}

	/** Loads and enables the plugin whose plugin.yml the class loader holds. */
	public JavaPlugin enable(ClassLoader loader) throws Exception {
		JavaPlugin plugin = server.getPluginManager().loadPlugin(loader);
		server.getPluginManager().enablePlugin(plugin);
		return plugin;
	}

	/** Carries out one console line; false once it was stop. */
	public boolean run(String line) {
		String[] words = line.trim().split("\\s+");
		try {
			switch (words[0]) {
				case "" -> {
				}
				case "join" -> join(words[1], world(words[2]));
				case "quit" -> server.quit(player(words[1]));
				case "op" -> server.op(words[1]);
				case "perm" -> server.grant(words[1], words[2]);
				case "hold" -> player(words[1]).getInventory().setItemInHand(new ItemStack(Material.valueOf(words[2])));
				case "click" -> server.getPluginManager().callEvent(new PlayerInteractEvent(player(words[1]), Action.valueOf(words[2])));
				case "tp" -> player(words[1]).teleport(words.length < 6 ? new Location(world(words[2]), 0, 64, 0)
						: new Location(world(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]), Double.parseDouble(words[5])));
				case "cmd" -> command(player(words[1]), words[2], Arrays.copyOfRange(words, 3, words.length));
				case "console" -> command(console, words[1], Arrays.copyOfRange(words, 2, words.length));
				case "tab" -> tab(player(words[1]));
				case "worlds" -> {
					for (World world : server.getWorlds()) {
						server.print("World " + world.getName() + ": " + names(world.getPlayers()));
					}
				}
				case "stop" -> {
					stop();
					return false;
				}
				default -> server.print("Unknown action: " + line);
			}
		} catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
			server.print("Can't do '" + line + "': " + e.getMessage());
		}
		return true;
	}

	public void stop() {
		// Plugins are disabled in the order they were loaded, while Bukkit disables them from the
		// last loaded back to the first.
		for (JavaPlugin plugin : server.getPluginManager().getPlugins()) {
			server.getPluginManager().disablePlugin(plugin);
		}
	}

	private void join(String name, World world) {
		if (server.getPlayer(name) != null) {
			throw new IllegalArgumentException(name + " is online already");
		}
		server.join(name, world);
	}

	private void command(CommandSender sender, String label, String[] args) {
		for (JavaPlugin plugin : server.getPluginManager().getPlugins()) {
			// The label is matched exactly, so case counts, while Bukkit lowercases a command name
			// before looking it up.
			PluginCommand command = plugin.getCommand(label);
			if (command != null) {
				command.execute(sender, label, args);
				return;
			}
		}
		sender.sendMessage("Unknown command. Type \"/help\" for help.");
	}

	private void tab(Player viewer) {
		List<Player> seen = new ArrayList<>();
		for (Player player : server.getOnlinePlayers()) {
			if (viewer.canSee(player)) {
				seen.add(player);
			}
		}
		server.print("tab " + viewer.getName() + ": " + names(seen));
	}

	private static String names(List<Player> players) {
		List<String> names = new ArrayList<>();
		for (Player player : players) {
			names.add(player.getName());
		}
		return String.join(", ", names);
	}

	private World world(String name) {
		World world = server.getWorld(name);
		if (world == null) {
			throw new IllegalArgumentException("no loaded world " + name);
		}
		return world;
	}

	private Player player(String name) {
		Player player = server.getPlayer(name);
		if (player == null) {
			throw new IllegalArgumentException(name + " is not online");
		}
		return player;
	}

	public static void main(String[] args) throws Exception {
		File folder = new File("").getAbsoluteFile();
		ConsoleServer console = new ConsoleServer(folder, System.out);
		File[] jars = new File(folder, "plugins").listFiles(file -> file.getName().endsWith(".jar"));
		for (File jar : jars == null ? new File[0] : jars) {
			console.enable(new URLClassLoader(new URL[] {jar.toURI().toURL()}, ConsoleServer.class.getClassLoader()));
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null && console.run(line)) {
		}
		console.stop();
	}
}
