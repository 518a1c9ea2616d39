/*
 * Checks where a player ends up after logging in: one who appears in the first world, adventure,
 * is moved to the lobby world, and one in any other world stays there.
 */
package com.gallavan.adventworld;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OnJoinTest {

	@TempDir
	Path dir;

	@Test
	void aPlayerWhoLogsInInsideTheFirstWorldIsMovedToTheLobby() throws Exception {
		TestServer server = new TestServer(dir);
		server.run("join Alice adventure");
		assertEquals("world", server.console.getServer().getPlayer("Alice").getWorld().getName());
	}

	@Test
	void aPlayerWhoLogsInElsewhereStaysThere() throws Exception {
		TestServer server = new TestServer(dir);
		server.run("join Alice adventure2");
		assertEquals("adventure2", server.console.getServer().getPlayer("Alice").getWorld().getName());
	}
}
