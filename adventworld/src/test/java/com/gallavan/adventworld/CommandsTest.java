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
		TestServer server = new TestServer(dir, "Second World Enabled", true, "Third World Enabled", true);
		server.run("join Alice world", "op Alice");
		String list = server.run("cmd Alice join");
		for (String word : new String[] {"adventure", "adventure2", "adventure3", "lobby"}) {
			assertTrue(list.contains("[Alice] [AdventWorld] /join " + word + "\n"), list);
		}
		for (String[] wordAndWorld : new String[][] {{"adventure", "adventure"}, {"adventure2", "adventure2"}, {"adventure3", "adventure3"}, {"lobby", "world"}}) {
			String output = server.run("cmd Alice join " + wordAndWorld[0]);
			assertTrue(output.contains("[Alice] [AdventWorld] You have successfully teleported!"), output);
			assertEquals(wordAndWorld[1], server.console.getServer().getPlayer("Alice").getWorld().getName());
		}
	}

	@Test
	void joinListsTheSecondAndThirdWorldsOnlyWhenEnabled() throws Exception {
		TestServer server = new TestServer(dir);
		String list = server.run("join Alice world", "op Alice", "cmd Alice join");
		assertFalse(list.contains("/join adventure2"), list);
		assertFalse(list.contains("/join adventure3"), list);
	}
}
