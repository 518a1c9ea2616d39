/*
 * Drives /join and /adventworld as a player and from the console, and checks the text each prints,
 * the world the player ends in, and the plugin's enabled state. Permission cases use "op" to give
 * every node or "perm" to give one. The teleport failures come from a capped or unloaded target
 * world, and each time the player must stay in "world".
 */
package com.gallavan.adventworld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandsTest {

	@TempDir
	Path dir;

	@Test
	void joinListsTheJoinWordsAndTeleportsToEachWorld() throws Exception {
		// Turns on the second and third worlds so that their join words appear in the list.
		TestServer server = new TestServer(dir, "Second World Enabled", true, "Third World Enabled", true);
		server.run("join Alice world", "op Alice");
		String list = server.run("cmd Alice join");
		// Each join word must be listed on its own line; lobby is listed beside the three
		// adventure words.
		for (String word : new String[] {"adventure", "adventure2", "adventure3", "lobby"}) {
			assertTrue(list.contains("[Alice] [AdventWorld] /join " + word + "\n"), list);
		}
		// Pairs of join word and the world the player should land in; only "lobby" differs,
		// landing in the main "world".
		for (String[] wordAndWorld : new String[][] {{"adventure", "adventure"}, {"adventure2", "adventure2"}, {"adventure3", "adventure3"}, {"lobby", "world"}}) {
			String output = server.run("cmd Alice join " + wordAndWorld[0]);
			assertTrue(output.contains("[Alice] [AdventWorld] You have successfully teleported!"), output);
			// Reads the live player from the server instead of the output, so the move itself is
			// verified and not just its message.
			assertEquals(wordAndWorld[1], server.console.getServer().getPlayer("Alice").getWorld().getName());
		}
	}

	@Test
	void joinListsTheSecondAndThirdWorldsOnlyWhenEnabled() throws Exception {
		// Default config, in which the second and third worlds are off.
		TestServer server = new TestServer(dir);
		String list = server.run("join Alice world", "op Alice", "cmd Alice join");
		assertFalse(list.contains("/join adventure2"), list);
		assertFalse(list.contains("/join adventure3"), list);
	}

	@Test
	void adventworldShowsTheInfoScreenAndDisableDisablesThePlugin() throws Exception {
		TestServer server = new TestServer(dir);
		server.run("join Alice world", "op Alice");
		assertTrue(server.run("cmd Alice adventworld").contains("[Alice] [AdventWorld] Official AdventWorld server!"));
		// Disabling must both log the version line and tell the player; afterwards the same
		// command must no longer print the info screen.
		String output = server.run("cmd Alice adventworld disable");
		assertTrue(output.contains("INFO [AdventWorld] Version 1.0 has been disabled."), output);
		assertTrue(output.contains("[Alice] [AdventWorld] Plugin disabled."), output);
		assertFalse(server.plugin.isEnabled());
		assertFalse(server.run("cmd Alice adventworld").contains("Official AdventWorld server!"));
	}

	@Test
	void theConsoleIsRefused() throws Exception {
		TestServer server = new TestServer(dir);
		// A console line runs the command with no player as sender.
		String output = server.run("console adventworld");
		// There is no space after the tag in this message, and the match depends on it.
		assertTrue(output.contains("[Console] [AdventWorld]Command /adventworld cannot be run from the console!"), output);
		assertFalse(output.contains("Official AdventWorld server!"), output);
	}

	@Test
	void joinWithoutTheTeleportNodeGetsThePermissionMessage() throws Exception {
		TestServer server = new TestServer(dir);
		// Alice is neither op nor granted any node.
		String output = server.run("join Alice world", "cmd Alice join");
		assertTrue(output.contains("[Alice] [AdventWorld]You do not have permission to use AdventWorld teleportation!"), output);
		assertFalse(output.contains("/join adventure"), output);
	}

	@Test
	void aJoinWordWithoutItsWorldsNodeIsRefused() throws Exception {
		TestServer server = new TestServer(dir);
		// The general teleport node alone is not enough: the adventure word needs its own world
		// node, so Alice stays in world.
		String output = server.run("join Alice world", "perm Alice adventworld.teleport", "cmd Alice join adventure");
		assertTrue(output.contains("[Alice] [AdventWorld]You do not have permission to use AdventWorld teleportation!"), output);
		assertEquals("world", server.console.getServer().getPlayer("Alice").getWorld().getName());
	}

	@Test
	void aTeleportCancelledByThePlayerCapReportsFailure() throws Exception {
		// Caps the first world at one player; Bob fills it, and Alice holds its world node, so
		// only the cap stops her.
		TestServer server = new TestServer(dir, "worlds.FirstWorld.Max Player Size", 1);
		server.run("join Bob world", "tp Bob adventure", "join Alice world", "perm Alice adventworld.teleport.worldone");
		String output = server.run("cmd Alice join adventure");
		assertTrue(output.contains("[Alice] [AdventWorld] Teleportation failed!"), output);
		assertEquals("world", server.console.getServer().getPlayer("Alice").getWorld().getName());
	}

	@Test
	void aJoinWordWhoseWorldIsNotLoadedReportsFailure() throws Exception {
		// Points the first world at a name with no loaded world, so the command must fail with its
		// own message and not with an internal error.
		TestServer server = new TestServer(dir, "worlds.FirstWorld.WorldName", "unloaded");
		String output = server.run("join Alice world", "op Alice", "cmd Alice join adventure");
		assertTrue(output.contains("[Alice] [AdventWorld] Teleportation failed!"), output);
		assertFalse(output.contains("internal error"), output);
	}
}
