/*
 * Checks the tab list each player sees: it shows only the players in their own world, both after
 * joining and after a teleport changes world. A "tab" line prints the names that player sees.
 */
package com.gallavan.adventworld;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FixOnlineListTest {

	@TempDir
	Path dir;

	@Test
	void joiningPlayersSeeOnlyThePlayersOfTheirOwnWorld() throws Exception {
		TestServer server = new TestServer(dir);
		String output = server.run("join Carol adventure2", "join Alice world", "join Bob world", "tab Alice", "tab Bob", "tab Carol");
		// The names must appear in this exact order, so the order the list is printed in is part
		// of the match.
		assertTrue(output.contains("tab Alice: Alice, Bob\n"), output);
		assertTrue(output.contains("tab Bob: Alice, Bob\n"), output);
		assertTrue(output.contains("tab Carol: Carol\n"), output);
	}

	@Test
	void aWorldChangeShowsTheNewWorldAndHidesTheOld() throws Exception {
		TestServer server = new TestServer(dir);
		String output = server.run("join Carol adventure2", "join Alice world", "join Bob world", "tp Bob adventure2", "tab Bob", "tab Alice", "tab Carol");
		// Bob has moved, so he now follows Carol in the adventure2 lists and has left Alice's.
		assertTrue(output.contains("tab Bob: Carol, Bob\n"), output);
		assertTrue(output.contains("tab Alice: Alice\n"), output);
		assertTrue(output.contains("tab Carol: Carol, Bob\n"), output);
	}
}
