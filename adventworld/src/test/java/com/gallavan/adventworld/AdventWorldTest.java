/*
 * Drives the plugin through a TestServer built in a temporary folder and checks its log and chat
 * output. Enabling copies config.yml, logs the version, SmartBackup and release-warning lines and
 * binds all three commands, and stopping logs the disable line. The other tests check that enable
 * stores the first world's rest value and that joins greet admins and the Sample_Dev name.
 */
package com.gallavan.adventworld;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AdventWorldTest {

	@TempDir
	Path dir;

	@Test
	void startEnablesThePluginAndStopDisablesIt() throws Exception {
		TestServer server = new TestServer(dir);
		String start = server.output();
		assertAll(
			() -> assertTrue(new File(server.folder, "plugins/AdventWorld/config.yml").isFile()),
			() -> assertTrue(start.contains("INFO [AdventWorld] Version 1.0 has been enabled."), start),
			() -> assertTrue(start.contains("INFO [AdventWorld] SmartBackup is enabled with onCommand."), start),
			() -> assertTrue(start.contains("WARNING [AdventWorld] This release build may have an unstable method"), start),
			() -> assertNotNull(server.plugin.getCommand("adventworld").getExecutor()),
			() -> assertNotNull(server.plugin.getCommand("join").getExecutor()),
			() -> assertNotNull(server.plugin.getCommand("smartbackup").getExecutor()));
		assertTrue(server.run("stop").contains("INFO [AdventWorld] Version 1.0 has been disabled."));
	}

	@Test
	void enableFillsWorldRestsForTheFirstWorld() throws Exception {
		// loadConf reads worlds.<first world name>, so the expected 3 holds only when the first
		// world is named adventure.
		TestServer server = new TestServer(dir, "worlds.adventure", 3);
		assertEquals(3, AdventWorld.world_rests.get(server.console.getServer().getWorld("adventure")));
	}

	@Test
	void adminsHearOfSmartBackupAndSampleDevIsWelcomedAsDeveloper() throws Exception {
		TestServer server = new TestServer(dir);
		String output = server.run("op Alice", "join Alice world", "join Bob world", "join Sample_Dev world");
		assertTrue(output.contains("[Alice] [AdventWorld] SmartBackup is enabled and will backup with onCommand!"), output);
		// Bob is never opped, so the admin-only SmartBackup notice must not reach him.
		assertFalse(output.contains("[Bob] [AdventWorld] SmartBackup"), output);
		assertTrue(output.contains("[Sample_Dev] Welcome Sample_Dev! This server runs AdventWorld!"), output);
		// Each colour code is a section sign plus one character, so stripping them leaves the
		// plain name.
		assertEquals("[Developer] Sample_Dev", server.console.getServer().getPlayer("Sample_Dev").getDisplayName().replaceAll("\u00A7.", ""));
	}
}
