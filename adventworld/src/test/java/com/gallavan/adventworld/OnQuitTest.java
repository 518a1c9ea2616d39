package com.gallavan.adventworld;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OnQuitTest {

	@TempDir
	Path dir;

	@Test
	void aPlayerWhoQuitsInsideTheFirstWorldIsMovedToTheLobby() throws Exception {
		TestServer server = new TestServer(dir);
		server.run("join Alice world", "tp Alice adventure", "join Bob world");
		String output = server.run("quit Alice");
		assertTrue(output.contains("[Alice] [AdventWorld] Teleporting to world!"), output);
		// The move is a world change out of the first world: Bob hears of its regeneration
		assertTrue(output.contains("[Bob] [AdventWorld] World regeneration complete! Use /join adventure"), output);
	}
}
