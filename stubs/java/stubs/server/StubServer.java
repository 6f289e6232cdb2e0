/*
 * Stand-in server base for the servers the app talks to (game server, platform server, Parse server),
 * none of which can be had here. A plain JDK HTTP server on 127.0.0.1; each stand-in adds its handlers.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class StubServer {

	/** One request as a handler sees it. */
	public static final class Call {
		public final HttpExchange exchange;
		public final String method;
		public final String path;
		public final Map<String, String> query;
		public final byte[] body;

		Call(HttpExchange exchange, byte[] body) {
			this.exchange = exchange;
			this.method = exchange.getRequestMethod();
			this.path = exchange.getRequestURI().getPath();
			this.query = parse(exchange.getRequestURI().getRawQuery());
			this.body = body;
		}

		public String bodyText() {
			return new String(body, StandardCharsets.UTF_8);
		}

		public String header(String name) {
			return exchange.getRequestHeaders().getFirst(name);
		}
	}

	/** A handler's answer. */
	public static final class Reply {
		public final int status;
		public final byte[] body;
		public final String type;

		public Reply(int status, String body) {
			this(status, body.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
		}

		public Reply(int status, byte[] body, String type) {
			this.status = status;
			this.body = body;
			this.type = type;
		}
	}

	public interface Handler {
		Reply handle(Call call) throws Exception;
	}

	private final HttpServer server;

	public StubServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.start();
	}

	/** Answers every request whose path starts with prefix. */
	public void handle(String prefix, Handler handler) {
		server.createContext(prefix, exchange -> {
			Reply reply;
			try {
				reply = handler.handle(new Call(exchange, read(exchange.getRequestBody())));
			} catch (Exception e) {
				reply = new Reply(500, String.valueOf(e));
			}
			exchange.getResponseHeaders().set("Content-Type", reply.type);
			exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply.body);
			}
		});
	}

	/** http://127.0.0.1:port, the value a setting takes to point the app here. */
	public String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static Map<String, String> parse(String form) {
		Map<String, String> map = new LinkedHashMap<>();
		if (form == null || form.isEmpty()) return map;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return map;
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}
}
