/*
 * Checks, through console lines run on a TestServer, that a right click with the check-world item
 * makes the plugin report the clicking player's world to them. It also checks that another item, a
 * left click or the config switch gives no output. Each test builds its server in the JUnit
 * temporary folder and reads the printed lines, where a player's messages appear as "[Name] text".
 */
package com.gallavan.adventworld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CheckWorldItemTest {

	@TempDir
	Path dir;

	@Test
	void aRightClickWithTheItemReportsThePlayersWorld() throws Exception {
		// Sets the second world's cap to 7 and its reset minimum to 2 in config.yml, so the report
		// must echo exactly these two values.
		TestServer server = new TestServer(dir, "worlds.SecondWorld.Max Player Size", 7, "worlds.SecondWorld.Minimum Players For Reload", 2);
		// Bob shares adventure2 with Alice, so the count is 2 and he is named as a player in her
		// world.
		String output = server.run("join Bob adventure2", "join Alice adventure2", "op Alice", "hold Alice COMPASS", "click Alice RIGHT_CLICK_AIR");
		assertTrue(output.contains("[Alice] [AdventWorld] World name: adventure2\n"), output);
		assertTrue(output.contains("[Alice] [AdventWorld] Amount of players on this world: 2\n"), output);
		assertTrue(output.contains("[Alice] [AdventWorld] Max player size: 7\n"), output);
		assertTrue(output.contains("[Alice] [AdventWorld] Players needed for reset: 2\n"), output);
		assertTrue(output.contains("[Alice] [AdventWorld] Player in your world: Bob\n"), output);
	}

	@Test
	void anotherItemALeftClickOrTheSwitchOffShowNothing() throws Exception {
		TestServer server = new TestServer(dir);
		server.run("join Alice world", "op Alice");
		// Each run clears the earlier output first, so an empty string means these lines printed
		// nothing at all.
		assertEquals("", server.run("hold Alice STICK", "click Alice RIGHT_CLICK_BLOCK"));
		assertEquals("", server.run("hold Alice COMPASS", "click Alice LEFT_CLICK_AIR"));
		// A separate folder, since this server lays out its own worlds and config.yml; here Alice
		// gets only the item's node instead of op.
		TestServer off = new TestServer(dir.resolve("off"), "Check World Item On", false);
		assertEquals("", off.run("join Alice world", "perm Alice adventworld.checkworlditem", "hold Alice COMPASS", "click Alice RIGHT_CLICK_AIR"));
	}

	@Test
	void aWorldThatNoEntryNamesIsUnlimited() throws Exception {
		TestServer server = new TestServer(dir);
		String output = server.run("join Alice world", "op Alice", "hold Alice COMPASS", "click Alice RIGHT_CLICK_AIR");
		// The config has no worlds entry naming "world", so the report falls back to these two
		// texts.
		assertTrue(output.contains("[Alice] [AdventWorld] Max player size: Unlimited\n"), output);
		assertTrue(output.contains("[Alice] [AdventWorld] Players needed for reset: N/A\n"), output);
	}
}
