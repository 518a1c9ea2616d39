/*
 * Stand-in for the plugin's update feed server, which can't be reached from here: a tiny HTTP
 * server on this machine that answers every request, whatever the path, with one RSS file. The
 * plugin keeps its feed URL and reaches this server as its HTTP proxy
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT).
 */
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import com.sun.net.httpserver.HttpServer;

public class FeedServer {

	public static HttpServer start(int port, Path rss) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			byte[] body = Files.readAllBytes(rss);
			exchange.getResponseHeaders().set("Content-Type", "application/rss+xml");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	/** Arguments: the port, then the RSS file (files.rss beside the stubs module by default). */
	public static void main(String[] args) throws IOException {
		Path rss = Path.of(args.length > 1 ? args[1] : "stubs/files.rss");
		start(Integer.parseInt(args[0]), rss);
		System.out.println("Feed stand-in serving " + rss + " on 127.0.0.1:" + args[0]);
	}
}
