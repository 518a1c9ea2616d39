/*
 * Checks the backup feature, set by the "Backup type" config. A world change, quit, join or the
 * smartbackup command copies the world "world" into plugins/AdventWorld under a dated name and
 * writes a .txt log naming the copy and its trigger. Other tests cover a file that cannot be
 * copied, a type that matches no event, a missing world folder and a missing permission node.
 */
package com.gallavan.adventworld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SmartBackupTest {

	@TempDir
	Path dir;

	/** Asserts one copy of the world "world" in plugins/AdventWorld/world-<date>/ and its log. */
	private static void assertBackedUpWithLog(TestServer server, String trigger) throws Exception {
		File data = new File(server.folder, "plugins/AdventWorld");
		// A copy is named world- followed by the dd.dd.dddd-dd.dd.dd digit pattern, and exactly
		// one such folder must exist.
		File[] copies = data.listFiles(file -> file.isDirectory() && file.getName().matches("world-\\d\\d\\.\\d\\d\\.\\d{4}-\\d\\d\\.\\d\\d\\.\\d\\d"));
		assertEquals(1, copies.length, trigger);
		assertTrue(new File(copies[0], "level.dat").isFile(), trigger);
		String log = "";
		// Joins every .txt file in the folder, so the single-entry check below covers all logs
		// together.
		for (File file : data.listFiles(file -> file.getName().endsWith(".txt"))) {
			log += Files.readString(file.toPath());
		}
		assertTrue(log.contains("Backup ID/name: " + copies[0].getName()), log);
		// With limit -1 the split gives one piece more than the matches, so 2 means exactly one
		// backup entry across all the logs.
		assertEquals(2, log.split("Backup ID/name: ", -1).length, log);
		assertTrue(log.contains("What triggered this backup: " + trigger), log);
	}

	@Test
	void eachEventTypeBacksUpTheWorldWithALog() throws Exception {
		// Each row names a backup type, then the lines whose event should fire it; the type also
		// names the subfolder, so every case gets a server of its own.
		String[][] cases = {{"PlayerChangedWorld", "join Alice world", "tp Alice adventure2"}, {"PlayerQuitServer", "join Alice world", "quit Alice"}, {"PlayerJoinServer", "join Alice world"}};
		for (String[] lines : cases) {
			TestServer server = new TestServer(dir.resolve(lines[0]), "Backup type", lines[0]);
			server.run("join Bob adventure2", "op Bob");
			String output = server.run(Arrays.copyOfRange(lines, 1, lines.length));
			assertFalse(output.contains("Exception"), output);
			assertBackedUpWithLog(server, lines[0]);
			// Only the change and join cases are checked for the unload and reload of world.
			if (!lines[0].equals("PlayerQuitServer")) {
				// the world is saved and unloaded for the copy, then loaded again
				assertTrue(output.contains("Unloaded world world\n"), output);
				assertTrue(server.console.getServer().getWorld("world") != null, lines[0]);
			}
		}
	}

	@Test
	void backupOnCommandCopiesTheWorldWithALogAndKicksItsPlayers() throws Exception {
		TestServer server = new TestServer(dir);
		// Bob stays in world while Alice and Carol are in adventure2, so only Bob is expected to
		// be kicked for the backup.
		String output = server.run("join Bob world", "join Alice world", "op Alice", "tp Alice adventure2", "join Carol adventure2", "cmd Alice smartbackup backup");
		assertTrue(output.contains("[Bob] Kicked: The world world is backing up..."), output);
		assertTrue(output.contains("[Alice] [SmartBackup] Successfully backed up world..."), output);
		assertTrue(output.contains("Unloaded world world\n"), output);
		assertTrue(server.console.getServer().getWorld("world") != null);
		assertBackedUpWithLog(server, "onCommand");
	}

	@Test
	void aFileThatCannotBeCopiedFailsTheBackup() throws Exception {
		// Each row holds a backup type, then the lines that should start that backup.
		String[][] cases = {{"onCommand", "cmd Alice smartbackup backup"}, {"PlayerChangedWorld", "tp Alice world", "tp Alice adventure2"}};
		for (String[] lines : cases) {
			TestServer server = new TestServer(dir.resolve(lines[0]), "Backup type", lines[0]);
			// A link to a path that does not exist puts an uncopyable file in world.
			Files.createSymbolicLink(dir.resolve(lines[0] + "/world/gone.dat"), dir.resolve("nowhere"));
			// Alice starts in adventure2, so in the change case she first enters world and then
			// leaves it.
			server.run("join Alice adventure2", "op Alice");
			String output = server.run(Arrays.copyOfRange(lines, 1, lines.length));
			assertTrue(output.contains("[Alice] [SmartBackup] Failed to backup world... Cancelling operation."), output);
			assertFalse(output.contains("Successfully backed up"), output);
		}
	}

	@Test
	void aBackupTypeThatDoesNotMatchDoesNothing() throws Exception {
		TestServer server = new TestServer(dir);
		// With the default backup type, changing world, quitting and joining must start no backup.
		String output = server.run("join Alice world", "op Alice", "tp Alice adventure2", "quit Alice", "join Alice world");
		assertFalse(output.contains("Starting backup"), output);
		// The data folder must hold a single entry, so no copy or log was written.
		assertEquals(1, new File(server.folder, "plugins/AdventWorld").list().length);
	}

	@Test
	void aMissingWorldFolderIsReported() throws Exception {
		// The world to back up names a folder that does not exist.
		TestServer server = new TestServer(dir, "World to backup", "nowhere");
		String output = server.run("join Alice world", "op Alice", "cmd Alice smartbackup backup");
		assertTrue(output.contains("[Alice] [SmartBackup] Error! The world to backup doesn't exist!"), output);
	}

	@Test
	void backupWithoutTheCommandNodeIsRefused() throws Exception {
		TestServer server = new TestServer(dir);
		// Alice is neither op nor granted the command's node.
		String output = server.run("join Alice adventure2", "cmd Alice smartbackup backup");
		assertTrue(output.contains("[Alice] [SmartBackup] Error! You don't have permission to do that!"), output);
		assertFalse(output.contains("Starting backup"), output);
	}
}
