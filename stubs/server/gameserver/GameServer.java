/*
 * Stand-in for the game's server (not rebuilt here): a small HTTP server on 127.0.0.1 at the port
 * of the app's settings. It answers the featured request with featured.json beside it, and
 * stores each uploaded crash dump in a folder. The start and the tests run it; the app does not.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GameServer implements AutoCloseable {
	public final List<String> featuredQueries = new CopyOnWriteArrayList<>();
	private final HttpServer server;

	public GameServer(String settingUrl, File dumpFolder) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", new URL(settingUrl).getPort()), 0);
		server.createContext("/featured", exchange -> {
			answer(exchange, Files.readAllBytes(Paths.get("stubs/server/featured.json")));
			featuredQueries.add(exchange.getRequestURI().getQuery());
		});
		server.createContext("/dump", exchange -> {
			String name = exchange.getRequestURI().getQuery().replaceFirst("^name=", "");
			dumpFolder.mkdirs();
			Files.copy(exchange.getRequestBody(), new File(dumpFolder, new File(name).getName()).toPath(),
					StandardCopyOption.REPLACE_EXISTING);
			answer(exchange, "stored".getBytes());
		});
		server.start();
	}

	private static void answer(HttpExchange exchange, byte[] body) throws IOException {
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
