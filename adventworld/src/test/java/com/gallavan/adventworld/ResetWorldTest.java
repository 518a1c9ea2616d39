/*
 * Checks world regeneration when an adventure world is left with too few players. The world must
 * be unloaded, its folder deleted and the matching _template folder copied in without uid.dat and
 * session.dat, and then a new world loaded. Tests seed files with TestServer.write, move players
 * with "tp", and check both the printed stages and the files on disk. The failure cases cover
 * players still in the world or the template, an unreadable template file, a missing template, and
 * a world that is not enabled.
 */
package com.gallavan.adventworld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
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
		// The template carries uid.dat and session.dat, which the copy must leave out of the new
		// world.
		server.write("adventure_template/uid.dat", "");
		server.write("adventure_template/session.dat", "");
		// Two rounds show that a world already regenerated can be reset again.
		for (int leave = 1; leave <= 2; leave++) {
			// A marker that exists only in the live world, so its absence proves the old folder
			// was deleted.
			File played = server.write("adventure/played.dat", "");
			// Kept so the end of the round can check that a new World object replaced it.
			World before = server.console.getServer().getWorld("adventure");
			server.run("join Alice world", "tp Alice adventure");
			// Leaving for world empties adventure and starts the reset; the quit only removes
			// Alice before the next round.
			String output = server.run("tp Alice world", "quit Alice");
			assertTrue(output.contains("[Alice] [AdventWorld] World regeneration complete! Use /join adventure"), output);
			assertFalse(output.contains("Failed!"), output);
			assertNotNull(server.console.getServer().getWorld("adventure_template"));
			assertFalse(played.exists(), "leave " + leave);
			assertTrue(new File(server.folder, "adventure/region/r.0.0.mca").isFile());
			assertFalse(new File(server.folder, "adventure/uid.dat").exists());
			assertFalse(new File(server.folder, "adventure/session.dat").exists());
			assertNotSame(before, server.console.getServer().getWorld("adventure"));
		}
	}

	@Test
	void eachWorldIsRegeneratedOnceWhoeverIsOnline() throws Exception {
		// All three worlds enabled, with three players online for every reset.
		TestServer server = new TestServer(dir, "Second World Enabled", true, "Third World Enabled", true);
		server.run("join Alice world", "join Bob world", "op Bob", "join Carol world", "op Carol");
		for (String world : new String[] {"adventure", "adventure2", "adventure3"}) {
			server.write(world + "_template/region/r.0.0.mca", "template");
			server.run("tp Alice " + world);
			String output = server.run("tp Alice world");
			// A split with limit -1 gives one piece more than the matches, so 2 means the stage
			// line printed exactly once.
			assertEquals(2, output.split("Stage one: Deleting old files", -1).length, output);
			assertTrue(output.contains("[Carol] [AdventWorld] World regeneration complete! Use /join " + world), output);
			assertTrue(new File(server.folder, world + "/region/r.0.0.mca").isFile(), world);
			assertNotNull(server.console.getServer().getWorld(world));
		}
	}

	@Test
	void nothingIsDeletedWhileTheWorldOrItsTemplateHoldsPlayers() throws Exception {
		// With a minimum of 1, Bob alone in adventure lets the reset start, but the world cannot
		// be unloaded while he is in it.
		TestServer server = new TestServer(dir, "worlds.FirstWorld.Minimum Players For Reload", 1);
		File played = server.write("adventure/played.dat", "");
		String output = server.run("join Alice world", "op Alice", "join Bob world", "tp Bob adventure", "tp Alice adventure", "tp Alice world");
		assertTrue(output.contains("[Alice] [AdventWorld] Error while unloading world: adventure"), output);
		assertFalse(output.contains("Complete!"), output);
		assertTrue(played.exists());
		// Now Bob waits in the template instead, so adventure empties but the copy step is
		// refused.
		output = server.run("tp Bob adventure_template", "tp Alice adventure", "tp Alice world");
		assertTrue(output.contains("[Alice] [AdventWorld] A user is in the template world adventure_template and regeneration cannot continue!"), output);
		assertFalse(output.contains("Complete!"), output);
		assertTrue(played.exists());
	}

	@Test
	void aTemplateFileThatCannotBeReadFailsTheRegeneration() throws Exception {
		TestServer server = new TestServer(dir);
		// A link to a path that does not exist puts an unreadable file in the template, so the
		// copy must fail.
		Files.createSymbolicLink(dir.resolve("adventure_template/gone.dat"), dir.resolve("nowhere"));
		String output = server.run("join Alice world", "tp Alice adventure", "tp Alice world");
		assertTrue(output.contains("[Alice] [AdventWorld] Error while copying the template world: adventure_template"), output);
		assertFalse(output.contains("Complete!"), output);
	}

	@Test
	void aMissingTemplateFolderLeavesTheWorldInPlace() throws Exception {
		// Names a template folder that is never created.
		TestServer server = new TestServer(dir, "worlds.FirstWorld.Template World", "missing_template");
		File played = server.write("adventure/played.dat", "");
		String output = server.run("join Alice world", "op Alice", "tp Alice adventure", "tp Alice world");
		assertTrue(output.contains("[Alice] [AdventWorld] The template world missing_template is invalid or missing!"), output);
		assertTrue(output.contains("[Alice] ---AdventWorld World Regeneration Failed!---"), output);
		assertTrue(played.exists());
	}

	@Test
	void nothingHappensWithMorePlayersLeftThanTheMinimum() throws Exception {
		// Under the default minimum, one player left in adventure is too many: no regeneration
		// output appears and the marker stays.
		TestServer server = new TestServer(dir);
		File played = server.write("adventure/played.dat", "");
		String output = server.run("join Alice world", "op Alice", "join Bob world", "tp Bob adventure", "tp Alice adventure", "tp Alice world");
		assertFalse(output.contains("World Regeneration"), output);
		assertTrue(played.exists());
	}

	@Test
	void theSecondWorldIsLeftAloneWhileNotEnabled() throws Exception {
		// The default config leaves the second world off, so emptying it must change nothing.
		TestServer server = new TestServer(dir);
		File played = server.write("adventure2/played.dat", "");
		String output = server.run("join Alice world", "op Alice", "tp Alice adventure2", "tp Alice world");
		assertFalse(output.contains("World Regeneration"), output);
		assertTrue(played.exists());
	}
}
