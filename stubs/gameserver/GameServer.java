/*
 * Stand-in for the game's server; not the real one. A plain HTTP server on this machine that
 * answers the paths the client builds, whatever host the URL names (the JVM's http.proxyHost and
 * http.proxyPort point the client at it), with XML made from in-memory state.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class GameServer {

	private final HttpServer server;

	/** Starts on a free port of 127.0.0.1 and points the JVM's HTTP proxy at it. */
	public GameServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String body;
		synchronized (this) {
			body = answer(exchange.getRequestURI().getPath(), query(exchange.getRequestURI().getRawQuery()));
		}
		byte[] bytes = (body == null ? "Not found" : body).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", body == null ? "text/plain" : "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** The XML answer for a path and its query, or null for a path the server doesn't have. */
	String answer(String path, Map<String, String> q) {
		switch (path) {
		case "/WS_GetMOTD.aspx":
			return xml("MOTD", "Message", "Welcome to the farm.");
		default:
			return null;
		}
	}

	private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
		Map<String, String> q = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return q;
	}

	/** A root element holding name/value pairs as elements, in the order given. */
	static String xml(String root, Object... namesAndValues) {
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><" + root + ">");
		elements(b, namesAndValues);
		return b.append("</").append(root).append(">").toString();
	}

	static void elements(StringBuilder b, Object... namesAndValues) {
		for (int i = 0; i < namesAndValues.length; i += 2) {
			String value = String.valueOf(namesAndValues[i + 1]).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
			b.append('<').append(namesAndValues[i]).append('>').append(value).append("</").append(namesAndValues[i]).append('>');
		}
	}
}
