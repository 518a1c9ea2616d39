/*
 * Checks the second world's player cap on teleports. A move into a full world must be cancelled
 * with the configured deny message, its <world> placeholder filled in, while a move inside the
 * world passes. The bypass node lets a player in with a notice. Each test starts from the same
 * server, capped at 1 with Bob already in adventure2.
 */
package com.gallavan.adventworld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MaxPlayerSizeTest {

	@TempDir
	Path dir;

	private TestServer serverWithAFullSecondWorld() throws Exception {
		// Cap 1 with Bob inside makes adventure2 full for anyone else.
		TestServer server = new TestServer(dir, "worlds.SecondWorld.Max Player Size", 1, "worlds.SecondWorld.Deny Message When Full", "Sorry, <world> is full!");
		server.run("join Bob adventure2", "join Alice world");
		return server;
	}

	@Test
	void aTeleportIntoAFullWorldIsCancelledWithItsDenyMessage() throws Exception {
		TestServer server = serverWithAFullSecondWorld();
		String output = server.run("tp Alice adventure2");
		assertTrue(output.contains("[Alice] [AdventWorld] Sorry, adventure2 is full!"), output);
		assertEquals("world", server.console.getServer().getPlayer("Alice").getWorld().getName());
	}

	@Test
	void aTeleportWithinAFullWorldIsNotCancelled() throws Exception {
		TestServer server = serverWithAFullSecondWorld();
		// Bob is already in adventure2, so moving him to other coordinates there is not a join and
		// must not meet the cap.
		String output = server.run("tp Bob adventure2 5 64 5");
		assertFalse(output.contains("is full!"), output);
	}

	@Test
	void theBypassNodePassesWithItsNotice() throws Exception {
		TestServer server = serverWithAFullSecondWorld();
		// The bypass node alone, without op, must let Alice into the full world.
		String output = server.run("perm Alice adventworld.bypass.secondworldlimit", "tp Alice adventure2");
		assertTrue(output.contains("[Alice] [AdventWorld] Due to special permissions you join a full world!"), output);
		assertEquals("adventure2", server.console.getServer().getPlayer("Alice").getWorld().getName());
	}
}
