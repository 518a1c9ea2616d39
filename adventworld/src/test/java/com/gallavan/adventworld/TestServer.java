package com.gallavan.adventworld;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

import standin.ConsoleServer;

/**
 * A server folder laid out as the README says (the lobby, the three worlds and their templates,
 * each a folder with a level.dat), the console stand-in server started in it with the plugin
 * loaded by its plugin.yml, and console lines run against it.
 */
class TestServer {

	final File folder;
	final ConsoleServer console;
	final AdventWorld plugin;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	/** settings: pairs of a config path and the value a server owner set it to in config.yml. */
	@SuppressWarnings("unchecked")
	TestServer(Path dir, Object... settings) throws Exception {
		folder = dir.toFile();
		for (String world : new String[] {"world", "adventure", "adventure_template", "adventure2", "adventure2_template", "adventure3", "adventure3_template"}) {
			world(world);
		}
		if (settings.length > 0) {
			Map<String, Object> config;
			try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
				config = new Yaml().load(in);
			}
			for (int i = 0; i < settings.length; i += 2) {
				Map<String, Object> section = config;
				String[] keys = ((String) settings[i]).split("\\.");
				for (int k = 0; k < keys.length - 1; k++) {
					section = (Map<String, Object>) section.get(keys[k]);
				}
				section.put(keys[keys.length - 1], settings[i + 1]);
			}
			write("plugins/AdventWorld/config.yml", new Yaml().dump(config));
		}
		console = new ConsoleServer(folder, new PrintStream(out, true, StandardCharsets.UTF_8));
		plugin = (AdventWorld) console.enable(getClass().getClassLoader());
	}

	/** A world folder with its level.dat, as a server owner makes one. */
	File world(String name) throws IOException {
		return write(name + "/level.dat", "");
	}

	File write(String path, String text) throws IOException {
		File file = new File(folder, path);
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), text);
		return file;
	}

	/** Everything printed so far, then forgotten: the players' messages and the log lines. */
	String output() {
		String text = out.toString(StandardCharsets.UTF_8);
		out.reset();
		return text;
	}

	/** Runs the console lines and gives what they printed. */
	String run(String... lines) {
		output();
		for (String line : lines) {
			console.run(line);
		}
		return output();
	}
}
