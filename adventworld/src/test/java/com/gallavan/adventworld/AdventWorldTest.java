package com.gallavan.adventworld;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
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
		TestServer server = new TestServer(dir, "worlds.adventure", 3);
		assertEquals(3, AdventWorld.world_rests.get(server.console.getServer().getWorld("adventure")));
	}
}
