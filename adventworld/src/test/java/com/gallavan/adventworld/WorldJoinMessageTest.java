/*
 * Checks the messages sent when a player changes world. The mover gets a player message, players
 * in the world entered get a local one, and players elsewhere get a global one. Config switches
 * restrict this to the worlds the filter covers, or to players who hold the message nodes.
 */
package com.gallavan.adventworld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WorldJoinMessageTest {

	@TempDir
	Path dir;

	@Test
	void aPlayerAloneWhoChangesWorldGetsThePlayerMessageOnce() throws Exception {
		TestServer server = new TestServer(dir);
		String output = server.run("join Alice world", "tp Alice adventure2");
		// With limit -1 the split gives one piece more than the matches, so 1 after subtracting
		// proves a lone player gets the message only once.
		assertEquals(1, output.split("\\[Alice\\] \\[AdventWorld\\] You joined adventure2!", -1).length - 1, output);
	}

	@Test
	void globalGoesToOtherWorldsAndLocalToTheSameWorld() throws Exception {
		TestServer server = new TestServer(dir);
		// Bob already waits in adventure2, the world Alice enters, and Carol stays in world, the
		// one she leaves.
		String output = server.run("join Bob adventure2", "join Carol world", "join Alice world", "tp Alice adventure2");
		assertEquals(1, output.split("\\[Alice\\] \\[AdventWorld\\] You joined adventure2!", -1).length - 1, output);
		assertTrue(output.contains("[Bob] [AdventWorld] Alice joined your world!"), output);
		assertFalse(output.contains("[Bob] [AdventWorld] Alice joined adventure2!"), output);
		assertTrue(output.contains("[Carol] [AdventWorld] Alice joined adventure2!"), output);
		assertFalse(output.contains("[Carol] [AdventWorld] Alice joined your world!"), output);
	}

	@Test
	void withTheWorldFilterOnAWorldOutsideTheTenSendsNothing() throws Exception {
		TestServer server = new TestServer(dir, "Enable/disable worlds", true);
		// With the filter on, adventure2_template must produce no join message, while adventure2
		// must still produce one.
		String output = server.run("join Bob world", "join Alice world", "tp Alice adventure2_template");
		assertFalse(output.contains("joined"), output);
		assertTrue(server.run("tp Alice adventure2").contains("[Alice] [AdventWorld] You joined adventure2!"));
	}

	@Test
	void requirePermissionWithholdsTheMessagesFromPlayersWithoutTheNode() throws Exception {
		// Both messages now need their nodes; Carol gets only the global node and Alice gets none,
		// so she must not see her own player message.
		TestServer server = new TestServer(dir, "Player join message.Require permission", true, "Global join message.Require permission", true);
		String output = server.run("join Bob world", "join Carol world", "perm Carol adventworld.message.global", "join Alice world", "tp Alice adventure2");
		assertFalse(output.contains("[Alice] [AdventWorld] You joined"), output);
		assertFalse(output.contains("[Bob] [AdventWorld] Alice joined"), output);
		assertTrue(output.contains("[Carol] [AdventWorld] Alice joined adventure2!"), output);
	}
}
