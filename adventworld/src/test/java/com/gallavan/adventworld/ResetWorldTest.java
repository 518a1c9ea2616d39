package com.gallavan.adventworld;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import org.bukkit.World;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ResetWorldTest {

	@TempDir
	Path dir;

	@Test
	void aWorldLeftEmptyIsReplacedByItsTemplateEveryTime() throws Exception {
		TestServer server = new TestServer(dir);
		server.write("adventure_template/region/r.0.0.mca", "template");
		server.write("adventure_template/uid.dat", "");
		server.write("adventure_template/session.dat", "");
		for (int leave = 1; leave <= 2; leave++) {
			File played = server.write("adventure/played.dat", "");
			World before = server.console.getServer().getWorld("adventure");
			server.run("join Alice world", "op Alice", "tp Alice adventure");
			String output = server.run("tp Alice world", "quit Alice");
			assertTrue(output.contains("[Alice] [AdventWorld] World regeneration complete! Use /join adventure"), output);
			assertFalse(played.exists(), "leave " + leave);
			assertTrue(new File(server.folder, "adventure/region/r.0.0.mca").isFile());
			assertFalse(new File(server.folder, "adventure/uid.dat").exists());
			assertFalse(new File(server.folder, "adventure/session.dat").exists());
			assertNotSame(before, server.console.getServer().getWorld("adventure"));
		}
	}

	@Test
	void aMissingTemplateFolderLeavesTheWorldInPlace() throws Exception {
		TestServer server = new TestServer(dir, "worlds.FirstWorld.Template World", "missing_template");
		File played = server.write("adventure/played.dat", "");
		String output = server.run("join Alice world", "op Alice", "tp Alice adventure", "tp Alice world");
		assertTrue(output.contains("[Alice] [AdventWorld] The template world missing_template is invalid or missing!"), output);
		assertTrue(output.contains("[Alice] ---AdventWorld World Regeneration Failed!---"), output);
		assertTrue(played.exists());
	}

	@Test
	void nothingHappensWithMorePlayersLeftThanTheMinimum() throws Exception {
		TestServer server = new TestServer(dir);
		File played = server.write("adventure/played.dat", "");
		String output = server.run("join Alice world", "op Alice", "join Bob world", "tp Bob adventure", "tp Alice adventure", "tp Alice world");
		assertFalse(output.contains("World Regeneration"), output);
		assertTrue(played.exists());
	}

	@Test
	void theSecondWorldIsLeftAloneWhileNotEnabled() throws Exception {
		TestServer server = new TestServer(dir);
		File played = server.write("adventure2/played.dat", "");
		String output = server.run("join Alice world", "op Alice", "tp Alice adventure2", "tp Alice world");
		assertFalse(output.contains("World Regeneration"), output);
		assertTrue(played.exists());
	}
}
