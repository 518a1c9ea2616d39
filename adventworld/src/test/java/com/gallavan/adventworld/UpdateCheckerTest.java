/*
 * Checks the update check made while the plugin is enabled. A feed whose title is a newer version
 * must log a warning and tell an op who joins. A feed with the plugin's own version, or no feed
 * server at all, gives no notice, and enabling still completes.
 */
package com.gallavan.adventworld;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import standin.FeedServer;

/** The feed stand-in listens where the tests' JVM has its HTTP proxy (see the pom). */
class UpdateCheckerTest {

	@TempDir
	Path dir;

	private String startAndJoinAnOp(Path rss) throws Exception {
		// Listens on the port from the http.proxyPort system property, so the JVM's HTTP requests
		// reach this local feed; a null rss starts no server.
		HttpServer feed = rss == null ? null : FeedServer.start(Integer.getInteger("http.proxyPort"), rss);
		try {
			TestServer server = new TestServer(dir);
			// The output of enabling is read first, since the check and its log line come during
			// construction, before run clears the buffer.
			return server.output() + server.run("op Alice", "join Alice world");
		} finally {
			if (feed != null) {
				// Stopped even when the test fails, so the next case can bind the same port.
				feed.stop(0);
			}
		}
	}

	@Test
	void aNewerVersionInTheFeedIsLoggedAndShownToAnOp() throws Exception {
		String output = startAndJoinAnOp(Path.of("../stubs/files.rss"));
		assertTrue(output.contains("WARNING [AdventWorld] A new version is available: 1.1"), output);
		assertTrue(output.contains("[Alice] [AdventWorld] An update for AdventWorld is available!"), output);
		assertTrue(output.contains("[Alice] [AdventWorld] Available version: 1.1"), output);
	}

	@Test
	void theOwnVersionOrNoFeedGivesNoUpdateAndEnableCompletes() throws Exception {
		// A feed whose only item title is 1.0, the version the plugin logs when disabled.
		Path own = Files.writeString(dir.resolve("own.rss"), "<rss><channel><item><title>1.0</title></item></channel></rss>");
		for (Path rss : new Path[] {own, null}) {
			String output = startAndJoinAnOp(rss);
			assertFalse(output.contains("A new version is available"), output);
			assertFalse(output.contains("An update for AdventWorld is available!"), output);
			// This line shows enabling went on to the backup setup whether or not a feed answered.
			assertTrue(output.contains("SmartBackup is enabled with onCommand."), output);
		}
	}
}
